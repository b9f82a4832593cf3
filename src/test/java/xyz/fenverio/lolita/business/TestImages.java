/*
 * Restarts the image library for a test. withAnimatedGifs starts it with JVM buffer memory, native
 * code off and TestGifDecoding's configs. asTheAppStartsThem starts it the same way without them.
 * Both go through restart, which shuts the running instance down first.
 */
package xyz.fenverio.lolita.business;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.kwai.android.image.KwaiImg;

/**
 * The image library as the test application starts it (JVM buffers, no native code), but with
 * the GIF decoding stand-in while a test of animated GIFs runs, and started again as before afterwards.
 */
public final class TestImages {

    private TestImages() {
    }

    public static void withAnimatedGifs(Application app) {
        restart(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageDecoderConfig(TestGifDecoding.decoders())
                .experiment().setNativeCodeDisabled(true)
                .build(), TestGifDecoding.drawables());
    }

    public static void asTheAppStartsThem(Application app) {
        restart(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build(), null);
    }

    /** Shuts the library down so that it can start again (it starts once per process). */
    public static void stop() {
        // Only a pipeline that was started is shut down.
        if (Fresco.hasBeenInitialized()) {
            Fresco.shutDown();
        }
        try {
            java.lang.reflect.Field isInit = KwaiImg.class.getDeclaredField("isInit");
            isInit.setAccessible(true);
            // Clearing the library's private init flag lets the next initialize call start it
            // again.
            isInit.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void restart(Application app, ImagePipelineConfig config,
            com.facebook.drawee.backends.pipeline.DraweeConfig drawees) {
        stop();
        // Without a drawee config, the two-argument initialize is used and the default drawables
        // stay.
        if (drawees == null) {
            KwaiImg.initialize(app, config);
        } else {
            KwaiImg.initialize(app, config, drawees);
        }
    }
}

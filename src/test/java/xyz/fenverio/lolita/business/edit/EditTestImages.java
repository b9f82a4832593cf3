package xyz.fenverio.lolita.business.edit;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.kwai.android.image.KwaiImg;

/**
 * The image library as the test application starts it (JVM buffers, no native code), but with
 * the GIF decoding stand-in while an editor test runs, and started again as before afterwards.
 */
final class EditTestImages {

    private EditTestImages() {
    }

    static void withAnimatedGifs(Application app) {
        restart(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageDecoderConfig(EditTestGifDecoding.decoders())
                .experiment().setNativeCodeDisabled(true)
                .build(), EditTestGifDecoding.drawables());
    }

    static void asTheAppStartsThem(Application app) {
        restart(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build(), null);
    }

    /** Shuts the library down so that it can start again (it starts once per process). */
    static void stop() {
        if (Fresco.hasBeenInitialized()) {
            Fresco.shutDown();
        }
        try {
            java.lang.reflect.Field isInit = KwaiImg.class.getDeclaredField("isInit");
            isInit.setAccessible(true);
            isInit.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void restart(Application app, ImagePipelineConfig config,
            com.facebook.drawee.backends.pipeline.DraweeConfig drawees) {
        stop();
        if (drawees == null) {
            KwaiImg.initialize(app, config);
        } else {
            KwaiImg.initialize(app, config, drawees);
        }
    }
}

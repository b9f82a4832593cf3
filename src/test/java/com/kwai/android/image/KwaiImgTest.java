/*
 * Loads a small red PNG from the cache directory into a KwaiImageView through KwaiImg's builder,
 * and checks the decoded size reported to the controller listener. KwaiImg must be initialized
 * first, with SoLoader in test mode and a pipeline config that uses Java buffers and no native
 * code. The main looper is then drained until the listener reports success or failure.
 */
package com.kwai.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Looper;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.soloader.SoLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KwaiImgTest {

    @Test
    public void aLocalImageFileIsLoadedIntoAKwaiImageView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // no native library dir under Robolectric: SoLoader without .so sources
        SoLoader.setInTestMode();
        // Fresco's native memory and codecs don't load on the JVM: Java buffers instead
        KwaiImg.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());

        // An 8x6 size makes width and height differ, so a swap of the two would fail the asserts.
        File file = new File(app.getCacheDir(), "red.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The view is attached to a set-up activity's content, so Fresco's drawee sees it as
        // attached and can show the result.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KwaiImageView view = new KwaiImageView(activity);
        activity.setContentView(view);
        // Holds ImageInfo on success or the Throwable on failure. The loop stops as soon as either
        // is set.
        final AtomicReference<Object> result = new AtomicReference<>();
        KwaiImg.with(view)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                        result.set(info);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        result.set(throwable);
                    }
                })
                .load(file)
                .into(view);

        // Up to 500 rounds of 10 ms, about 5 s of real time.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A failure or a timeout ends the test with the throwable, or null, in the message.
        if (!(result.get() instanceof ImageInfo)) {
            fail("image not set: " + result.get());
        }
        ImageInfo info = (ImageInfo) result.get();
        assertEquals(8, info.getWidth());
        assertEquals(6, info.getHeight());
        // A top-level drawable on the hierarchy shows the view has content to draw.
        assertNotNull(view.getHierarchy().getTopLevelDrawable());
    }
}

/*
 * Tests PreviewController with real native graphics. A 200x100 PNG of four colour bands is
 * prepared, exported through the controller, and sampled pixel by pixel, so each band's x range
 * shows where source pixels landed after fitting, scaling or cropping. export waits on the main
 * looper for the finish callback, then decodes the written file. Other tests cover the
 * PreviewContainerView binding, failed prepares, and video metadata read through the shadow
 * MediaMetadataRetriever.
 */
package com.kwai.android.foundation.crop.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.kwai.android.foundation.crop.PreviewContainerView;
import com.kwai.video.editorsdk2.ExportTask;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** 200x100 picture in four vertical bands: green, red, blue, yellow (50 px each). */
    private File writeBandsPng() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colors = {Color.GREEN, Color.RED, Color.BLUE, Color.YELLOW};
        Paint paint = new Paint();
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            // Band i covers x from i*50 to i*50+50: green 0–49, red 50–99, blue 100–149, yellow
            // 150–199.
            canvas.drawRect(i * 50, 0, i * 50 + 50, 100, paint);
        }
        // The nanoTime suffix keeps several pictures in the same temporary folder apart.
        File file = new File(folder.getRoot(), "bands_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private PreviewController prepared(File file) {
        PreviewController controller = new PreviewController(RuntimeEnvironment.getApplication());
        // Every prepared source in these tests must succeed; a failure stops the test here.
        assertTrue(controller.prepare(file.getAbsolutePath(), false, "test"));
        return controller;
    }

    /** Exports through the controller and waits for the main-thread callback; returns the picture. */
    private Bitmap export(PreviewController controller, int width, int height) throws Exception {
        File out = new File(folder.getRoot(), "out_" + System.nanoTime() + ".png");
        AtomicReference<String> result = new AtomicReference<>();
        // The callback arrives on the main thread, so the loop below must keep draining the main
        // looper.
        controller.exportWithSize(RuntimeEnvironment.getApplication(), out, width, height, new ExportListenerAdapter() {
            @Override
            public void onFinished(ExportTask exportTask, EditorSdk2.RenderRange[] renderRanges) {
                result.set("finished");
            }

            @Override
            public void onError(ExportTask exportTask) {
                result.set("error");
            }
        });
        // Waits up to 10 s of real time, draining the main looper every 5 ms. Only "finished"
        // passes; "error" or a timeout fails.
        long deadline = System.currentTimeMillis() + 10_000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(5);
        }
        assertEquals("finished", result.get());
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(out)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        assertNotNull(bitmap);
        return bitmap;
    }

    @Test
    public void photoProjectExportsAtTheOutputSize() throws Exception {
        PreviewController controller = prepared(writeBandsPng());
        assertTrue(controller.isImageSource());
        assertEquals(200, controller.getProjectWidth());
        assertEquals(100, controller.getProjectHeight());

        // A square canvas (as the ratio panel sets it): the picture is fitted in, black above and below.
        controller.setProjectOutputSize(120, 120);
        // 240 is twice the 120 canvas. The 200x100 picture fits at width 240 with scale 1.2, so it
        // is 120 high and centred at rows 60–179. Row 10 is black; at row 120, x 20 maps to source
        // x≈17 (green) and x 220 to ≈183 (yellow).
        Bitmap bitmap = export(controller, 240, 240);
        assertEquals(240, bitmap.getWidth());
        assertEquals(240, bitmap.getHeight());
        assertEquals(Color.BLACK, bitmap.getPixel(120, 10));
        assertEquals(Color.GREEN, bitmap.getPixel(20, 120));
        assertEquals(Color.YELLOW, bitmap.getPixel(220, 120));
    }

    @Test
    public void previewContainerShowsTheControllersProject() throws Exception {
        PreviewController controller = new PreviewController(RuntimeEnvironment.getApplication());
        // Prepared with true here, unlike prepared(), which passes false.
        assertTrue(controller.prepare(writeBandsPng().getAbsolutePath(), true, "test"));
        PreviewContainerView view = new PreviewContainerView(RuntimeEnvironment.getApplication(), null);
        view.setPreviewPlayer(controller);
        // Binding works through the controller's cropHolder field, which now refers to the view.
        assertSame(view, controller.cropHolder);

        // Laid out at the picture's own size, so one view pixel is one source pixel: x 25 falls in
        // green and x 175 in yellow.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        Bitmap shown = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertEquals(Color.GREEN, shown.getPixel(25, 50));
        assertEquals(Color.YELLOW, shown.getPixel(175, 50));

        // Releasing the controller unbinds the view: it draws nothing any more.
        controller.release();
        Bitmap released = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(released));
        // A released controller leaves the view drawing nothing, so the sample stays transparent.
        assertEquals(Color.TRANSPARENT, released.getPixel(25, 50));
    }

    @Test
    public void badPictureFileFailsToPrepare() throws Exception {
        File file = folder.newFile("broken.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a picture".getBytes());
        }
        PreviewController controller = new PreviewController(RuntimeEnvironment.getApplication());
        // Unreadable bytes make prepare return false and leave the prepared flag false.
        assertFalse(controller.prepare(file.getAbsolutePath(), false, "test"));
        assertFalse(controller.prepared);
        // A path that does not exist also fails without throwing.
        assertFalse(controller.prepare(new File(folder.getRoot(), "missing.jpg").getAbsolutePath(), false, "test"));
    }

    @Test
    public void videoProjectTakesDurationAndSizeFromTheMediaFile() throws Exception {
        // Robolectric's MediaMetadataRetriever reads no real file: the clip's metadata is registered.
        File clip = folder.newFile("clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[64]);
        }
        String path = clip.getAbsolutePath();
        // Metadata is given as strings. A duration of 2500 ms becomes the 2.5 s returned by
        // getDuration and by the clip range.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");

        PreviewController controller = prepared(clip);
        assertTrue(controller.isVideoSource());
        assertEquals(2.5, controller.getDuration(), 1e-9);
        assertEquals(2.5, controller.getClipRange().duration, 1e-9);
        // A clip recorded rotated by 90 degrees is upright at 360x640.
        assertEquals(360, controller.getTrackWidth());
        assertEquals(640, controller.getTrackHeight());
    }

    @Test
    public void cropAndScaleSetOnTheControllerChangeTheExportedPicture() throws Exception {
        PreviewController plain = prepared(writeBandsPng());
        // With no edits, x 25 stays in the green band.
        assertEquals(Color.GREEN, export(plain, 200, 100).getPixel(25, 50));

        // Scale 200% about the centre: the left quarter now shows the red band.
        PreviewController scaled = prepared(writeBandsPng());
        // Scaling by 200 means 200% about the centre x=100: view x 25 shows source x
        // 100+(25−100)/2 = 62.5, which lies in red (50–99).
        scaled.getScaleEditor().setScaleX(200).setScaleY(200).getResult();
        assertEquals(Color.RED, export(scaled, 200, 100).getPixel(25, 50));

        // Crop the left 100x100 (the source centre sits at the window's right edge, 100%, and
        // mid-height, 50%): the export becomes square and holds only green and red.
        PreviewController cropped = prepared(writeBandsPng());
        cropped.getCropEditor().setWidth(100).setHeight(100).setCenterXPercent(100).setCenterYPercent(50).getResult();
        // The crop width becomes the output width.
        assertEquals(100, cropped.getOutputWidth());
        Bitmap bitmap = export(cropped, 100, 100);
        assertEquals(100, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // The 100-wide crop holds source x 0–99, so x 25 is green and x 75 is red.
        assertEquals(Color.GREEN, bitmap.getPixel(25, 50));
        assertEquals(Color.RED, bitmap.getPixel(75, 50));
    }
}

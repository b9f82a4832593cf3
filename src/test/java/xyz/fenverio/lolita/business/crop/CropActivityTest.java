/*
 * Checks the crop screen as a web page reaches it. setUp opens the web view screen, and
 * openCropFromPage calls the page's JS bridge to start the crop screen for a result. backOnThePage
 * returns to the web screen and reads the JavaScript the page was sent. The tests answer the crop
 * screen's requests through its shadow in the order it makes them: first the picture pick, then
 * the crop.
 */
package xyz.fenverio.lolita.business.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.fenverio.lolita.business.AccountScreensEnv.launch;
import static xyz.fenverio.lolita.business.AccountScreensEnv.nextStarted;
import static xyz.fenverio.lolita.business.AccountScreensEnv.requested;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.kwai.android.widget.support.webview.jsbridge.JsBridgeCore;
import com.kwai.android.widget.support.webview.view.KwaiWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import xyz.fenverio.lolita.AppTestApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import xyz.fenverio.lolita.business.AccountScreensEnv;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class CropActivityTest {
    private Application app;
    private ActivityController<KwaiWebViewActivity> web;
    private KwaiWebView webView;

    @Before
    public void setUp() throws Exception {
        app = AccountScreensEnv.start();
        // Storage and camera permissions are granted beforehand, so the screen goes straight on to
        // its requests.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        KwaiWebViewActivity.launch(app, "https://m.webapp.example/profile_edit.html");
        web = launch(nextStarted());
        // The bridge and the resulting JavaScript both go through the web view under this id.
        webView = web.get().findViewById(R.id.webview_realview);
    }

    /** The page asks for a cropped picture (its JS bridge call); the crop screen opens. */
    private ActivityController<CropActivity> openCropFromPage() {
        // The bridge is the object registered on the web view under that name, called here as the
        // page would call it.
        JsBridgeCore bridge = (JsBridgeCore) shadowOf(webView).getJavascriptInterface("KwaiJsBridgeCore");
        // The 9 given here comes back as the first argument of the page's onCropped call.
        assertTrue(bridge.startPageForResult("lol://image/select.crop", "onCropped", 9));
        // The web screen is paused, as it is when another screen opens over it.
        web.pause();
        return launch(nextStarted());
    }

    private String backOnThePage(ActivityController<CropActivity> crop) {
        // The crop screen has to finish itself once it has its answer; a screen still running
        // fails here.
        assertTrue(crop.get().isFinishing());
        crop.pause().stop().destroy();
        // Resuming the web screen and running the looper lets the result reach the page, which the
        // shadow records as the last loaded URL.
        web.resume();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void pickedPictureIsCroppedIntoTheTempFileAndItsPathGoesToThePage() throws Exception {
        File picked = new File(app.getCacheDir(), "holiday.jpg");
        // A 3-byte picture in the cache directory; its length is checked again when it is read
        // through the provider.
        Files.write(picked.toPath(), new byte[] {1, 2, 3});
        ActivityController<CropActivity> crop = openCropFromPage();
        ShadowActivity screen = shadowOf(crop.get());

        Intent pick = requested(screen, Intent.ACTION_PICK).intent;
        assertEquals("image/*", pick.getType());
        // The picker answers with the file's URI, and the screen then asks for the crop.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult cropRequest = requested(screen, "com.android.camera.action.CROP");
        assertEquals(993, cropRequest.requestCode);
        Intent cropIntent = cropRequest.intent;
        // the crop app gets the picture through the app's file provider, and may read it
        assertEquals(app.getPackageName() + ".fileprovider", cropIntent.getData().getAuthority());
        assertTrue((cropIntent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // available() on the provider's stream equals the file's 3 bytes, showing that the URI
        // resolves to the picked file; this relies on AccountScreensEnv.start having emptied the
        // provider's root cache.
        assertEquals(picked.length(), app.getContentResolver().openInputStream(cropIntent.getData()).available());
        // the crop app writes the square result where it is told to
        File output = new File(((Uri) cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals("cropTempImage.jpg", output.getName());
        // Writes the result, as the crop app would, into the file named by EXTRA_OUTPUT.
        try (OutputStream out = new FileOutputStream(output)) {
            out.write(new byte[] {9, 9});
        }
        // The crop result carries no data intent, so the path the page gets can only come from the
        // output file the screen named.
        screen.receiveResult(cropIntent, Activity.RESULT_OK, null);

        // The page gets 9, then 1, then the output path after the image URI prefix.
        assertEquals("javascript:onCropped(\"9\",\"1\",\"lol://kwai.localimgfile.com" + output.getAbsolutePath() + "\");",
                backOnThePage(crop));
    }

    @Test
    public void pickWithoutPictureEndsTheScreenAsCancelled() {
        ActivityController<CropActivity> crop = openCropFromPage();
        ShadowActivity screen = shadowOf(crop.get());
        Intent pick = requested(screen, Intent.ACTION_PICK).intent;
        // A result of OK with no data intent is the picker returning without a picture.
        screen.receiveResult(pick, Activity.RESULT_OK, null);

        assertEquals(crop.get().getString(R.string.toast_image_upload_error), ShadowToast.getTextOfLatestToast());
        // In this case the page gets 3 and null, in place of 1 and a path.
        assertEquals("javascript:onCropped(\"9\",\"3\",\"null\");", backOnThePage(crop));
    }
}

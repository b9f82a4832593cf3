/*
 * Opens HomeActivity as the splash screen does and taps its create button twice on the same
 * activity. While an upload error path is stored in the upload_data prefs, the tap shows a toast
 * and starts no picker; once the path is removed, it starts PickActivity. create lets one second
 * of main-looper time pass before each tap and runs the posted work after it. nextPicker drains
 * the started-activity queue looking for the picker.
 */
package xyz.fenverio.lolita.business.main.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;

/**
 * The home screen's create button opens the media picker, unless an earlier post is still
 * uploading or failed to upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class CreateButtonTest {

    @Test
    public void aFailedUploadBlocksThePickerUntilItIsGone() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before the taps, so the outcome depends on the stored
        // upload state.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // no QA helper app on this device
        shadowOf(app).declareActionUnbindable("android.kwai.qahelper.remoteService");
        // as the splash screen opens it
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("is_from_push", false)).setup().get();

        // Storing a path under upload_error_file_path is what marks an earlier post as failed to
        // upload.
        SharedStorage.getApplyPrefs("upload_data").putString("upload_error_file_path", "/sdcard/DCIM/a.jpg");
        create(home);
        assertNull(nextPicker(app));
        Toast toast = ShadowToast.getLatestToast();
        // The toast has its own view, so its text is read from that view's widget_toast_text
        // field.
        assertEquals(app.getString(R.string.toast_can_not_upload_more_than_one_error),
                ((TextView) toast.getView().findViewById(R.id.widget_toast_text)).getText().toString());

        // With the key removed, the same home activity's next tap must open the picker.
        SharedStorage.getApplyPrefs("upload_data").remove("upload_error_file_path");
        create(home);
        Intent picker = nextPicker(app);
        assertEquals(PickActivity.class.getName(), picker.getComponent().getClassName());
    }

    private static void create(HomeActivity home) {
        // One second of main-looper time spaces this tap from any earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.home_activity_switch_tab_create).performClick();
        // Runs the work the click posted, so any activity start is queued before nextPicker looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started PickActivity, skipping other starts; null when there is none. */
    private static Intent nextPicker(Application app) {
        // Each getNextStartedActivity removes the intent it returns, so starts of other activities
        // are dropped while searching and a later call sees only newer starts.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (PickActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}

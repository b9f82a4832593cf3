/*
 * Checks the about screen: the version text, the web page behind the privacy button, and the icon
 * gesture that turns on super mode, stored under super_mode in shared storage. Each test opens the
 * screen from the intent AboutActivity.start queues. super_mode is removed before and after each
 * test, so no test sees another's value.
 */
package xyz.fenverio.lolita.business.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static xyz.fenverio.lolita.business.AccountScreensEnv.nextStarted;
import static xyz.fenverio.lolita.business.AccountScreensEnv.open;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.AccountScreensEnv;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class AboutActivityTest {
    private Application app;
    private AboutActivity about;

    @Before
    public void setUp() throws Exception {
        app = AccountScreensEnv.start();
        SharedStorage.getInstance().remove("super_mode");
        AboutActivity.start(app);
        // open lays the screen out and runs its posted work before any test reads it.
        about = open(nextStarted());
    }

    @After
    public void tearDown() {
        SharedStorage.getInstance().remove("super_mode");
    }

    private static String webUrl(Intent intent) {
        // The page has to open in the app's web view screen; the URL is then read from the
        // intent's data.
        assertEquals(KwaiWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getData().toString();
    }

    @Test
    public void aboutShowsTheVersionAndThePrivacyPage() {
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.about_version_tv)).getText());

        // The click starts the web screen, whose intent is taken as the next started one.
        about.findViewById(R.id.about_policy_btn).performClick();
        assertEquals("url:https://m.shortvideo.example/public/privacy", webUrl(nextStarted()));
    }

    @Test
    public void fourIconClicksAndALongPressTurnOnSuperMode() {
        View icon = about.findViewById(R.id.about_icon);
        // three clicks are not enough, and the long press starts the count again
        for (int i = 0; i < 3; i++) {
            icon.performClick();
        }
        icon.performLongClick();
        assertFalse(SharedStorage.getInstance().getBooleanOrDefault("super_mode", false));
        // Four clicks then a long press, counted anew after the earlier long press, set super_mode
        // to true.
        for (int i = 0; i < 4; i++) {
            icon.performClick();
        }
        icon.performLongClick();
        assertTrue(SharedStorage.getInstance().getBooleanOrDefault("super_mode", false));
    }
}

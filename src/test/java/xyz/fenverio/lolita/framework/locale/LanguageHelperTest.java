/*
 * Checks that the stored language type selects the locale used for resources, and that changing it
 * restarts the app from the splash screen. The test runs on a plain Application, so
 * BaseApplication's context provider and ScreenSize are set up by hand first. Type 2 on a fresh
 * install gives Arabic strings and type 1 gives English. setLanguage also starts the splash
 * activity with a cleared task.
 */
package xyz.fenverio.lolita.framework.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.elnenia.android.lib.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanguageHelperTest {

    @Test
    public void theStoredLanguageDecidesTheResourcesAndRestartsTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The empty anonymous subclass is only a way to call initContextProvider on the
        // Robolectric app.
        new BaseApplication() {
        }.initContextProvider(app);
        ScreenSize.init(app);
        // fresh install: Arabic
        assertEquals(2, LanguageHelper.getLanguageType(app));
        assertEquals("إعادة المحاولة", LanguageHelper.applyLanguage(app, LanguageHelper.getLanguageType(app))
                .getString(R.string.dialog_neterror_retry_btn_text));

        // Besides storing type 1, this call starts the restart intent that is checked at the end.
        LanguageHelper.setLanguage(1);
        assertEquals(1, LanguageHelper.getLanguageType(app));
        // a screen created after the change (LolitaActivity.attachBaseContext) gets English
        assertEquals("Retry", LanguageHelper.applyCurrentLanguage(app).getString(R.string.dialog_neterror_retry_btn_text));
        assertEquals("en", LanguageHelper.getCurrentLocale().getLanguage());

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals("xyz.fenverio.lolita.business.splash.SplashActivity", restart.getComponent().getClassName());
        // With the clear-task flag set, the old activities are dropped, so every screen is rebuilt
        // in the new language.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}

/*
 * Switches the device to French and passes the new configuration to the application, as the system
 * would. It then checks that Arabic comes back both as the JVM default locale and in the
 * application's resources.
 */
package xyz.fenverio.lolita.memes;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import xyz.fenverio.lolita.AppTestApplication;

/** The app keeps its own language (Arabic unless another is chosen) when the device's changes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class LanguageKeptTest {

    @Test
    public void aDeviceLanguageChangeKeepsTheAppsLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        // the user picks French for the device: the process's locale and the resources become
        // French (Robolectric shares one asset configuration: strings can't tell), and the system
        // tells the application
        RuntimeEnvironment.setQualifiers("+fr");
        // Confirms the switch took effect before the callback, so the later "ar" can only come
        // from the application.
        assertEquals("fr", language(app));
        app.onConfigurationChanged(new Configuration(Resources.getSystem().getConfiguration()));

        assertEquals("ar", Locale.getDefault().getLanguage());
        assertEquals("ar", language(app));
    }

    private static String language(Application app) {
        // The first entry of the LocaleList is the primary locale the resources are resolved with.
        return app.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}

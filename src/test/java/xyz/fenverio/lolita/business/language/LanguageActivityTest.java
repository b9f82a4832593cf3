/*
 * Drives the language-picker screen end to end under Robolectric. It seeds the tab-list and
 * cold-start caches, opens the screen through AccountScreensEnv, reads the checkmarks of the first
 * two rows and clicks them. Clicking the language that is already current must leave the caches
 * alone. Picking another language clears both caches at once, changes the stored language type
 * only after a 500 ms delay on the main looper, and starts the splash screen, so that screens
 * opened afterwards use the new locale.
 */
package xyz.fenverio.lolita.business.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.AccountScreensEnv;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.launcher.coldstart.ColdStartCache;
import xyz.fenverio.lolita.framework.locale.LanguageHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class LanguageActivityTest {

    /**
     * Starts the screen from the application context, then builds the activity from the intent
     * that start queued, so the screen goes through the same start path the app uses.
     */
    private static LanguageActivity open(Application app) {
        LanguageActivity.start(app);
        return AccountScreensEnv.open(AccountScreensEnv.nextStarted());
    }

    private static View row(LanguageActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.language_list);
        // Throws a NullPointerException if the row at the position has not been bound yet, so rows
        // are read only after the screen is opened and laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The language the screen's resources are in (Robolectric shares one asset configuration, so the strings themselves can't tell). */
    private static String language(LanguageActivity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void pickingEnglishDropsTheTabCachesAndTheAppFollows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds both caches that a language change is expected to drop; the load check below makes
        // sure the cold-start file is readable before the change.
        SharedStorage.getApplyPrefs("sliding_tab").putString("sliding_tab_cache", "[{\"id\":1}]");
        File coldStart = new File(app.getFilesDir(), "cold_start_cache.json");
        try (FileOutputStream out = new FileOutputStream(coldStart)) {
            out.write("{\"result\":1}".getBytes());
        }
        assertNotNull(ColdStartCache.load());

        LanguageActivity activity = open(app);
        // fresh install: Arabic is the current language, and the screen speaks it
        View english = row(activity, 0);
        View arabic = row(activity, 1);
        assertEquals("English", ((TextView) english.findViewById(R.id.language_name)).getText());
        assertEquals(View.INVISIBLE, english.findViewById(R.id.language_check_box).getVisibility());
        assertEquals(View.VISIBLE, arabic.findViewById(R.id.language_check_box).getVisibility());
        assertEquals("ar", language(activity));

        // the current language again changes nothing
        arabic.performClick();
        // Runs the main looper past the 500 ms a real change waits for, so an unwanted clear would
        // already have happened by the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(SharedStorage.getApplyPrefs("sliding_tab").contains("sliding_tab_cache"));

        english.performClick();
        // caches go at once, the language after 500 ms
        assertFalse(SharedStorage.getApplyPrefs("sliding_tab").contains("sliding_tab_cache"));
        assertNull(ColdStartCache.load());
        // Still the value held while Arabic is current: only the caches are gone before the
        // delayed task runs, and 1 is what it becomes once English applies.
        assertEquals(2, LanguageHelper.getLanguageType(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, LanguageHelper.getLanguageType(app));

        // the app restarts, and the screens opened from now on are in English
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals("xyz.fenverio.lolita.business.splash.SplashActivity", restart.getComponent().getClassName());
        // A screen opened after the restart shows the checkmark moved to row 0 and its resources
        // in en.
        LanguageActivity again = open(app);
        assertEquals(View.VISIBLE, row(again, 0).findViewById(R.id.language_check_box).getVisibility());
        assertEquals(View.INVISIBLE, row(again, 1).findViewById(R.id.language_check_box).getVisibility());
        assertEquals("en", language(again));
    }
}

/*
 * Runs three SplashActivity starts inside one test that share the same process state, so their
 * order matters. The first start's backend reply fills the tab prefs and the cold-start file that
 * the later two starts read. AppProcess.beforeStart prepares the process and the backend once for
 * the class, and AppProcess.started marks the application as started before any splash is built.
 * The backend is stopped once after the class.
 */
package xyz.fenverio.lolita.business.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.kwai.foundation.lib_storage.prefs.KeyValueStore;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.google.gson.Gson;

import java.util.Arrays;

import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import xyz.fenverio.lolita.AppProcess;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.FeedTab;
import xyz.fenverio.lolita.business.main.home.launcher.coldstart.ColdStartCache;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;

/**
 * The start in the manifest's application: the first start fetches the tabs from the backend,
 * the next ones find them in prefs, or else in the cold-start file; each opens HomeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void beforeStart() throws Exception {
        AppProcess.beforeStart();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    /**
     * The prefs store that holds the cached tab list and the default tab choice.
     */
    private static KeyValueStore tabs() {
        return SharedStorage.getApplyPrefs("sliding_tab");
    }

    /**
     * Parses the cached tab JSON. With no cached string Gson returns null, so callers index into
     * the result only after a start has filled it.
     */
    private static FeedTab[] cachedTabs() {
        return new Gson().fromJson(tabs().getStringOrDefault("sliding_tab_cache", null), FeedTab[].class);
    }

    /**
     * A splash start counts as done only when it has both launched HomeActivity and finished
     * itself.
     */
    private static void assertOpensHome(Activity splash, Intent next) {
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void coldStartFetchesTheTabsAndLaterStartsOpenHomeAtOnce() throws Exception {
        AppProcess.started(RuntimeEnvironment.getApplication());
        // cold start: nothing cached, the tabs come from the backend
        assertNull(tabs().getStringOrDefault("sliding_tab_cache", null));
        assertNull(ColdStartCache.load());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The first start waits on the network, so the started intent is polled until it appears;
        // the one-element array carries it out of the lambda.
        AppProcess.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

        assertOpensHome(splash, next[0]);
        // The backend reply gives four tabs with Hot first, default tab id 1 at index 0, a log
        // send interval of 30000 and push enabled. Each getter's default differs from the expected
        // value (0, -1, 0L), so a missing key fails the check.
        assertEquals(4, cachedTabs().length);
        assertEquals("Hot", cachedTabs()[0].getName());
        assertEquals(1, tabs().getIntOrDefault("tab_default_tab_id", 0));
        assertEquals(0, tabs().getIntOrDefault("tab_default_index", -1));
        assertEquals(30000L, SharedStorage.getApplyPrefs("lolita_data").getLongOrDefault("log_send_interval", 0L));
        assertTrue(SharedStorage.getInstance().getBoolean("push_is_enable"));
        // the reply is kept in the cold-start file for later starts
        AppProcess.waitFor(() -> ColdStartCache.load() != null);
        assertEquals(4, ColdStartCache.load().getFeedTabs().size());

        // warm start, backend down: the cached tabs open Home at once
        BackendServer.stop();
        // With the backend stopped, a single hand-written tab with id 7 is stored. Finding it
        // still first afterwards, with no dialog shown, means the start used the prefs as they
        // were.
        tabs().putString("sliding_tab_cache", "[{\"id\":7,\"name\":\"Cached\"}]");
        SplashActivity warm = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertOpensHome(warm, shadowOf(warm).getNextStartedActivity());
        assertEquals(7, cachedTabs()[0].getId());
        assertNull(ShadowDialog.getLatestDialog());

        // no tabs in prefs but the cold-start file: it fills the prefs and opens Home at once
        tabs().remove("sliding_tab_cache");
        // Only the cold-start file saved by the first start is left. The ids read back (1, -2, 2,
        // 3) are the first start's four tabs copied into prefs, not the hand-written tab.
        SplashActivity fromFile = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertOpensHome(fromFile, shadowOf(fromFile).getNextStartedActivity());
        assertEquals(Arrays.asList(1, -2, 2, 3), Arrays.asList(
                cachedTabs()[0].getId(), cachedTabs()[1].getId(), cachedTabs()[2].getId(), cachedTabs()[3].getId()));
        assertNull(ShadowDialog.getLatestDialog());
    }
}

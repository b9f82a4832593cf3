/*
 * Covers a cold start whose tab fetch fails. The backend is stopped while its address stays in the
 * system property, so the splash's request fails and the retry dialog appears. Restarting the
 * backend on the same port before clicking retry lets the second request succeed, open
 * HomeActivity and fill the tab cache.
 */
package xyz.fenverio.lolita.business.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import java.net.URI;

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
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;

/**
 * A cold start whose fetch fails shows the retry dialog, which can't be dismissed; the retry,
 * with the backend back, opens HomeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRetryTest {
    /**
     * The backend base URL returned by AppProcess.beforeStart, kept so the address and its port
     * can be restored after the backend stops.
     */
    private static String base;

    @BeforeClass
    public static void beforeStart() throws Exception {
        base = AppProcess.beforeStart();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void aFailedFetchShowsTheRetryDialogAndTheRetryOpensHome() throws Exception {
        AppProcess.started(RuntimeEnvironment.getApplication());
        // the backend goes down, the app keeps its address
        BackendServer.stop();
        System.setProperty(BackendServer.BASE_URL_PROPERTY, base);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppProcess.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The back press is sent straight to the dialog; the dialog stays showing and the splash
        // starts no screen.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // back up on the same address: retry
        BackendServer.start(URI.create(base).getPort());
        View retry = dialog.findViewById(com.kwai.android.widget.R.id.widget_dialog_positive_btn);
        assertTrue(retry.performClick());
        Intent[] next = new Intent[1];
        // The retry goes through the network, so the started intent is polled for just as on a
        // first start.
        AppProcess.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertNotNull(SharedStorage.getApplyPrefs("sliding_tab").getStringOrDefault("sliding_tab_cache", null));
    }
}

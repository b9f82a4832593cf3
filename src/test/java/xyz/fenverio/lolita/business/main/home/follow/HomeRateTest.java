/*
 * Checks the score dialog that the home screen shows when the backend's cold-start reply asks for
 * it. A first start with no user shows it; rating and submitting opens the feedback web page and
 * stores the local flag. The scoreOffered helper then calls the cold-start API directly, to watch
 * the backend stop offering the dialog, and a second fresh start confirms that no dialog appears.
 */
package xyz.fenverio.lolita.business.main.home.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.ScreenTests;
import xyz.fenverio.lolita.business.about.RateDialog;
import xyz.fenverio.lolita.business.main.HomeStart;
import xyz.fenverio.lolita.business.main.home.launcher.apis.IHomeApi;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.ColdStartBean;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

/** The score dialog the home screen offers after a cold start the backend asks it for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class HomeRateTest {

    @Before
    public void setUp() {
        HomeStart.freshInstall();
    }

    @After
    public void tearDown() {
        ScreenTests.closeAll();
        BackendServer.stop();
    }

    private static RateDialog rateDialog(HomeActivity home) {
        // The dialog is added by a fragment transaction, so pending transactions are run before
        // the tag lookup.
        home.getSupportFragmentManager().executePendingTransactions();
        return (RateDialog) home.getSupportFragmentManager().findFragmentByTag("rate_dialog");
    }

    /** Whether the backend's cold start still offers this device the score dialog. */
    private static boolean scoreOffered() {
        AtomicReference<ColdStartBean> reply = new AtomicReference<>();
        // The cold-start call takes null for both arguments, and the reply lands in an
        // AtomicReference because the callback may run on another thread; only onSuccess sets it.
        RpcServiceHelper.createService(ScreenTests.app(), IHomeApi.class).fetchColdStart(null, null,
                new IRpcService.CallbackAdapter<ColdStartBean>() {
                    @Override
                    public void onSuccess(ColdStartBean data) {
                        reply.set(data);
                    }
                });
        ScreenTests.waitFor(() -> reply.get() != null);
        return reply.get().isShowScoreInFeed();
    }

    @Test
    public void theFirstHomeOffersTheScoreOnceAndTheScoreIsRecorded() {
        HomeActivity home = HomeStart.open(null).get();
        RateDialog dialog = rateDialog(home);
        assertNotNull(dialog);
        ViewGroup stars = dialog.findViewById(R.id.rate_dialog_rateview);
        // Child 2 is the third star of the rating row.
        stars.getChildAt(2).performClick();
        dialog.findViewById(R.id.rate_dialog_submit_btn).performClick();
        Intent feedback = shadowOf(home).getNextStartedActivity();
        assertEquals(KwaiWebViewActivity.class.getName(), feedback.getComponent().getClassName());
        // Read with a default of true, so the check passes only if false was really written.
        assertFalse(SharedStorage.getInstance().getBooleanOrDefault("score_dialog_displayed", true));
        // the score goes out on its own
        assertTrue(ScreenTests.waitFor(() -> !scoreOffered()));

        // the next start: the backend no longer asks, no dialog
        ScreenTests.closeAll();
        // Run again as setUp did, so the missing dialog depends on the backend no longer offering
        // it.
        HomeStart.freshInstall();
        HomeActivity again = HomeStart.open(null).get();
        assertNull(rateDialog(again));
    }
}

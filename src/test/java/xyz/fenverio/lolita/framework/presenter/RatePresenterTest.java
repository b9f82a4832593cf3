/*
 * Checks the rate flow that starts from the About screen. scoreOffered asks the cold-start API
 * whether the score dialog is still offered, and it must say yes before the test begins. Clicking
 * the rate button adds the "rate_dialog" fragment, a star click sets the rating, and submitting a
 * low rating opens the feedback web page. The score is posted separately, so the last check polls
 * the cold-start API until the offer goes away.
 */
package xyz.fenverio.lolita.framework.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.kwai.foundation.network.IRpcService;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.about.AboutActivity;
import xyz.fenverio.lolita.business.about.RateDialog;
import xyz.fenverio.lolita.business.main.home.launcher.apis.IHomeApi;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.ColdStartBean;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class RatePresenterTest {

    /** Whether the backend still offers this device the score dialog. */
    private static boolean scoreOffered() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<ColdStartBean> reply = new AtomicReference<>();
        RpcServiceHelper.createService(app, IHomeApi.class).fetchColdStart(null, null,
                new IRpcService.CallbackAdapter<ColdStartBean>() {
                    @Override
                    public void onSuccess(ColdStartBean data) {
                        reply.set(data);
                    }
                });
        AppTestApplication.waitFor(() -> reply.get() != null);
        // Only a successful reply ends the wait, so this answer always comes from a real
        // cold-start response.
        return reply.get().isShowScoreInFeed();
    }

    @Test
    public void aLowScoreOpensTheFeedbackPageAndIsPosted() throws Exception {
        assertTrue(scoreOffered());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        about.findViewById(R.id.about_rate_btn).performClick();
        // not the looper yet: the stars wave until one is chosen
        about.getSupportFragmentManager().executePendingTransactions();
        RateDialog dialog = (RateDialog) about.getSupportFragmentManager().findFragmentByTag("rate_dialog");
        assertNotNull(dialog);
        // The submit button stays disabled until a star has been chosen.
        assertFalse(dialog.findViewById(R.id.rate_dialog_submit_btn).isEnabled());
        ViewGroup stars = dialog.findViewById(R.id.rate_dialog_rateview);
        // Children are indexed from zero, so index 1 is the second star and gives a rating of 2.
        stars.getChildAt(1).performClick();
        assertEquals(2, dialog.rating);
        dialog.findViewById(R.id.rate_dialog_submit_btn).performClick();

        Intent feedback = shadowOf(about).getNextStartedActivity();
        assertEquals(KwaiWebViewActivity.class.getName(), feedback.getComponent().getClassName());
        // A rating of 2 leads to the feedback page, opened in the web view with that URL as its
        // data.
        assertTrue(feedback.getDataString().endsWith("https://m.app.example/feedback"));
        // the score goes out on its own, so the check may have to come again
        boolean offered = true;
        // The loop stops at the first false answer or after 20 tries. Each try waits for a full
        // response, so the wait is bounded by 20 round trips.
        for (int i = 0; i < 20 && offered; i++) {
            offered = scoreOffered();
        }
        assertFalse(offered);
    }
}

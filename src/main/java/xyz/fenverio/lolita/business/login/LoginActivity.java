/*
 * Hosts the login screen: the static start helper launches it with a page id, parseBundle reads
 * that id and whether a result is expected, and initObjects builds one presenter per section of
 * the layout, each bound to its view proxy by view id. When a result is expected, every pause
 * reports to KwaiWebRouter whether the user is logged in at that moment.
 */
package xyz.fenverio.lolita.business.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.elnenia.android.lib.mvp.IBaseView;

import com.kwai.android.widget.support.webview.router.KwaiWebRouter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.login.presenter.FacebookLoginBtnPresenter;
import xyz.fenverio.lolita.business.login.presenter.FeedbackPresenter;
import xyz.fenverio.lolita.business.login.presenter.GoogleLoginBtnPresenter;
import xyz.fenverio.lolita.business.login.presenter.LoginPresenter;
import xyz.fenverio.lolita.business.login.presenter.MobilePhoneLoginBtnPresenter;
import xyz.fenverio.lolita.business.login.presenter.PolicyPresenter;
import xyz.fenverio.lolita.business.login.presenter.TopBarPresenter;
import xyz.fenverio.lolita.business.login.viewproxy.FacebookLoginBtnViewProxy;
import xyz.fenverio.lolita.business.login.viewproxy.FeedbackViewProxy;
import xyz.fenverio.lolita.business.login.viewproxy.GoogleLoginBtnViewProxy;
import xyz.fenverio.lolita.business.login.viewproxy.MobilePhoneLoginBtnViewProxy;
import xyz.fenverio.lolita.business.login.viewproxy.PolicyViewProxy;
import xyz.fenverio.lolita.business.login.viewproxy.TopBarViewProxy;
import xyz.fenverio.lolita.framework.base.LolitaActivity;

public class LoginActivity extends LolitaActivity implements IBaseView {
    /**
     * Page id from EXTRA_PAGE_ID; stays 0 when the extra or the whole bundle is missing.
     */
    private int pageId;
    /**
     * True only when the bundle contains the result tag key; the key's value is never read.
     */
    private boolean startPageForResult;

    public static void start(Context context, int pageId) {
        Intent intent = new Intent(context, LoginActivity.class);
        // A context that is no activity (the application's, as LoginManager.startLogin passes it)
        // has no task of its own, so starting an activity from it requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("EXTRA_PAGE_ID", pageId);
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.login_activity_layout;
    }

    @Override
    public void parseBundle(Bundle bundle) {
        super.parseBundle(bundle);
        if (bundle != null) {
            pageId = bundle.getInt("EXTRA_PAGE_ID", 0);
            startPageForResult = bundle.containsKey("_START_PAGE_FOR_RESULT_TAG");
        }
    }

    @Override
    public void initObjects() {
        // Presenters are not kept in fields; each is created here with its view proxy and is not
        // referenced again by this activity.
        new TopBarPresenter(new TopBarViewProxy(LoginActivity.this, R.id.login_top_bar_view));
        new MobilePhoneLoginBtnPresenter(new MobilePhoneLoginBtnViewProxy(LoginActivity.this,
                R.id.login_mobile_phone_btn));
        new FacebookLoginBtnPresenter(new FacebookLoginBtnViewProxy(LoginActivity.this,
                R.id.login_facebook_btn));
        new GoogleLoginBtnPresenter(new GoogleLoginBtnViewProxy(LoginActivity.this,
                R.id.login_google_btn));
        new FeedbackPresenter(new FeedbackViewProxy(LoginActivity.this,
                R.id.login_send_feedback_btn));
        // The privacy and user agreement buttons share PolicyViewProxy and PolicyPresenter, each
        // pair bound to its own view id.
        PolicyViewProxy privacyProxy = new PolicyViewProxy(LoginActivity.this,
                R.id.login_privacy_btn);
        PolicyViewProxy userAgreementProxy = new PolicyViewProxy(LoginActivity.this,
                R.id.login_user_agreement_btn);
        new PolicyPresenter(privacyProxy);
        new PolicyPresenter(userAgreementProxy);
        // Takes pageId, so it relies on parseBundle having run before initObjects.
        new LoginPresenter(LoginActivity.this, pageId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, not only when leaving, so the reported result follows the latest
        // login state: 1 when logged in, 3 otherwise.
        if (startPageForResult) {
            boolean loggedIn = LoginManager.SingletonHolder.getInstance().isLoggedIn();
            if (loggedIn) {
                KwaiWebRouter.setResultForNative(1);
            } else {
                KwaiWebRouter.setResultForNative(3);
            }
        }
    }
}

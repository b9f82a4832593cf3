/*
 * Tints its view's background during setup, then on each click opens the privacy policy page in
 * KwaiWebViewActivity and logs the click.
 */
package xyz.fenverio.lolita.business.login.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.login.logger.LoginEventTracker;
import xyz.fenverio.lolita.business.login.presenter.PolicyPresenter;
import xyz.fenverio.lolita.framework.color.DrawableTint;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

public class PolicyViewProxy extends ViewProxy<PolicyPresenter, View> {

    public PolicyViewProxy(BaseActivity context, int viewId) {
        super(context, viewId);
    }

    @Override
    public void initObjects() {
        // Tinting is done once during setup, not on each click.
        DrawableTint.tintBackground(mView);
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(this::onPolicyClick);
    }

    private void onPolicyClick(View view) {
        PolicyPresenter presenter = mPresenter;
        // The title is a fixed English literal, while the feedback proxy takes its title from a
        // string resource; the click is logged with code 0.
        KwaiWebViewActivity.launch(presenter.getContext(), "https://m.app.example/public/privacy", "Privacy Policy");

        // record click log
        LoginEventTracker.logClick("login_privacy_policy_click", 0);
    }
}

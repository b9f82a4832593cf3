/*
 * Starts the phone-number login on click, or finishes the host activity if a user is already
 * logged in.
 */
package xyz.fenverio.lolita.business.login.viewproxy;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.login.logger.LoginEventTracker;
import xyz.fenverio.lolita.business.login.presenter.MobilePhoneLoginBtnPresenter;

public class MobilePhoneLoginBtnViewProxy extends ViewProxy<MobilePhoneLoginBtnPresenter, FrameLayout> {

    public MobilePhoneLoginBtnViewProxy(BaseActivity context, int viewId) {
        super(context, viewId);
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(this::onLoginClick);
    }

    private void onLoginClick(View view) {
        MobilePhoneLoginBtnPresenter presenter = mPresenter;
        LoginManager loginManager = LoginManager.SingletonHolder.getInstance();
        if (loginManager.isLoggedIn()) {
            ((BaseActivity) presenter.getContext()).finish();
            return;
        }

        // The start is logged with type 1, the same code the presenter's onActivityResult uses
        // when logging the end or failure.
        LoginEventTracker.logStart(1);
        // No callback is passed here; completion for this button is handled by
        // MobilePhoneLoginBtnPresenter.onActivityResult for request code 1000.
        loginManager.login((FragmentActivity) presenter.getContext(),
                1, null);
    }

}

/*
 * Starts a third-party login when the wrapped FrameLayout is clicked, then reports the outcome. A
 * click while already logged in just finishes the host activity. Otherwise the click logs a start
 * with login type 3 and hands LoginManager the host activity and a callback. On success the
 * callback shows a toast, logs the end and finishes; on error it logs the failure.
 */
package xyz.fenverio.lolita.business.login.viewproxy;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.CancelException;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.login.logger.LoginEventTracker;
import xyz.fenverio.lolita.business.login.presenter.FacebookLoginBtnPresenter;

public class FacebookLoginBtnViewProxy extends ViewProxy<FacebookLoginBtnPresenter, FrameLayout> {

    public FacebookLoginBtnViewProxy(BaseActivity context, int viewId) {
        super(context, viewId);
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(this::onLoginClick);
    }

    private void onLoginClick(View view) {
        // Kept in a local so the anonymous callback captures this presenter reference.
        FacebookLoginBtnPresenter presenter = mPresenter;
        LoginManager loginManager = LoginManager.SingletonHolder.getInstance();
        if (loginManager.isLoggedIn()) {
            ((BaseActivity) presenter.getContext()).finish();
            return;
        }

        LoginEventTracker.logStart(3);

        LoginManager.LoginCallback tempCallback = new LoginManager.LoginCallback() {
            @Override
            public void onSuccess2() {
                KwaiToast.success(presenter.getContext(), R.string.toast_login_success).show();
                LoginEventTracker.logEnd(3);
                ((BaseActivity) presenter.getContext()).finish();
            }

            @Override
            public void onFailure2(Exception exception) {
                boolean canceledException = false;
                // A CancelException is only logged with its message; any other exception is logged
                // whole and also shows the failed toast.
                if (exception instanceof CancelException) {
                    canceledException = true;
                }

                String errorMessage = null;
                if (canceledException) {
                    errorMessage = exception.getMessage();
                    LoginEventTracker.logFailure(3, errorMessage);
                } else {
                    LoginEventTracker.logException(3, exception);
                    KwaiToast.error(presenter.getContext(), R.string.toast_login_failed).show();
                }
            }
        };

        // The cast requires the presenter's context to be a FragmentActivity; type 3 matches the
        // code passed to every tracker call here.
        loginManager.login((FragmentActivity) presenter.getContext(),
                3, tempCallback);
    }
}

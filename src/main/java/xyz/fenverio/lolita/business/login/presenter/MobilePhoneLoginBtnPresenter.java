/*
 * Finishes the phone-number login after the separate login screen returns. onActivityResult acts
 * only on request code 1000 with RESULT_OK. It parses a JSON LoginBean from the result extra,
 * stores the login type and bean, shows success, finishes the host activity and publishes a
 * login-success event. Any exception along the way clears the stored login info and routes to the
 * failure branch.
 */
package xyz.fenverio.lolita.business.login.presenter;

import android.content.Intent;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.google.gson.Gson;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.CancelException;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.login.logger.LoginEventTracker;
import xyz.fenverio.lolita.business.login.viewproxy.MobilePhoneLoginBtnViewProxy;

public class MobilePhoneLoginBtnPresenter extends BasePresenter<MobilePhoneLoginBtnViewProxy> {

    public MobilePhoneLoginBtnPresenter(MobilePhoneLoginBtnViewProxy view) {
        super(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The callback is built for each result; onSuccess2 and onFailure2 are called directly
        // below, with tracker code 1 on every log call.
        LoginManager.LoginCallback tempCallback = new LoginManager.LoginCallback() {
            @Override
            public void onSuccess2() {
                KwaiToast.success(getContext(), R.string.toast_login_success).show();
                LoginEventTracker.logEnd(1);
                ((BaseActivity) getContext()).finish();
            }

            @Override
            public void onFailure2(Exception exception) {
                boolean canceledException = false;
                // A CancelException is logged with its message and shows no toast; any other
                // exception is logged in full and shows the failed toast.
                if (exception instanceof CancelException) {
                    canceledException = true;
                }

                String errorMessage = null;
                if (canceledException) {
                    errorMessage = exception.getMessage();
                    LoginEventTracker.logFailure(1, errorMessage);
                } else {
                    LoginEventTracker.logException(1, exception);
                    KwaiToast.error(getContext(), R.string.toast_login_failed).show();
                }
            }
        };

        // Other request codes and non-OK results, such as a user backing out, fall through with
        // nothing logged.
        if (requestCode == 1000 && resultCode == android.app.Activity.RESULT_OK) {
            try {
                String resultStr = data.getStringExtra("RESULT_EXTRA_KEY_MOBILE_PHONE_LOGIN");

                Gson gson = new Gson();
                // A missing extra makes fromJson return null, so getType below throws and the
                // catch runs the failure path.
                LoginBean loginBean = gson.fromJson(resultStr, LoginBean.class);

                SharedStorage.getInstance().putInt("login_type_key", loginBean.getType());
                LoginManager.SingletonHolder.getInstance().saveLoginBean(loginBean);
                tempCallback.onSuccess2();

                // tell other components login is succeeded
                EventPublish.publish("EVENT_ON_LOGIN_SUCCESS");
            } catch (Exception e) {
                LoginManager.SingletonHolder.getInstance().clearLoginInfo();
                tempCallback.onFailure2(e);
            }
        }
    }
}

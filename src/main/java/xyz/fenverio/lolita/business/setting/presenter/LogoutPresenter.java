/*
 * Drives the logout row. onCreate shows the row only while a user is logged in. A click in
 * LogoutViewProxy calls showLogoutDialog. Its positive button runs logout, which asks LoginManager
 * to log out and then dismisses the dialog. On success the callback hides the row, finishes the
 * screen and drops cached feed data through clearAllCache. On failure it shows a network error
 * toast and leaves the screen open.
 */
package xyz.fenverio.lolita.business.setting.presenter;

import android.app.Dialog;
import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.kwai.android.widget.support.dialog.KwaiDialog;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.setting.viewproxy.LogoutViewProxy;

/**
 * Presenter of LogoutButton
 */
public class LogoutPresenter extends BasePresenter<LogoutViewProxy> {

    public LogoutPresenter(LogoutViewProxy view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        boolean isLogin = LoginManager.SingletonHolder.getInstance().isLoggedIn();
        if (isLogin) {
            mView.setVisible(View.VISIBLE);
        } else {
            mView.setVisible(View.GONE);
        }
    }

    /**
     * Builds a confirm dialog with string resources. The positive button goes to logout with the
     * dialog itself, so logout can close it. The negative button only dismisses. The positive
     * button's text colour comes from setting_positive_item_text_color.
     */
    public final void showLogoutDialog() {
        new KwaiDialog.Builder(getContext())
                .content(getString(R.string.dialog_confirm_logout_content_text))
                .positiveButton(getString(R.string.dialog_exit_logout_btn),
                        dialog -> LogoutPresenter.this.logout(dialog))
                .negativeButton(getString(R.string.dialog_cancel_text_btn),
                        Dialog::dismiss)
                .positiveBtnColor(getContext().getResources().getColor(
                        R.color.setting_positive_item_text_color)).show();
    }

    /**
     * The callback's onSuccess2 casts getContext() to BaseActivity. That holds only while the
     * context is the hosting activity, which is how SettingActivity builds this presenter's proxy.
     */
    private void logout(Dialog dialog) {
        LoginManager.SingletonHolder.getInstance().logoutWithCallback(new LoginManager.LoginCallback() {
            @Override
            public void onSuccess2() {
                // The row is hidden first, then the activity finishes, then the cache is cleared.
                // The cache is cleared even though the screen is already closing.
                mView.setVisible(View.GONE);
                ((BaseActivity) getContext()).finish();
                clearAllCache();
            }

            @Override
            public void onFailure2(Exception e) {
                KwaiToast.error(getContext(), R.string.toast_net_error).show();
            }
        });
        // This runs as soon as logoutWithCallback returns. It does not wait for either callback,
        // so the dialog closes whether or not the result has arrived.
        dialog.dismiss();
    }

    /**
     * Drops the cached feed data from memory and preferences.
     */
    static void clearAllCache() {
        MemoryStorage.getInstance();
        MemoryStorage.remove("CACHE_REFRESH_FEED_DATA_LIST-2");
        MemoryStorage.getInstance();
        MemoryStorage.remove("CACHE_PREFETCH_FEED_DATA_LIST-2");
        SharedStorage.getApplyPrefs("feed").remove("feed_cache_key_-2");
    }

}

/*
 * Binds the logout row, a LinearLayout. It sends clicks to LogoutPresenter, which shows the
 * confirm dialog, and lets the presenter set the row's visibility.
 */
package xyz.fenverio.lolita.business.setting.viewproxy;

import android.view.View;
import android.widget.LinearLayout;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.setting.presenter.LogoutPresenter;

/**
 * ViewProxy of Logout button
 */
public class LogoutViewProxy extends ViewProxy<LogoutPresenter, LinearLayout> {

    public LogoutViewProxy(BaseActivity activity, int viewId) {
        super(activity, viewId);
    }

    private void onLogoutClicked(View v) {
        mPresenter.showLogoutDialog();
    }

    /**
     * Takes a View visibility constant. LogoutPresenter passes VISIBLE or GONE from the login
     * state, and passes GONE again after a successful logout.
     */
    public final void setVisible(int v) {
        mView.setVisibility(v);
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(v -> onLogoutClicked(v));
    }
}

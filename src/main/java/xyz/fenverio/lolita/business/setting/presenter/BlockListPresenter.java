/*
 * Shows the block list row only to a logged-in user. It reads the login state once, when the
 * presenter is created.
 */
package xyz.fenverio.lolita.business.setting.presenter;

import android.view.View;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.setting.viewproxy.BlockListViewProxy;

/**
 * Presenter of block list button
 */
public class BlockListPresenter extends BasePresenter<BlockListViewProxy> {

    public BlockListPresenter(BlockListViewProxy view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Login state is read only in onCreate. If the user logs in or out while this screen stays
        // open, the row's visibility does not change until the presenter is created again.
        boolean isLogin = LoginManager.SingletonHolder.getInstance().isLoggedIn();
        if (isLogin) {
            mView.setVisible(View.VISIBLE);
        } else {
            mView.setVisible(View.GONE);
        }
    }
}

/*
 * Wires the pull-to-refresh gesture to the presenter: each pull calls refreshFeeds, and when that
 * reports false the spinner is switched off at once.
 */
package xyz.fenverio.lolita.business.guest.viewproxy;

import android.support.v4.widget.SwipeRefreshLayout;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.guest.presenter.GuestRefreshPresenter;

public class GuestRefreshViewProxy extends ViewProxy<GuestRefreshPresenter, SwipeRefreshLayout> {
    public GuestRefreshViewProxy(BaseActivity baseActivity, int viewId) {
        super(baseActivity, viewId);
    }

    public void setListener() {
        super.setListener();
        this.mView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                refresh();
            }
        });
    }

    private void refresh() {
        GuestRefreshPresenter guestRefreshPresenter = this.mPresenter;
        // On true the spinner is left on, and stopping it then falls to whatever finishes the
        // refresh.
        if (!guestRefreshPresenter.refreshFeeds()) {
            guestRefreshPresenter.mView.getAndroidView().setRefreshing(false);
        }
    }
}

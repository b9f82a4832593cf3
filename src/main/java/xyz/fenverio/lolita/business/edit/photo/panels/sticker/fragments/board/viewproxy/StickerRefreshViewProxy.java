/*
 * Wraps a pull-to-refresh layout for the sticker board: initData colors the spinner white on
 * black, setListener forwards each pull gesture to the presenter's refresh, and setRefreshing lets
 * callers show or hide the spinner.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.viewproxy;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.presenter.StickerRefreshPresenter;

public class StickerRefreshViewProxy extends ViewProxy<StickerRefreshPresenter, SwipeRefreshLayout> {
    public StickerRefreshViewProxy(BaseFragment attachFragment, int layoutId) {
        super(attachFragment, layoutId);
    }

    @Override
    public void initObjects() {
    }

    @Override
    public void findViews() {
    }

    @Override
    public void initData() {
        this.mView.setColorSchemeColors(Color.WHITE);
        this.mView.setProgressBackgroundColorSchemeColor(Color.BLACK);
    }

    private void requestRefresh() {
        this.mPresenter.refresh();
    }

    @Override
    public void setListener() {
        this.mView.setOnRefreshListener(() -> requestRefresh());
    }

    /**
     * Passing false hides the spinner that a pull gesture shows; passing true shows it without
     * calling the presenter's refresh.
     */
    public final void setRefreshing(boolean z) {
        this.mView.setRefreshing(z);
    }
}

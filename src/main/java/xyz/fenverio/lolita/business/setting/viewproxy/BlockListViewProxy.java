/*
 * Binds the block list row. Visibility is exposed as a raw View constant for BlockListPresenter to
 * set from the login state. A click opens the Flutter route named block_list.
 */
package xyz.fenverio.lolita.business.setting.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.setting.presenter.BlockListPresenter;
import xyz.fenverio.lolita.framework.color.DrawableTint;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;

/**
 * ViewProxy of block list button
 */
public class BlockListViewProxy extends ViewProxy<BlockListPresenter, View> {

    public BlockListViewProxy(
            BaseActivity activity, int viewId) {
        super(activity, viewId);
    }

    @Override
    public void initData() {
        DrawableTint.tintBackground(mView);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and applies it to the row
     * unchanged. BlockListPresenter passes only those two values.
     */
    public final void setVisible(int v) {
        mView.setVisibility(v);
    }

    /**
     * Opens the Flutter screen by route name, using the presenter's context. The route string must
     * match the name registered on the Flutter side.
     */
    private void openBlockList(View v) {
        KwaiFlutterActivity.openRoute(mPresenter.getContext(), "block_list");
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(v -> openBlockList(v));
    }
}

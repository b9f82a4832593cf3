/*
 * Binds the super row. It turns the presenter's boolean into VISIBLE or GONE and opens
 * SuperPageActivity on click. The background is tinted in initData.
 */
package xyz.fenverio.lolita.business.setting.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.setting.presenter.SuperPresenter;
import xyz.fenverio.lolita.business.superpage.SuperPageActivity;
import xyz.fenverio.lolita.framework.color.DrawableTint;

/**
 * Viewproxy of super button
 */
public class SuperViewProxy extends ViewProxy<SuperPresenter, View> {

    public SuperViewProxy(
            BaseActivity activity, int viewId) {
        super(activity, viewId);
    }

    @Override
    public void initData() {
        DrawableTint.tintBackground(mView);
    }

    /**
     * Maps true to VISIBLE and false to GONE. GONE removes the row from layout instead of just
     * hiding it, so the rows below move up.
     */
    public final void setVisible(boolean isSuper) {
        if (isSuper) {
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the super page with the presenter's context, which SuperPresenter gets from the base
     * presenter.
     */
    private void openSuperPage(View v) {
        SuperPageActivity.start(mPresenter.getContext());
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(v -> openSuperPage(v));
    }
}

/*
 * Turns a click anywhere on the edit button's root view into a request for the presenter to show
 * the comment input.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.detail.presenter.DetailEditBtnPresenter;

public class DetailEditBtnViewProxy extends ViewProxy<DetailEditBtnPresenter,
        View> {

    public DetailEditBtnViewProxy(BaseActivity activity, int layout) {
        super(activity, layout);
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(view -> {
            onEditClick(view);
        });
    }

    /**
     * The clicked view is not used.
     */
    private void onEditClick(View view) {
        mPresenter.showCommentInput();
    }
}

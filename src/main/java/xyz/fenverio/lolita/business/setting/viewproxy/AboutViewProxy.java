/*
 * Binds the about row, a LinearLayout. It tints the row's background in initData and opens
 * AboutActivity when the row is clicked.
 */
package xyz.fenverio.lolita.business.setting.viewproxy;

import android.view.View;
import android.widget.LinearLayout;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.about.AboutActivity;
import xyz.fenverio.lolita.business.setting.presenter.AboutPresenter;
import xyz.fenverio.lolita.framework.color.DrawableTint;

/**
 * ViewProxy of aboutBtn
 */
public class AboutViewProxy extends ViewProxy<AboutPresenter, LinearLayout> {

    public AboutViewProxy(BaseActivity activity, int viewId) {
        super(activity, viewId);
    }

    @Override
    public void initData() {
        DrawableTint.tintBackground(mView);
    }

    /**
     * The presenter's context is the one used to start the about screen, so mPresenter must be
     * bound before the first click.
     */
    private void openAbout(View v) {
        AboutActivity.start(mPresenter.getContext());
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(v -> openAbout(v));
    }
}

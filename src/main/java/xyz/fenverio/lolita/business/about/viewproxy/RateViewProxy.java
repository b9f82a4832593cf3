/*
 * Binds the rate row on the About screen. Its background is tinted at setup, and a click asks
 * RatePresenter to show its rating dialog.
 */
package xyz.fenverio.lolita.business.about.viewproxy;

import android.view.View;
import android.widget.LinearLayout;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.framework.color.DrawableTint;
import xyz.fenverio.lolita.framework.presenter.RatePresenter;

public class RateViewProxy extends ViewProxy<RatePresenter, LinearLayout> {

    public RateViewProxy(BaseActivity baseActivity, int resViewId) {
        super(baseActivity, resViewId);
    }

    @Override
    public void initObjects() {
        DrawableTint.tintBackground(mView);
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(view -> onRateClicked(view));
    }

    private void onRateClicked(View view) {
        // Dialog creation and result handling belong to RatePresenter, so this proxy holds no
        // rating state.
        mPresenter.showRateDialog();
    }
}

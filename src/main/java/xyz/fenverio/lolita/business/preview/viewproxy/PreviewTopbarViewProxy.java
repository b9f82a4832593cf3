/*
 * Connects the preview top bar view to its presenter. It installs the two-button adapter, sends
 * the start button to closing the attached activity and sends the end button to the presenter's
 * more-options dialog.
 */
package xyz.fenverio.lolita.business.preview.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.preview.topbar.PreviewTopbarAdapter;
import xyz.fenverio.lolita.business.preview.presenter.PreviewTopbarPresenter;

public class PreviewTopbarViewProxy extends ViewProxy<PreviewTopbarPresenter, TopBarView> {

    public PreviewTopbarViewProxy(BaseActivity baseActivity, int resId) {
        super(baseActivity, resId);
    }

    @Override
    public void initObjects() {
        super.initObjects();

        // The cast requires the proxy's context to be an Activity.
        PreviewTopbarAdapter adapter = new PreviewTopbarAdapter((Activity) getContext());
        mView.setAdapter(adapter);
    }

    @Override
    public void setListener() {
        super.setListener();

        mView.setOnStartClickListener((v) -> onStartClick(v));
        mView.setOnEndClickListener((v) -> onEndClick(v));
    }

    private void onStartClick(View v) {
        // Closes through the presenter's attached activity rather than through this proxy's
        // context.
        mPresenter.getAttachActivity().finish();
    }

    private void onEndClick(View v) {
        mPresenter.showMoreDialog();
    }
}

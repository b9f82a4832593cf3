/*
 * Connects a TopBarView to a TopBarCenterTextAdapter, forwards title text to that adapter and
 * closes the host activity when the start button is tapped. The adapter is created in the
 * constructor, so titles can be set before setListener attaches it to the view.
 */
package xyz.fenverio.lolita.framework.widge.topbar.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.framework.widge.topbar.item.TopBarCenterTextAdapter;
import xyz.fenverio.lolita.framework.widge.topbar.presenter.ReturnableTopBarPresenter;

public class ReturnableTopBarViewProxy extends ViewProxy<ReturnableTopBarPresenter, TopBarView> {

    private TopBarCenterTextAdapter mTopBarAdapter;

    public ReturnableTopBarViewProxy(BaseActivity activity, int viewId) {
        super(activity, viewId);
        // The context must be an Activity for this cast.
        this.mTopBarAdapter = new TopBarCenterTextAdapter((Activity) getContext());
    }

    public final void setCenterTextRes(int resId) {
        // Resolves the string resource, then follows the same path as setCenterText.
        mTopBarAdapter.setCenterTextStr(getResources().getString(resId));
    }

    public final void setCenterText(String text) {
        mTopBarAdapter.setCenterTextStr(text);
    }

    @Override
    public void setListener() {
        mView.setAdapter(mTopBarAdapter);

        mView.setOnStartClickListener(v -> onStartClicked(v));
    }

    /**
     * Finishes the activity taken from the presenter's context, which must also be an Activity.
     */
    private void onStartClicked(View v) {
        ((Activity) mPresenter.getContext()).finish();
    }
}

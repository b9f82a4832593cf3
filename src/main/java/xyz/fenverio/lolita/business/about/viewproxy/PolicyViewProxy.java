/*
 * Makes the policy row on the About screen open the privacy policy page in an in-app web view
 * activity. It also tints the row's background during setup.
 */
package xyz.fenverio.lolita.business.about.viewproxy;

import android.view.View;
import android.widget.LinearLayout;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.about.presenter.PolicyPresenter;
import xyz.fenverio.lolita.framework.color.DrawableTint;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

public class PolicyViewProxy extends ViewProxy<PolicyPresenter, LinearLayout> {

    public PolicyViewProxy(BaseActivity baseActivity, int resViewId) {
        super(baseActivity, resViewId);
    }

    @Override
    public void initObjects() {
        DrawableTint.tintBackground(mView);
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(view -> onPolicyClicked(view));
    }

    private void onPolicyClicked(View v) {
        // The page address and its title are literals here. Changing the policy page means editing
        // this call.
        KwaiWebViewActivity.launch(
                mPresenter.getContext(),
                "https://m.shortvideo.example/public/privacy",
                "Privacy Policy"
        );
    }
}

/*
 * Binds the feedback row and opens a fixed web address in the app's web view activity when
 * clicked. The page title comes from the activity_label_feedback string.
 */
package xyz.fenverio.lolita.business.setting.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.setting.presenter.FeedbackPresenter;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

/**
 * View proxy of feedback
 */
public class FeedbackViewProxy extends ViewProxy<FeedbackPresenter, View> {
    public FeedbackViewProxy(BaseActivity activity, int viewId) {
        super(activity, viewId);
    }

    @Override
    public void setListener() {
        super.setListener();
        mView.setOnClickListener(v -> openFeedback(v));
    }

    /**
     * Both the context and the title string come through the presenter, so mPresenter must be
     * bound before the first click.
     */
    private void openFeedback(View v) {
        FeedbackPresenter presenter = mPresenter;
        KwaiWebViewActivity.launch(presenter.getContext(),
                "https://m.app.example/feedback",
                presenter.getString(R.string.activity_label_feedback));
    }
}

/*
 * Opens the feedback web page in KwaiWebViewActivity when its view is clicked, titled from a
 * string resource, then logs the click with LoginEventTracker.
 */
package xyz.fenverio.lolita.business.login.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.logger.LoginEventTracker;
import xyz.fenverio.lolita.business.login.presenter.FeedbackPresenter;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

public class FeedbackViewProxy extends ViewProxy<FeedbackPresenter, View> {

    public FeedbackViewProxy(BaseActivity context, int viewId) {
        super(context, viewId);
    }

    @Override
    public void setListener() {
        // Unlike the other login view proxies, this one keeps the base listener setup before
        // adding its own click handler.
        super.setListener();
        mView.setOnClickListener(this::onFeedbackClick);
    }

    private void onFeedbackClick(View view) {
        FeedbackPresenter presenter = mPresenter;
        // The page is launched first and the click is logged afterward, with event name and code
        // 6.
        KwaiWebViewActivity.launch(presenter.getContext(), "https://m.app.example/feedback", presenter.getString(R.string.activity_label_feedback));

        // record click log
        LoginEventTracker.logClick("login_popup_window_feedback_link", 6);
    }
}

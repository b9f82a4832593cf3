/*
 * Empty presenter for FeedbackViewProxy; the proxy itself opens the feedback page and logs the
 * click.
 */
package xyz.fenverio.lolita.business.login.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.login.viewproxy.FeedbackViewProxy;

public class FeedbackPresenter extends BasePresenter<FeedbackViewProxy> {

    public FeedbackPresenter(FeedbackViewProxy view) {
        super(view);
    }

}

/*
 * Presenter for the feedback row; it has no logic, and FeedbackViewProxy opens the page and reads
 * its title through it.
 */
package xyz.fenverio.lolita.business.setting.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.setting.viewproxy.FeedbackViewProxy;

/**
 * Presenter of feedback
 */
public class FeedbackPresenter extends BasePresenter<FeedbackViewProxy> {

    public FeedbackPresenter(FeedbackViewProxy view) {
        super(view);
    }

}

/*
 * Presenter for the about row; it adds nothing beyond the base presenter and accepts any
 * IBaseView.
 */
package xyz.fenverio.lolita.business.setting.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.mvp.IBaseView;

/**
 * Presenter of about button
 */
public class AboutPresenter extends BasePresenter {

    public AboutPresenter(IBaseView view) {
        super(view);
    }
}

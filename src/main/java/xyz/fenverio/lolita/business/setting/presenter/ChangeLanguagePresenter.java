/*
 * Presenter for the language row; it has no logic of its own, and ChangeLanguageViewProxy does the
 * navigation itself.
 */
package xyz.fenverio.lolita.business.setting.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.setting.viewproxy.ChangeLanguageViewProxy;

/**
 * presenter of change language
 */
public class ChangeLanguagePresenter extends BasePresenter<ChangeLanguageViewProxy> {
    public ChangeLanguagePresenter(ChangeLanguageViewProxy view) {
        super(view);
    }
}

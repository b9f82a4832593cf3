/*
 * Presenter for the clear-cache row; it holds no logic, and ClearCacheViewProxy does the deleting
 * on click.
 */
package xyz.fenverio.lolita.business.setting.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.setting.viewproxy.ClearCacheViewProxy;

/**
 * Presenter of clear cache button
 */
public class ClearCachePresenter extends BasePresenter<ClearCacheViewProxy> {

    public ClearCachePresenter(ClearCacheViewProxy view) {
        super(view);
    }

}

package xyz.fenverio.lolita.framework.widge.topbar.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.framework.widge.topbar.viewproxy.ReturnableTopBarViewProxy;

/**
 * Presenter of a ReturnableTopBarViewProxy: the proxy does the work (title, closing the screen).
 */
public class ReturnableTopBarPresenter extends BasePresenter<ReturnableTopBarViewProxy> {

    public ReturnableTopBarPresenter(ReturnableTopBarViewProxy view) {
        super(view);
    }
}

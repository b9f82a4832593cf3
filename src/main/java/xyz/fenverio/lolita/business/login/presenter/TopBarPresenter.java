/*
 * Empty presenter for TopBarViewProxy; the proxy reads this presenter's view context to finish the
 * screen on close.
 */
package xyz.fenverio.lolita.business.login.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.login.viewproxy.TopBarViewProxy;

public class TopBarPresenter extends BasePresenter<TopBarViewProxy> {

    public TopBarPresenter(TopBarViewProxy view) {
        super(view);
    }

}

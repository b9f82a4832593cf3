/*
 * Empty presenter paired with GoogleLoginBtnViewProxy; all click and login handling lives in that
 * proxy.
 */
package xyz.fenverio.lolita.business.login.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.login.viewproxy.GoogleLoginBtnViewProxy;

public class GoogleLoginBtnPresenter extends BasePresenter<GoogleLoginBtnViewProxy> {

    public GoogleLoginBtnPresenter(GoogleLoginBtnViewProxy view) {
        super(view);
    }

}

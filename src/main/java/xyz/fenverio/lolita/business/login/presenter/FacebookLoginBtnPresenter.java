/*
 * Empty presenter paired with FacebookLoginBtnViewProxy; all click and login handling lives in
 * that proxy.
 */
package xyz.fenverio.lolita.business.login.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.login.viewproxy.FacebookLoginBtnViewProxy;

public class FacebookLoginBtnPresenter extends BasePresenter<FacebookLoginBtnViewProxy> {

    public FacebookLoginBtnPresenter(FacebookLoginBtnViewProxy view) {
        super(view);
    }

}

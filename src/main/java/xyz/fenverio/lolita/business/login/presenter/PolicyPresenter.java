/*
 * Raw-typed presenter bound to PolicyViewProxy that adds no behavior to BasePresenter.
 */
package xyz.fenverio.lolita.business.login.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.mvp.IBaseView;

public class PolicyPresenter extends BasePresenter {

    public PolicyPresenter(IBaseView view) {
        super(view);
    }

}

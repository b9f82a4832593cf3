/*
 * Bare presenter. PolicyViewProxy uses it only for getContext when it opens the policy page.
 */
package xyz.fenverio.lolita.business.about.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.mvp.IBaseView;

public class PolicyPresenter extends BasePresenter {

    public PolicyPresenter(IBaseView view) {
        super(view);
    }
}

/*
 * Plain proxy that pairs the detail header presenter with the header's container view group,
 * adding no behavior beyond the base view proxy.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.view.ViewGroup;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.detail.presenter.DetailHeaderPresenter;

public class DetailHeaderViewProxy extends ViewProxy<DetailHeaderPresenter, ViewGroup> {

    public DetailHeaderViewProxy(BaseActivity activity, int layout) {
        super(activity, layout);
    }
}

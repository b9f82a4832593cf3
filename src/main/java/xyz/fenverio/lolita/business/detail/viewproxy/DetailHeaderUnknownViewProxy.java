/*
 * Placeholder header item returned by the base class's create method when building the proxy for a
 * content type throws; it adds no behavior.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;

import xyz.fenverio.lolita.business.detail.presenter.DetailHeaderUnknownPresenter;

public class DetailHeaderUnknownViewProxy extends BaseDetailHeaderItemViewProxy<
        DetailHeaderUnknownPresenter, View> {

    public DetailHeaderUnknownViewProxy(BaseActivity activity, int layout) {
        super(activity, layout);
    }
}

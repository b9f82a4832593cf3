/*
 * Wraps the About screen's version TextView so VersionPresenter can write the version name into
 * it. It adds no behavior of its own.
 */
package xyz.fenverio.lolita.business.about.viewproxy;

import android.widget.TextView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.about.presenter.VersionPresenter;

public class VersionViewProxy extends ViewProxy<VersionPresenter, TextView> {

    public VersionViewProxy(BaseActivity baseActivity, int resViewId) {
        super(baseActivity, resViewId);
    }
}

/*
 * Builds the header item view proxy for a content type by reflection, using per-type class and
 * view id lookups held on DetailActivity. It also gives every header item an empty app bar offset
 * callback that subclasses may override.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.support.design.widget.AppBarLayout;
import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import java.lang.reflect.Constructor;

import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.detail.presenter.BaseDetailHeaderItemPresenter;

public abstract class BaseDetailHeaderItemViewProxy<Presenter extends BaseDetailHeaderItemPresenter,
        TargetView extends View> extends ViewProxy<Presenter, TargetView> implements
                                                                          AppBarLayout.OnOffsetChangedListener {
    public static BaseDetailHeaderItemViewProxy create(int type, BaseActivity activity, int emptyViewId) {
        try {
            // Returns null, not the fallback, when the type has no registered class or no view id;
            // only an exception during lookup or construction falls through to the unknown proxy.
            Class viewProxyClazz = DetailActivity.viewProxyClasses.get(type, null);
            if (viewProxyClazz == null) {
                return null;
            }
            int viewId = DetailActivity.viewIds.get(type, -1);
            if (viewId == -1) {
                return null;
            }
            // Each registered class needs a public constructor taking (BaseActivity, int).
            Constructor constructor = viewProxyClazz.getConstructor(BaseActivity.class, int.class);
            return (BaseDetailHeaderItemViewProxy) constructor.newInstance(activity, viewId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new DetailHeaderUnknownViewProxy(activity, emptyViewId);
    }

    public BaseDetailHeaderItemViewProxy(BaseActivity activity, int layout) {
        super(activity, layout);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }
}

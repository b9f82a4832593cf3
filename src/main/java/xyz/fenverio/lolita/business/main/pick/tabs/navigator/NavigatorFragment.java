/*
 * Reads the full navigation tree and an optional current item from the fragment arguments as JSON,
 * then builds the loading indicator and the item list, each with its own presenter. parseBundle
 * stores both beans in fields that initObjects passes on, so it must run before initObjects.
 * Either bean can still be null at that point.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.navigator;

import android.os.Bundle;
import android.text.TextUtils;

import cn.elnenia.android.lib.fragment.BaseFragment;

import com.google.gson.Gson;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavItemBean;
import xyz.fenverio.lolita.business.main.pick.tabs.navigator.presenter.NavLoadingPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.navigator.presenter.NavRecyclerPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.navigator.viewproxy.NavLoadingViewProxy;
import xyz.fenverio.lolita.business.main.pick.tabs.navigator.viewproxy.NavRecyclerViewProxy;

public final class NavigatorFragment extends BaseFragment {

    private PickNavBean navBean;
    private PickNavItemBean currentItemBean;

    @Override
    public final int getLayoutResId() {
        return R.layout.navigator_fragment_layout;
    }

    @Override
    public final void parseBundle(Bundle bundle) {
        super.parseBundle(bundle);

        if (null != bundle) {
            final String navBeanJsonString = bundle.getString("NAVIGATION_FULL_DATA_PARAM");
            final String currentItemBeanJsonString = bundle.getString("NAVIGATION_CURRENT_DATA_PARAM");
            Gson gson = new Gson();
            // Gson returns null for a null string, so a missing full-data argument leaves navBean
            // null. Both presenters then rely on the load-done event instead of this bean.
            navBean = gson.fromJson(navBeanJsonString, PickNavBean.class);
            // The current item is optional; when it is absent or empty, the list opens at the root
            // level rather than the level that holds it.
            if (!TextUtils.isEmpty(currentItemBeanJsonString)) {
                gson = new Gson();
                currentItemBean = gson.fromJson(currentItemBeanJsonString, PickNavItemBean.class);
            }
        }
    }

    @Override
    public final void initObjects() {
        NavLoadingViewProxy loadingViewProxy = new NavLoadingViewProxy(this, R.id
                .navigator_load_progress);
        new NavLoadingPresenter(loadingViewProxy, navBean);
        NavRecyclerViewProxy recyclerViewProxy = new NavRecyclerViewProxy(this, R.id
                .navigator_recycler_view);
        new NavRecyclerPresenter(recyclerViewProxy, navBean, currentItemBean);
    }
}

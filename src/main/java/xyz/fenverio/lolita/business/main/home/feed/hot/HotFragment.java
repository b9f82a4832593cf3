/*
 * Builds the hot feed screen from three pairs of view proxy and presenter, each bound to a layout
 * id: network error, recycler list and pull-to-refresh. parseBundle stores the arguments that
 * initObjects later hands to each presenter, so it must run first.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot;

import android.os.Bundle;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.presenter.NetworkErrorPresenter;
import xyz.fenverio.lolita.business.main.home.feed.base.viewproxy.NetworkErrorViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.HotRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.HotRefreshPresenter;
import xyz.fenverio.lolita.business.main.home.feed.hot.viewproxy.HotRecyclerViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.hot.viewproxy.HotRefreshViewProxy;

public class HotFragment extends BaseFragment implements IBaseView {

  private HotRecyclerPresenter recyclerPresenter;
  private Bundle bundle;

  @Override
  public int getLayoutResId() {
    return R.layout.feed_hot_fragment_layout;
  }

  @Override
  public void parseBundle(Bundle bundle) {
    this.bundle = bundle;
  }

  @Override
  public void initObjects() {
    NetworkErrorViewProxy networkErrorViewProxy = new NetworkErrorViewProxy(this, R.id.feed_hot_network_error);
    // The network error presenter is not stored, so the fragment keeps no reference to it after
    // construction.
    new NetworkErrorPresenter(networkErrorViewProxy, bundle);

    HotRecyclerViewProxy recyclerViewProxy = new HotRecyclerViewProxy(this, R.id.feed_hot_recycler_list);
    recyclerPresenter = new HotRecyclerPresenter(recyclerViewProxy, bundle);

    HotRefreshViewProxy refreshViewProxy = new HotRefreshViewProxy(this, R.id.feed_hot_refresh_view);
    HotRefreshPresenter refreshPresenter = new HotRefreshPresenter(refreshViewProxy, bundle);

    // The recycler and refresh presenters are linked both ways, one through a field and one
    // through a setter, so each can reach the other.
    recyclerPresenter.mRefreshPresenter = refreshPresenter;
    refreshPresenter.setRecyclerPresenter(recyclerPresenter);
  }
}

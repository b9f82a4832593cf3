/*
 * Builds the profile feed screen from its layout by pairing each region, found by view id, with a
 * view proxy and a presenter. Only the recycler presenter is kept in a field; the others are
 * created here and their references are not stored. The recycler and refresh presenters are linked
 * to each other before the no-data region is set up.
 */
package xyz.fenverio.lolita.business.main.profile.feed;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.presenter.NetworkErrorPresenter;
import xyz.fenverio.lolita.business.main.home.feed.base.viewproxy.NetworkErrorViewProxy;
import xyz.fenverio.lolita.business.main.profile.feed.presenter.ProfileFeedNoDataPresenter;
import xyz.fenverio.lolita.business.main.profile.feed.presenter.ProfileFeedRecyclerPresenter;
import xyz.fenverio.lolita.business.main.profile.feed.presenter.ProfileFeedRefreshPresenter;
import xyz.fenverio.lolita.business.main.profile.feed.viewproxy.ProfileFeedNoDataViewProxy;
import xyz.fenverio.lolita.business.main.profile.feed.viewproxy.ProfileFeedRecyclerViewProxy;

public final class ProfileFeedFragment extends BaseFragment implements IBaseView {
  private ProfileFeedRecyclerPresenter recyclerPresenter;

  @Override
  public final int getLayoutResId() {
    return R.layout.profile_feed_fragment_layout;
  }

  @Override
  public final void initObjects() {
    //网络错误视图
    NetworkErrorViewProxy networkErrorViewProxy =
        new NetworkErrorViewProxy(this, R.id.profile_feed_network_error);
    new NetworkErrorPresenter(networkErrorViewProxy);

    //内容视图
    ProfileFeedRecyclerViewProxy recyclerViewProxy =
        new ProfileFeedRecyclerViewProxy(this, R.id.profile_feed_recycler_list);
    recyclerPresenter = new ProfileFeedRecyclerPresenter(recyclerViewProxy);

    //刷新视图
    ProfileFeedRefreshPresenter refreshPresenter = new ProfileFeedRefreshPresenter(this);
    // The link goes both ways: the recycler presenter reaches the refresh presenter through its
    // public field, and the refresh presenter gets the recycler presenter through a setter.
    recyclerPresenter.mRefreshPresenter = refreshPresenter;
    refreshPresenter.setRecyclerPresenter(recyclerPresenter);

    //无数据视图
    ProfileFeedNoDataViewProxy noDataViewProxy =
        new ProfileFeedNoDataViewProxy(this, R.id.profile_feed_no_data);
    new ProfileFeedNoDataPresenter(noDataViewProxy);

  }
}

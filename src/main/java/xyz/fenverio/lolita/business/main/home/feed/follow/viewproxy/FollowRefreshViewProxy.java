/*
 * Wraps the follow feed's SwipeRefreshLayout: a pull gesture calls the presenter's reloadFeeds,
 * and the presenter drives the spinner back through setRefreshing and setProgressRange.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy;

import android.support.v4.widget.SwipeRefreshLayout;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowRefreshPresenter;

public class FollowRefreshViewProxy extends ViewProxy<FollowRefreshPresenter, SwipeRefreshLayout> {

  public FollowRefreshViewProxy(BaseFragment fragment, int viewId) {
    super(fragment, viewId);
  }

  @Override
  public void findViews() {
  }

  @Override
  public void initObjects() {
  }

  @Override
  public void initData() {
  }

  @Override
  public void setListener() {
    mView.setOnRefreshListener(() -> requestRefresh());
  }

  private void requestRefresh() {
    mPresenter.reloadFeeds();
  }

  public final void setRefreshing(boolean refresh) {
    mView.setRefreshing(refresh);
  }

  public final void setProgressRange(int progressRangeEnd) {
    // The spinner starts at progressRangeEnd pixels and ends 100 pixels lower, so 200 gives a 200
    // to 300 span; false leaves it unscaled.
    mView.setProgressViewOffset(false, progressRangeEnd, progressRangeEnd + 100);
  }

}

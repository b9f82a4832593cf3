/*
 * Binds the swipe-to-refresh layout: a pull gesture asks the presenter to refresh, and
 * showRefreshing shows or hides the spinner.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.viewproxy;

import android.support.v4.widget.SwipeRefreshLayout;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.HotRefreshPresenter;

public class HotRefreshViewProxy extends
    ViewProxy<HotRefreshPresenter, SwipeRefreshLayout> {

  public HotRefreshViewProxy(BaseFragment fragment, int resId) {
    super(fragment, resId);
  }

  @Override
  public void findViews() {

  }

  @Override
  public void initObjects() {

  }

  @Override
  public void setListener() {
    // The method reference sends every pull gesture to refreshData.
    mView.setOnRefreshListener(this::refreshData);
  }

  @Override
  public void initData() {

  }

  private void refreshData() {
      mPresenter.requestRefresh();
  }

  /**
   * 显示、隐藏刷新加载框
   */
  public final void showRefreshing(boolean refreshing) {
    mView.setRefreshing(refreshing);
  }
}

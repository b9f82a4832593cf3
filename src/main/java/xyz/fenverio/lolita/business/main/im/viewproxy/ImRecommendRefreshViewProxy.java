/*
 * Pull-to-refresh wrapper for the recommendation list. A pull asks the presenter to refresh, and
 * the presenter turns the spinner on or off through setRefreshing.
 */
package xyz.fenverio.lolita.business.main.im.viewproxy;

import android.support.v4.widget.SwipeRefreshLayout;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.im.presenter.recommend.ImRecommendRefreshPresenter;

/**
 * IM页面的顶部刷新Proxy
 */
public class ImRecommendRefreshViewProxy extends ViewProxy<ImRecommendRefreshPresenter,
    SwipeRefreshLayout> {

  /**
   * <br>初始化
   *
   * @param fragment fragment
   */
  public ImRecommendRefreshViewProxy(BaseFragment fragment, int layoutId) {
    super(fragment, layoutId);
  }

  @Override
  public void findViews() {
    super.findViews();
  }

  /**
   * 刷新事件
   */
  private void requestRefresh() {
    mPresenter.refresh();
  }

  /**
   * <pre> 设置事件监听 </pre>
   */
  @Override
  public void setListener() {
    // The layout starts its spinner by itself when the user pulls, so the presenter must call
    // setRefreshing(false) to stop it.
    mView.setOnRefreshListener(this::requestRefresh);
  }

  /**
   * <br>设置刷新控件是否在加载中
   *
   * @param isRefreshing 是否加载中
   */
  public final void setRefreshing(boolean isRefreshing) {
    mView.setRefreshing(isRefreshing);
  }
}

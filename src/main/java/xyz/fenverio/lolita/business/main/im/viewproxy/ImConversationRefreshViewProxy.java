/*
 * Wires the page's pull-to-refresh layout to its app bar. A completed pull asks the presenter to
 * reload everything. App bar offset changes record whether the bar is still showing and switch
 * refresh on or off through the presenter. setRefreshing lets the presenter show or hide the
 * spinner.
 */
package xyz.fenverio.lolita.business.main.im.viewproxy;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationRefreshPresenter;

/**
 * <pre>
 *  功能：IM页面刷新Proxy
 * </pre>
 */
public class ImConversationRefreshViewProxy extends ViewProxy<ImConversationRefreshPresenter, SwipeRefreshLayout> {

  private AppBarLayout mAppBarLayout;

  /**
   * 标题栏是否处于显示状态
   */
  public boolean isAppBarVisible = true;

  public ImConversationRefreshViewProxy(BaseFragment fragment, int layoutId) {
    super(fragment, layoutId);
  }

  @Override
  public void findViews() {
    super.findViews();
    // setListener registers on this bar, so findViews must run first.
    mAppBarLayout = (AppBarLayout) findViewById(R.id.im_conversation_appbar_layout);
  }

  @Override
  public void setListener() {
    mAppBarLayout.addOnOffsetChangedListener(this::onAppBarOffsetChanged);
    mView.setOnRefreshListener(this::onRefresh);
  }

  /**
   * <pre> 顶部的Offset变化事件 </pre>
   */
  private void onAppBarOffsetChanged(AppBarLayout appBarLayout, final int verticalOffset) {
    // The bar counts as hidden only once it has scrolled its whole range. With a range of 200, an
    // offset of -200 hides it and -150 does not.
    if (Math.abs(verticalOffset) >= mAppBarLayout.getTotalScrollRange()) {
      isAppBarVisible = false;
    } else {
      isAppBarVisible = true;
    }

    // Refresh is allowed only while the bar is fully expanded at offset 0, and any collapse turns
    // it off.
    if (verticalOffset >= 0) {
      mPresenter.setRefreshEnabled(true);
    } else {
      mPresenter.setRefreshEnabled(false);
    }
  }

  /**
   * 刷新下拉事件
   */
  private void onRefresh() {
    mPresenter.reloadAll();
  }

  public final void setRefreshing(boolean isRefreshing) {
    mView.setRefreshing(isRefreshing);
  }
}

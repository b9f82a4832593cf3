/*
 * Drives the hot feed's vertical list. It sets up the layout manager, item spacing and adapter,
 * and watches scrolling so it can load more items. onScrolled stores the scroll direction on the
 * shared presenter. onScrollStateChanged reads that flag, so paging near the end is only tried
 * while moving toward later items. When the list stops, the item nearest the vertical centre is
 * computed and logged.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.viewproxy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;
import cn.elnenia.android.lib.utils.L;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.main.home.feed.base.decoration.SpaceItemDecoration;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.hot.cards.HotFeedAdapter;
import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.HotRecyclerPresenter;

public class HotRecyclerViewProxy extends
    ViewProxy<HotRecyclerPresenter, KwaiRecyclerView> {

  /**
   * RecyclerView 滑动监听。
   */
  private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      HotRecyclerPresenter presenter = mPresenter;
      if (presenter.isSlidingDown) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int preloadCount = 2;
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING
            || newState == RecyclerView.SCROLL_STATE_SETTLING
            || newState == RecyclerView.SCROLL_STATE_IDLE) {
          int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
          int itemCount = layoutManager.getItemCount();
          // 向下滑动接近底部时加载更多，并显示底部加载项
          if (lastVisiblePosition >= itemCount - 1 - (2 >= itemCount ? 0 : preloadCount)
              && presenter.mRefreshPresenter.loadMoreFeeds()) {
            // A one-element list marks the footer as present; dispatching the diff makes the
            // adapter show the bottom loading item.
            List footerList = new ArrayList<>();
            footerList.add(Boolean.TRUE);
            KwaiDiffUtil.Instance.newIns().calculateDiffFooterAndUpdate(presenter.mAdapter, footerList)
                .dispatchUpdatesToAdapter();
            FeedEventLogger.logPullUp(presenter.mTabId);
          }
        }
      }
      // Runs on every state change, whatever the direction flag holds.
      handleScrollStateIdle(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      HotRecyclerPresenter presenter = mPresenter;
      // A positive dy means the content moved toward later items; zero or negative dy clears the
      // flag.
      if (dy > 0) {
        presenter.isSlidingDown = true;
        return;
      }
      presenter.isSlidingDown = false;
    }
  };

  /**
   * 处理滚动停止状态。
   */
  private void handleScrollStateIdle(RecyclerView recyclerView, int newState) {
    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
      int middle = getMiddlePosition(recyclerView);
      L.i("onScrollStateIdle", "middle:" + middle);
    }
  }

  /**
   * 得到中间位置的feed position。
   */
  private int getMiddlePosition(RecyclerView recyclerView) {
    int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
    // Starts from the midpoint of the visible range, e.g. first 3 and last 8 give 3 + 5 / 2 = 5,
    // then checks positions 4 and 6; a neighbour whose centre lies nearer the list's vertical
    // middle than the centre of item 5 replaces mid. With a single visible item the first position
    // is returned as is.
    int mid = first;
    if (first != last) {
      mid = first + ((last - first) / 2);
      Map<Integer, Integer> map = new HashMap<Integer, Integer>();
      // The neighbour above is skipped at position 0, and neighbours without a laid-out view are
      // left out of the map.
      if (mid > 0) {
        int next = mid - 1;
        View nextView = recyclerView.getLayoutManager().findViewByPosition(next);
        if (nextView != null) {
          int center = (int) (nextView.getTop() + (nextView.getMeasuredHeight() / 2.0f));
          map.put(next, center);
        }
      }
      int next = mid + 1;
      int itemCount = recyclerView.getAdapter().getItemCount();
      if (next < itemCount) {
        View nextView = recyclerView.getLayoutManager().findViewByPosition(next);
        if (nextView != null) {
          int center = (int) (nextView.getTop() + (nextView.getMeasuredHeight() / 2.0f));
          map.put(next, center);
        }
      }
      int parentMeasuredHeight = recyclerView.getMeasuredHeight();
      // Stays 0 when the mid view is not found, so no neighbour distance can be smaller and mid is
      // kept.
      int closer = 0;
      View view = recyclerView.getLayoutManager().findViewByPosition(mid);
      if (view != null) {
        int center = (int) (view.getTop() + (view.getMeasuredHeight() / 2.0f));
        closer = Math.abs(center - (parentMeasuredHeight / 2));
      }
      for (int pos : map.keySet()) {
        int distance = Math.abs(map.get(pos) - (parentMeasuredHeight / 2));
        if (distance < closer) {
          mid = pos;
        }
      }
    }
    return mid;
  }

  /**
   * 线性布局器。
   */
  private LinearLayoutManager mLinearLayoutManager;

  /**
   * 适配器。
   */
  public HotFeedAdapter mHotRecycleAdapter;

  public HotRecyclerViewProxy(BaseFragment fragment, int resId) {
    super(fragment, resId);
  }

  @Override
  public void initObjects() {
    mLinearLayoutManager =
        new KwaiLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    ((KwaiLinearLayoutManager) mLinearLayoutManager).setScrollVectorSpeedRate(0.85f);
    mView.setFlingVectorSpeedRate(0.9f);
    // The adapter is built from mPresenter and its tab id, so the presenter must already be set
    // here.
    mHotRecycleAdapter = new HotFeedAdapter(getContext(), mPresenter, mPresenter.mTabId);
  }

  @Override
  public void setListener() {
    super.setListener();
    mView.addOnScrollListener(mOnScrollListener);
  }

  @Override
  public void initData() {
    // The 8dp gap is converted to pixels for the screen density, e.g. 24px at density 3.0.
    mView.setLayoutManager(mLinearLayoutManager);
    mView.addItemDecoration(
        new SpaceItemDecoration(getContext(), (int) TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f,
                getResources().getDisplayMetrics()))
    );
    mView.setShadowShouldBeShownWhenScrolling(true);

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mView.removeOnScrollListener(mOnScrollListener);
  }

  /**
   * Sets the adapter only when none is attached and returns true only then; later calls keep the
   * existing adapter and return false.
   */
  public final boolean attachAdapter() {
    if (mView.getAdapter() == null) {
      mView.setAdapter(mHotRecycleAdapter);
      return true;
    }
    return false;
  }

}

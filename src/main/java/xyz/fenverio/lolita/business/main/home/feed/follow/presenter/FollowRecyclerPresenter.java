/*
 * Coordinates the follow list for one tab, whose id comes from the Bundle key HOME_FEED_TAB_ID. It
 * tracks whether the page is selected and, while it is, times each visit. Each entry (selection,
 * resume, pager shown) stamps mEnterTabTimestamp, and each exit (unselection, pause, pager hidden)
 * logs the elapsed time and resets the stamp to 0, so a visit is logged once. onCreate registers
 * scroll-to-top, prefetch-done and pager-hidden listeners and starts an async cache check. The
 * class also offers translation, decoration-offset and shadow helpers for the list view.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.presenter;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import xyz.fenverio.lolita.business.main.home.feed.base.decoration.SpaceItemDecoration;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.follow.helper.FeedCacheHelper;
import xyz.fenverio.lolita.business.main.home.feed.follow.helper.FollowRecycledViewPoolHelper;
import xyz.fenverio.lolita.business.main.home.feed.follow.tracer.FollowTracerHelper;
import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowRecyclerViewProxy;

public class FollowRecyclerPresenter extends BasePresenter<FollowRecyclerViewProxy> {
  /**
   * Set only by onPageSelected and onPageUnselected. It gates the timing and tracing in onResume,
   * onPause and the pager-hidden listener.
   */
  protected boolean                  isPageSelected;
  public boolean                     isSlidingDown;
  public KwaiRecyclerAdapter         mAdapter;
  public FollowRefreshPresenter      mFollowRefreshPresenter;
  private FollowSwitchListTypePresenter mFollowSwitchListTypePresenter;
  private long                     mEnterTabTimestamp; // 用于记录关注页切换Tab消耗的时间

  /**
   * Stays -1 without a Bundle. With one, getInt returns 0 if the key is absent.
   */
  public int mTabID = -1;

  /**
   * Acts only while the page is selected. For example, a stamp at 10,000 ms and a hide at 25,000
   * ms logs 15,000 ms and resets the stamp. Showing the pager again stamps anew.
   */
  private IEventListener<Boolean> mHiddenChangedListener = new IEventListener<Boolean>() {
    @Override
    public boolean onEvent(String eventName, Boolean hidden) {
      if (isPageSelected) {
        if (hidden) { // 关注页切走
          if (mEnterTabTimestamp != 0) {
            FeedEventLogger.traceTabUseDuration(mTabID, SystemClock.elapsedRealtime() - mEnterTabTimestamp);
            mEnterTabTimestamp = 0;
          }
        } else { // 关注页切回
          mEnterTabTimestamp = SystemClock.elapsedRealtime();
        }
      }
      return false;
    }
  };

  private IEventListener mScrollToTopListener = (eventName, data) -> scrollToTop(eventName, data);
  private IEventListener mFetchMoreDoneListener = (eventName, data) -> resetFooter(eventName, data);

  public FollowRecyclerPresenter(FollowRecyclerViewProxy viewProxy,
                                 FollowRefreshPresenter followFragmentPresenter,
                                 Bundle bundle) {
    super(viewProxy);
    mFollowRefreshPresenter = followFragmentPresenter;
    // Its recommend mode decides both isShowingRecommend and hasFeedItems.
    mFollowSwitchListTypePresenter = new FollowSwitchListTypePresenter(this, bundle);

    if (bundle != null) {
      mTabID = bundle.getInt("HOME_FEED_TAB_ID");
    }
  }

  private boolean scrollToTop(String eventName, Object data) {
    // mView.mView is the list view; scrollToPosition jumps straight to the first item without
    // animating.
    mView.mView.getLayoutManager().scrollToPosition(0);
    return true;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_REQUEST_FEED_SCROLL_TO_TOP" + mTabID, mScrollToTopListener);
    EventPublish.register("EVENT_ON_PREFETCH_DONE" + mTabID, mFetchMoreDoneListener);
    EventPublish.register("EVENT_ON_FEED_PAGER_HIDDEN_CHANGED", mHiddenChangedListener);

    // Recommend views are pre-built only when the cached user list is non-empty and this tab's
    // cached feed list is null or empty; the two async reads run in that order.
    FeedCacheHelper.loadUserFeedsAsync(mTabID, this::onFeedListReceived);
  }

  private void onFeedListReceived(List feeds) {
    if (feeds == null || feeds.isEmpty()) {
      return;
    }
    FeedCacheHelper.loadFeedsAsync(mTabID, FollowRecyclerPresenter::checkEmptyFeedList);
  }

  private static void checkEmptyFeedList(List feeds) {
    if (feeds == null || feeds.isEmpty()) {
      FollowRecycledViewPoolHelper.preCacheRecommendView();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Restarts visit timing on resume. It traces with 3 only when hasFeedItems holds, while
    // onPause and onPageUnselected use 2.
    if (isPageSelected) {
      mEnterTabTimestamp = SystemClock.elapsedRealtime();
      if (hasFeedItems()) {
        FollowTracerHelper.traceRecommendShow(3);
      }
    }
  }

  /**
   * True while the recommend list, not the followed feed, is the one shown.
   */
  public final boolean isShowingRecommend() {
    return mFollowSwitchListTypePresenter.isRecommendMode();
  }

  /**
   * True only in recommend mode with at least one adapter item. In followed-feed mode it is false
   * whatever the adapter holds.
   */
  final boolean hasFeedItems() {
    return mFollowSwitchListTypePresenter.isRecommendMode()
        && (mAdapter != null && (mAdapter.getInnerItemDataList().size() > 0));
  }

  @Override
  public void onPause() {
    super.onPause();
    if (isPageSelected) {
      if (mEnterTabTimestamp != 0) {
        FeedEventLogger.traceTabUseDuration(mTabID, SystemClock.elapsedRealtime() - mEnterTabTimestamp);
        mEnterTabTimestamp = 0;
      }

      if (hasFeedItems()) {
        FollowTracerHelper.traceRecommendShow(2);
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_REQUEST_FEED_SCROLL_TO_TOP" + mTabID, mScrollToTopListener);
    EventPublish.unRegister("EVENT_ON_PREFETCH_DONE" + mTabID, mFetchMoreDoneListener);
    EventPublish.unRegister("EVENT_ON_FEED_PAGER_HIDDEN_CHANGED", mHiddenChangedListener);
  }

  /**
   * The flag is set before timing starts, so later pause, resume and hidden events are counted.
   * Selection traces both 1 and 3.
   */
  final void onPageSelected() {
    isPageSelected = true;

    mEnterTabTimestamp = SystemClock.elapsedRealtime();
    if (hasFeedItems()) {
      FollowTracerHelper.traceRecommendShow(1);
      FollowTracerHelper.traceRecommendShow(3);
    }
  }

  /**
   * Clears the flag and pauses the shared player, then logs any open visit without checking the
   * flag, since the stamp alone shows a visit is running.
   */
  final void onPageUnselected() {
    isPageSelected = false;
    PlayerManager.getInstance().pause(false);

    if (mEnterTabTimestamp != 0) {
      FeedEventLogger.traceTabUseDuration(mTabID, SystemClock.elapsedRealtime() - mEnterTabTimestamp);
      mEnterTabTimestamp = 0;
    }

    if (hasFeedItems()) {
      FollowTracerHelper.traceRecommendShow(2);
    }
  }

  public final boolean isPageSelected() {
    return isPageSelected;
  }

  /**
   * 列表上滑或下滑
   * @param distance   //translationY ，竖直方向的平移值(像素单位)
   * @param isTimeline //是否是动画
   */
  public final void translateList(int distance, boolean isTimeline) {
    // distance is an absolute translationY, not a delta. With isTimeline it animates there over
    // 1000 ms with deceleration; otherwise it jumps there at once.
    FollowRecyclerViewProxy recyclerView = mView;
    if (isTimeline) {
      recyclerView.mView.animate()
          .translationY(distance)
          .setDuration(TimeUnit.SECONDS.toMillis(1))
          .setInterpolator(new DecelerateInterpolator())
          .start();
    } else {
      recyclerView.mView.setTranslationY(distance);
    }
  }

  public final int getDecorationOffset() {
    FollowRecyclerViewProxy recyclerView = mView;
    // Returns 0 when the list has no decorations. Otherwise the first decoration is cast to
    // SpaceItemDecoration and its topOffset is returned.
    if (recyclerView.mView.getItemDecorationCount() == 0) {
      return 0;
    }

    SpaceItemDecoration spaceItemDecoration = (SpaceItemDecoration) recyclerView
        .mView.getItemDecorationAt(0);
    return spaceItemDecoration.topOffset;
  }

  public final void setShadowTranslateY(int translateY) {
    FollowRecyclerViewProxy recyclerView = mView;
    recyclerView.mView.getShadowToy().setTranslateY(translateY);
  }

  /**
   * 关闭 加载更多loading框
   * @param eventName
   * @param data
   */
  private boolean resetFooter(String eventName, Object data) {
    // Replaces the footer data with a single false entry and diffs it into the adapter. Nothing
    // happens while mAdapter is unset.
    if (mAdapter != null) {
      List<Boolean> footers = new ArrayList<>();
      footers.add(false);
      KwaiDiffUtil.Instance.newIns().calculateDiffFooterAndUpdate(mAdapter, footers).dispatchUpdatesToAdapter();
    }
    return false;
  }
}

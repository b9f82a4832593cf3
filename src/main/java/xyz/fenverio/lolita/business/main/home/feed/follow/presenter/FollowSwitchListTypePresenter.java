/*
 * Chooses which adapter, and which pair of list and click presenters, drive the follow recycler
 * view: a list of feed videos or a list of recommended users. It listens for the tab-suffixed
 * list-type event. A FEED value swaps in the feed set, and any other value, including null, swaps
 * in the recommend set. On each real switch the outgoing presenters lose their adapter, a new
 * adapter is built, and it is handed to both the parent recycler presenter and the view. Receiving
 * the current type again does nothing.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.presenter;

import android.content.Context;
import android.os.Bundle;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;

import xyz.fenverio.lolita.business.main.home.feed.follow.feed.adapter.FollowFeedAdapter;
import xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter.FollowFeedRecyclerClickPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter.FollowFeedRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.recommend.adapters.FollowRecommendRecycleAdapter;
import xyz.fenverio.lolita.business.main.home.feed.follow.recommend.presenter.FollowRecommendRecyclerClickPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.recommend.presenter.FollowRecommendRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.tracer.FollowTracerHelper;
import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowRecyclerViewProxy;

/**
 * 切换关注列表视图类型Presenter
 */
public class FollowSwitchListTypePresenter extends BasePresenter<FollowRecyclerViewProxy> {


  /**
   * Value carried by the list-type event. Only FEED is tested, so any other value means the
   * recommend list.
   */
  public enum ListType {
    FEED, // 关注列表的视频信息列表
    RECOMMEND // 关注列表的推荐达人列表
  }

  /**
   * Parent presenter. It is passed to every child presenter and receives the active adapter in
   * bindAdapter.
   */
  private FollowRecyclerPresenter mFollowRecyclerPresenter;

  private FollowFeedAdapter mFeedRecycleAdapter;
  private FollowRecommendRecycleAdapter mRecommendRecycleAdapter;
  private KwaiRecyclerAdapter mRecycleAdapter;

  private FollowFeedRecyclerPresenter mFeedRecyclerPresenter;
  private FollowFeedRecyclerClickPresenter mFeedRecyclerClickPresenter;
  private FollowRecommendRecyclerPresenter mRecommendRecyclerPresenter;
  private FollowRecommendRecyclerClickPresenter mRecommendRecyclerClickPresenter;
  /**
   * mRecyclerPresenter, mClickPresenter and mRecycleAdapter hold the active mode and are
   * reassigned together. They stay null until the first switch in onCreate.
   */
  private BaseFollowRecyclerPresenter mRecyclerPresenter;
  private BaseFollowRecyclerClickPresenter mClickPresenter;
  private int mTabID = -1;

  /**
   * All four child presenters are built here with the tab ID, which stays -1 when no bundle is
   * given. Switching only moves adapters between them.
   */
  public FollowSwitchListTypePresenter(FollowRecyclerPresenter presenter, Bundle bundles) {
    super(presenter);
    mFollowRecyclerPresenter = presenter;

    if (bundles != null) {
      mTabID = bundles.getInt("HOME_FEED_TAB_ID");
    }

    mFeedRecyclerPresenter = new FollowFeedRecyclerPresenter(mFollowRecyclerPresenter,mTabID);
    mFeedRecyclerClickPresenter = new FollowFeedRecyclerClickPresenter(mFollowRecyclerPresenter,mTabID);

    mRecommendRecyclerPresenter = new FollowRecommendRecyclerPresenter(mFollowRecyclerPresenter,mTabID);
    mRecommendRecyclerClickPresenter = new FollowRecommendRecyclerClickPresenter(mFollowRecyclerPresenter,mTabID);
  }

  /**
   * True only when all three active slots hold the recommend types. Right after construction they
   * are all null, so it returns false.
   */
  final boolean isRecommendMode() {
    boolean isRecommendMode = mRecyclerPresenter instanceof FollowRecommendRecyclerPresenter;
    isRecommendMode &= mClickPresenter instanceof FollowRecommendRecyclerClickPresenter;
    isRecommendMode &= mRecycleAdapter instanceof FollowRecommendRecycleAdapter;
    return isRecommendMode;
  }

  private boolean onSwitchListTypeEvent(String action, Object data) {
    switchListType(data);
    return false;
  }

  private void switchListType(Object data) {
    L.i("FollowSwitchListType", "switch_list_type, feed mode :" + data
        + ", " + mTabID);

    // An identity check is enough because enum constants are singletons.
    if (data == ListType.FEED) {
      // The recommend-show trace is sent whenever the parent already has feed items, before
      // checking whether a switch is needed.
      if (mFollowRecyclerPresenter.hasFeedItems()) {
        FollowTracerHelper.traceRecommendShow(2);
      }

      boolean isFeedMode = mRecyclerPresenter instanceof FollowFeedRecyclerPresenter;
      isFeedMode &= mClickPresenter instanceof FollowFeedRecyclerClickPresenter;
      isFeedMode &= mRecycleAdapter instanceof FollowFeedAdapter;
      if (isFeedMode) {
        L.d("FollowSwitchListType", "changeToFollowFeed : isFeedMode");
        return;
      }

      // Detaching the recommend presenters' adapter leaves only the feed pair attached.
      mRecommendRecyclerClickPresenter.mAdapter = null;
      mRecommendRecyclerPresenter.mAdapter = null;

      Context context = getContext();
      L.i("FollowSwitchListType", "changeToFollowFeed, " + context);
      // Without a context no adapter is built, so the previous feed adapter, which may be null, is
      // bound.
      if (context != null) {
        mFeedRecycleAdapter = new FollowFeedAdapter(context,mFeedRecyclerClickPresenter,mTabID);
        mFeedRecyclerClickPresenter.setAdapter(mFeedRecycleAdapter);
        mFeedRecyclerPresenter.mAdapter = mFeedRecycleAdapter;
      }
      mRecycleAdapter = mFeedRecycleAdapter;
      mRecyclerPresenter = mFeedRecyclerPresenter;
      mClickPresenter = mFeedRecyclerClickPresenter;

      bindAdapter();
    } else {

      boolean isRecommendMode = isRecommendMode();
      if (isRecommendMode) {
        L.d("FollowSwitchListType", "changeToFollowRecommend : isRecommendMode");
        return;
      }

      // The feed presenters lose their adapter before the recommend adapter is created.
      mFeedRecyclerClickPresenter.setAdapter(null);
      mFeedRecyclerPresenter.mAdapter = null;

      Context context = getContext();
      L.i("FollowSwitchListType", "changeToFollowRecommend, " + context);
      // Without a context the previous recommend adapter, which may be null, is bound.
      if (context != null) {
        mRecommendRecycleAdapter = new FollowRecommendRecycleAdapter(context,mRecommendRecyclerClickPresenter,mTabID);
        mRecommendRecyclerClickPresenter.mAdapter = mRecommendRecycleAdapter;
        mRecommendRecyclerPresenter.mAdapter = mRecommendRecycleAdapter;
      }
      mRecycleAdapter = mRecommendRecycleAdapter;
      mRecyclerPresenter = mRecommendRecyclerPresenter;
      mClickPresenter = mRecommendRecyclerClickPresenter;

      bindAdapter();
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // null is not FEED, so the page starts in recommend mode before any list-type event arrives.
    switchListType(null);

    EventPublish.register("EVENT_SWITCH_FOLLOW_LIST_TYPE" + mTabID, mSwitchListTypeListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    EventPublish.unRegister("EVENT_SWITCH_FOLLOW_LIST_TYPE" + mTabID, mSwitchListTypeListener);
  }

  protected IEventListener<Object> mSwitchListTypeListener = (name, data) -> onSwitchListTypeEvent(name, data);

  /**
   * The parent presenter and the view receive the same adapter instance, so they stay in step.
   */
  private void bindAdapter() {
    mFollowRecyclerPresenter.mAdapter = mRecycleAdapter;
    mView.setRecyclerAdapter(mRecycleAdapter);
  }
}

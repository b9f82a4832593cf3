/*
 * Keeps one feed tab's recycler list in step with app-wide events and with results from screens it
 * opened. In onCreate it takes the adapter from the view proxy, shares it with the click presenter
 * and registers listeners, most keyed by the tab id so each tab only hears its own events;
 * onDestroy removes the same set. The listeners move feed lists between MemoryStorage and the
 * adapter and apply diffs. On appends, deletions and returned results they also rewrite the list
 * stored under CACHE_REFRESH_FEED_DATA_LIST plus the tab id. Resume, pause and hidden-change
 * events time how long a selected tab stays visible, and the recycler's hierarchy state is saved
 * and restored per tab id.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.google.gson.Gson;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.hot.cards.HotFeedAdapter;
import xyz.fenverio.lolita.business.main.home.feed.hot.viewproxy.HotRecyclerViewProxy;
import xyz.fenverio.lolita.config.RestrictFlags.LoginRestrict;

public class HotRecyclerPresenter extends BasePresenter<HotRecyclerViewProxy> {

  public HotRecyclerClickPresenter mHotRecyclerClickPresenter;
  public HotFeedAdapter mAdapter;
  public HotRefreshPresenter mRefreshPresenter;
  public boolean isSlidingDown; //向下滑动还是向上滑动.
  boolean isPageSelected;
  /**
   * Zero means no visit is being timed, so a later pause or hide does not log the same interval
   * twice.
   */
  long mEnterTabTimestamp;  //进入页面的时间, 统计用
  private Bundle mBundle;
  private int mTabPosition = -1; //viewPage中的index
  public int mTabId = -1; //标签id

  /**
   * With a null bundle, both the position and the tab id stay -1. The click presenter gets the tab
   * id now, but it only receives the adapter later, in onCreate.
   */
  public HotRecyclerPresenter(HotRecyclerViewProxy proxy, Bundle bundle) {
    super(proxy);
    mBundle = bundle;
    if (mBundle != null) {
      mTabPosition = mBundle.getInt("HOME_FEED_FRAGMENT_INDEX");
      mTabId = mBundle.getInt("HOME_FEED_TAB_ID");
    }
    mHotRecyclerClickPresenter = new HotRecyclerClickPresenter(this, mTabId);
  }

  /**
   * 数据加载到 adapter 完成
   */
  private IEventListener mFeedLoadDoneListener =
      (key, data) -> {
        // One listener serves both cache keys. For a refresh, data is either null or the
        // MemoryStorage key of the list to show.
        if (key.equals("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId)) {
          // With no list to show, the adapter is still attached. A network error is raised only if
          // nothing is already displayed, so rows that are already on screen stay put.
          if (data == null) { // 空数据
            mView.attachAdapter();
            // 没有数据时发送错误
            if (mAdapter.getInnerItemDataList().isEmpty()) {
              EventPublish.publish("EVENT_ON_FEED_NETWORK_ERROR" + mTabId);
            }
            return true;
          }
          //加载缓存信息
          List<Feed> datas =
              (List<Feed>) MemoryStorage.getInstance().get(String.valueOf(data));
          mAdapter.setInnerItemDataList(datas);
          // When attachAdapter returns false, the new list is pushed to the adapter explicitly.
          if (!mView.attachAdapter()) {
            mAdapter.notifyDataSetChanged();
          }
        } else if (key.equals("EVENT_REQUEST_FEED_LOADMORE_DATA_TO_ADAPTER_FROM_CACHE" + mTabId)) {
          // For load-more, data is the storage key of the next page. A missing or empty page is
          // ignored.
          List<Feed> datas =
              (List<Feed>) MemoryStorage.getInstance().get(String.valueOf(data));
          if (datas == null || datas.isEmpty()) {
            return true;
          }
          // The page is appended to the adapter's rows, and the combined list is stored as the
          // tab's full list. For example, 20 shown plus 10 fetched gives 30 stored and diffed in.
          List<Feed> newData = mAdapter.getInnerItemDataListBeNewone();
          newData.addAll(datas);
          MemoryStorage.getInstance()
              .put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId, newData);
          KwaiDiffUtil.Instance.newIns()
              .calculateDiffInnerItemAndUpdate(mAdapter, newData)
              .dispatchUpdatesToAdapter();
        }
        return true;
      };

  private IEventListener<Boolean> mHiddenChangedListener = new IEventListener<Boolean>() {
    @Override public boolean onEvent(String s, Boolean isHidden) {
      // Timing only runs for the selected tab. Hiding logs the time elapsed since the start stamp
      // and then clears it. For example, a start at 10,000 ms and a hide at 25,000 ms logs 15,000.
      if (isPageSelected) {
        if (isHidden) {
          if (mEnterTabTimestamp != 0) {
            FeedEventLogger.traceTabUseDuration(mTabId, SystemClock.elapsedRealtime() - mEnterTabTimestamp);
            mEnterTabTimestamp = 0;
          }
        } else {
          mEnterTabTimestamp = SystemClock.elapsedRealtime();
        }
      }
      return false;
    }
  };

  /**
   * 回到顶部的处理
   */
  private IEventListener mScrollToTopListener =
      (key, data) -> handleScrollToTop(key, data);

  /**
   * Jumps the list straight to row 0 without animation; the key and payload are ignored.
   */
  private boolean handleScrollToTop(String key, Object data) {
    int topPosition = 0;
    mView.mView.getLayoutManager().scrollToPosition(topPosition);
    return true;
  }

  private IEventListener mLogoutSuccess = (key, data) -> onLogoutSuccess(key, data);

  private boolean onLogoutSuccess(String k, Object d) {

    // Users in this experiment group keep their like state, so the listener does nothing for both
    // login and logout.
    if (KwaiAB.read(LoginRestrict.removeLoginRestrictForLike.first).isGroup(LoginRestrict.removeLoginRestrictForLike.second)) {
      // AB组实验
      return false;
    }

    // The listener is also registered for login, but only the logout key clears isLiked on every
    // feed and rebinds all rows.
    if (k.equals("EVENT_ON_LOGOUT_SUCCESS")) {
      List<Feed> list = mAdapter.getInnerItemDataListBeNewone();
      for (Feed feed : list) {
        feed.getPhoto().isLiked = false;
      }
      mAdapter.setInnerItemDataList(list);
      mAdapter.notifyDataSetChanged();
    }
    return false;
  }

  private IEventListener mRefreshDoneListener =
      (key, data) -> onRefreshDone(key, data);

  private boolean onRefreshDone(String k, Object v) {
    // After a refresh finishes, the next page is requested at once, but only while a network is
    // connected.
    if (NetworkUtil.isNetworkConnected(getContext())) {
      mRefreshPresenter.loadMoreFeeds();
    }
    return false;
  }

  //加载完成刷新adapter
  private IEventListener mFetchMoreDoneListener = (key, data) -> onFetchMoreDone(key, data);

  /**
   * Replaces the footer data with a single false entry through a diff, so only the footer row is
   * updated.
   */
  private boolean onFetchMoreDone(String k, Object v) {
    List<Boolean> isFetchMoneUpdateList = new ArrayList<>();
    isFetchMoneUpdateList.add(false);
    KwaiDiffUtil.Instance.newIns()
        .calculateDiffFooterAndUpdate(mAdapter, isFetchMoneUpdateList)
        .dispatchUpdatesToAdapter();
    return false;
  }

  private IEventListener mDeleteUploadFeedListener = (s, o) -> onDeleteUploadFeed(s, o);

  /**
   * The payload must be a Feed. Removal matches by equals, and when nothing matches, neither the
   * adapter nor the cache changes.
   */
  private boolean onDeleteUploadFeed(String s, Object o) {
    Feed feedData = (Feed) o;
    //类型转换
    List<Feed> newData = mAdapter.getInnerItemDataListBeNewone();
    if (newData.contains(feedData)) {
      newData.remove(feedData);
      KwaiDiffUtil.Instance.newIns()
          .calculateDiffInnerItemAndUpdate(mAdapter, newData)
          .dispatchUpdatesToAdapter();

      MemoryStorage.getInstance()
          .put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId, newData);
    }
    return false;
  }

  @Override public void onCreate() {
    // The adapter has to be assigned before the listeners are registered, because every listener
    // reads mAdapter.
    mAdapter = mView.mHotRecycleAdapter;
    mHotRecyclerClickPresenter.mAdapter = this.mAdapter;

    // Keys ending in the tab id reach only this tab. Login, logout, pager-hidden and upload-delete
    // events are shared by all tabs.
    EventPublish.register("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId, mFeedLoadDoneListener);
    EventPublish.register("EVENT_REQUEST_FEED_LOADMORE_DATA_TO_ADAPTER_FROM_CACHE" + mTabId, mFeedLoadDoneListener);
    EventPublish.register("EVENT_REQUEST_FEED_SCROLL_TO_TOP" + mTabId, mScrollToTopListener);

    EventPublish.register("EVENT_ON_LOGIN_SUCCESS", mLogoutSuccess);
    EventPublish.register("EVENT_ON_LOGOUT_SUCCESS", mLogoutSuccess);
    EventPublish.register("EVENT_ON_FEED_REFRESH_DONE" + mTabId, mRefreshDoneListener);
    EventPublish.register("EVENT_ON_PREFETCH_DONE" + mTabId, mFetchMoreDoneListener);
    EventPublish.register("EVENT_ON_FEED_PAGER_HIDDEN_CHANGED", mHiddenChangedListener);
    EventPublish.register("EVENT_DELETE_UPLOAD_FEED", mDeleteUploadFeedListener);

    super.onCreate();
  }

  @Override public void onResume() {
    super.onResume();

    // Starts timing on resume only if this tab is the selected page.
    if (isPageSelected) {
      mEnterTabTimestamp = SystemClock.elapsedRealtime();
    }
  }

  @Override public void onPause() {
    super.onPause();

    // Logs the open interval and clears the stamp, so a hide event that follows does not log it
    // again.
    if (isPageSelected && mEnterTabTimestamp != 0) {
      FeedEventLogger.traceTabUseDuration(mTabId, SystemClock.elapsedRealtime() - mEnterTabTimestamp);
      mEnterTabTimestamp = 0;
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId,
        mFeedLoadDoneListener);
    EventPublish.unRegister("EVENT_REQUEST_FEED_LOADMORE_DATA_TO_ADAPTER_FROM_CACHE" + mTabId,
        mFeedLoadDoneListener);
    EventPublish.unRegister("EVENT_REQUEST_FEED_SCROLL_TO_TOP" + mTabId,
        mScrollToTopListener);

    EventPublish.unRegister("EVENT_ON_LOGIN_SUCCESS", mLogoutSuccess);
    EventPublish.unRegister("EVENT_ON_LOGOUT_SUCCESS", mLogoutSuccess);
    EventPublish.unRegister("EVENT_ON_FEED_REFRESH_DONE" + mTabId, mRefreshDoneListener);
    EventPublish.unRegister("EVENT_ON_PREFETCH_DONE" + mTabId, mFetchMoreDoneListener);
    EventPublish.unRegister("EVENT_ON_FEED_PAGER_HIDDEN_CHANGED", mHiddenChangedListener);
    EventPublish.unRegister("EVENT_DELETE_UPLOAD_FEED", mDeleteUploadFeedListener);
  }

  @Override public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    HotRecyclerViewProxy viewProxy = mView;
    SparseArray<Parcelable> container = new SparseArray<>();
    ((KwaiRecyclerView) viewProxy.mView).saveHierarchyState(container);
    // The key includes the tab id, so tabs sharing one Bundle keep separate scroll states.
    savedInstanceState.putSparseParcelableArray(
        "hot_recycler_view_" + ((HotRecyclerPresenter) viewProxy.mPresenter).mTabId, container);
  }

  @Override public void onRestoreSaveInstanceState(Bundle savedInstanceState) {
    super.onRestoreSaveInstanceState(savedInstanceState);

    HotRecyclerViewProxy viewProxy = mView;
    SparseArray<Parcelable> container = savedInstanceState.getSparseParcelableArray(
        "hot_recycler_view_" + ((HotRecyclerPresenter) viewProxy.mPresenter).mTabId);
    // Restoring is skipped when no state was saved under this tab's key.
    if (container != null) {
      ((KwaiRecyclerView) viewProxy.mView).restoreHierarchyState(container);
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Codes 1000 and 1010 carry a changed or deleted feed plus its list index. Code 1001 carries a
    // replacement feed for a cached position.
    if ((requestCode == 1000 || requestCode == 1010)
        && resultCode == Activity.RESULT_OK) {
      if (data != null) {
        try {
          String feedStr = data.getStringExtra("RESULT_EXTRA_KEY_FEED");
          Feed item = new Gson().fromJson(feedStr, Feed.class);
          int position = data.getIntExtra("RESULT_EXTRA_KEY_FEED_INDEX", -1);
          if (position == -1) {
            return;
          }

          // A missing tab id reads as 0, and results for another tab are ignored.
          int tabId = data.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0);
          if (tabId != mTabId) {
            return;
          }
          //删除数据后特别处理
          if (data.getBooleanExtra("RESULT_EXTRA_KEY_DELETE_FLAG", false)) {
            // Before a deleted video feed leaves the list, its player is released.
            if (item.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
              PlayerManager.getInstance().releasePlayer();
            }
            /**
             * 来自缓存的adapter的数据
             */
            List<Feed> innerItemDataList = (List<Feed>) MemoryStorage
                .getInstance()
                .get(
                    "CACHE_REFRESH_FEED_DATA_LIST" + mTabId);
            if (innerItemDataList != null) {
              // Removes by equals from the stored list itself, then writes that list back and
              // diffs the adapter against it.
              innerItemDataList.remove(item);
              MemoryStorage.getInstance()
                  .put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId,
                      innerItemDataList);
              KwaiDiffUtil.Instance.newIns()
                  .calculateDiffInnerItemAndUpdate(mAdapter, innerItemDataList)
                  .dispatchUpdatesToAdapter();
            }
            return;
          }

          // For a video, the card still on screen at the returned position gets the player surface
          // bound back to its video view.
          if (item.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            //视频绑定surface
            View view =
                mView.getAndroidView().getLayoutManager().findViewByPosition(position);
            if (view != null) {
              KwaiPlayerView videoView =
                  view.findViewById(R.id.feed_item_video_view);
              if (videoView != null) {
                PlayerManager.getInstance().bindSurface(videoView, true);
              }
            }
          }
          /**
           * 来自缓存的adapter的数据
           */
          List<Feed> allFeedList =
              new ArrayList<>((Collection<? extends Feed>) MemoryStorage.getInstance()
                  .get("CACHE_REFRESH_FEED_DATA_LIST" + mTabId));
          // The copy is shallow, so updateData is the same Feed object as in the stored list. If
          // nothing is stored under the key, the copy constructor throws and the catch below
          // prints it.
          int index = allFeedList.indexOf(item);
          if (index != -1) {
            Feed updateData = allFeedList.get(index);
            if (updateData != null) {
              updateData.setCount(item.getCount());
              updateData.setComments(item.getComments());
            }

            MemoryStorage.getInstance()
                .put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId, allFeedList);
            // The notified row is offset by the header count. For example, with 2 headers, cached
            // index 3 becomes adapter row 5.
            KwaiDiffUtil.Instance.newIns()
                .calculateDiffInnerItemAndUpdate(mAdapter, allFeedList)
                .dispatchUpdatesToAdapter();
            // the entry was changed in place, so the diff sees no change: its card is bound again
            mAdapter.notifyItemChanged(mAdapter.getHeaderDataList().size() + index);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else if (requestCode == 1001
        && resultCode == Activity.RESULT_OK) {
      if (data != null) {
        try {
          String feedStr = data.getStringExtra("RESULT_EXTRA_KEY_FEED");
          Feed item = new Gson().fromJson(feedStr, Feed.class);
          int position = data.getIntExtra("RESULT_EXTRA_KEY_POSITION", -1);
          if (position == -1) {
            return;
          }

          int tabId = data.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0);
          if (tabId != mTabId) {
            return;
          }

          /**
           * 来自缓存的adapter的数据
           */
          List<Feed> allFeedList =
              new ArrayList<>((Collection<? extends Feed>) MemoryStorage.getInstance()
                  .get("CACHE_REFRESH_FEED_DATA_LIST" + mTabId));
          // The position indexes the stored list directly, with no header offset. An out-of-range
          // position throws and is printed by the catch below.
          allFeedList.remove(position);
          // Removing and then adding at the same index swaps in the returned feed without shifting
          // any other entry.
          allFeedList.add(position, item);
          MemoryStorage.getInstance()
              .put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId, allFeedList);
          KwaiDiffUtil.Instance.newIns()
              .calculateDiffInnerItemAndUpdate(mAdapter, allFeedList)
              .dispatchUpdatesToAdapter();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}

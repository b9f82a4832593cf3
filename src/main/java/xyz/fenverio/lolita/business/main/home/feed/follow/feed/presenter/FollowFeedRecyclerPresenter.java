/*
 * Keeps one tab's followed-feed list in step with events and with results returned from other
 * screens. Listeners for event names ending in the tab id handle two cases: a refresh-from-cache
 * event starts an async cache read whose result replaces the list through applyFeedList, and a
 * load-more event appends the delivered items. A global delete-upload event and onActivityResult
 * remove or patch single feeds. After each list change the new list is diffed into the adapter and
 * written back with FeedCacheHelper.saveFeeds, so the cache matches what is shown. The base
 * onDestroy nulls mAdapter, and each handler checks that first.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;

import com.google.gson.Gson;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.follow.helper.FeedCacheHelper;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.BaseFollowRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowRecyclerPresenter;

public class FollowFeedRecyclerPresenter extends
    BaseFollowRecyclerPresenter<Feed> {

  /**
   * Held in a field so that register and unRegister get the same instance. One listener serves two
   * event names, and onFeedLoadDone tells them apart by name.
   */
  private IEventListener mFeedLoadDoneListener = (eventName, data) -> onFeedLoadDone(eventName,
      data);
  private IEventListener mDeleteUploadFeedListener = (eventName, data) -> onDeleteUploadFeed(
      eventName, data);

  public FollowFeedRecyclerPresenter(FollowRecyclerPresenter parent, int tabId) {
    super(parent, tabId);
  }

  /**
   * 有缓存的加载完成
   * @param eventName
   * @param data
   * @return
   */
  private boolean onFeedLoadDone(String eventName, Object data) {
    // mAdapter is null before it is set and again after the base onDestroy, so events in either
    // window are ignored.
    if (mAdapter == null) {
      return true;
    }

    if (eventName.equals("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId)) {
      // A null refresh payload means there is nothing to read from cache. In that case the adapter
      // is ensured, and a network-error event for this tab is published only if the list is still
      // empty. Any non-null payload only triggers the async read; its value is not used.
      if (data == null) {
        mView.ensureAdapter();
        if (mAdapter.getInnerItemDataList().isEmpty()) {
          EventPublish.publish("EVENT_ON_FEED_NETWORK_ERROR" + mTabId);
        }
        return true;
      }
      // 异步读取缓存后再填充列表
      FeedCacheHelper.loadFeedsAsync(mTabId, this::applyFeedList);
    } else if (eventName.equals("EVENT_REQUEST_FEED_LOAD_MORE_DATA_TO_ADAPTER" + mTabId)) {
      // A payload that is not a List, or an empty list, is dropped before the adapter or the cache
      // is touched.
      if (!(data instanceof List)) {
        return true;
      }
      List<Feed> items = (List<Feed>) data;
      if (items.isEmpty()) {
        return true;
      }

      // New items go after the current ones. For example, 20 shown plus 10 delivered gives 30,
      // which are diffed into the adapter and saved as this tab's cache.
      List<Feed> consolidated = mAdapter.getInnerItemDataListBeNewone();
      consolidated.addAll(items);
      KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, consolidated).dispatchUpdatesToAdapter();
      FeedCacheHelper.saveFeeds(mTabId, consolidated);
    }
    return true;
  }

  /**
   * Runs as the async cache callback. If the presenter was torn down or the page is not selected,
   * it returns early and a late or background result leaves the list as it was.
   */
  private void applyFeedList(List<Feed> items) {
    if (mAdapter == null) {
      return;
    }
    if (!mFollowRecyclerPresenter.isPageSelected()) {
      return;
    }
    // These two events are the ones FollowNoDataPresenter turns into showing or hiding its
    // placeholder.
    if (items == null || items.isEmpty()) {
      EventPublish.publish("EVENT_FOLLOW_FEED_NO_DATA_VISIBLE");
    } else {
      EventPublish.publish("EVENT_FOLLOW_FEED_NO_DATA_GONE");
    }

    mAdapter.setInnerItemDataList(items);
    // notifyDataSetChanged is called only when ensureAdapter returns false; when it returns true,
    // no notify is issued here.
    if (!mView.ensureAdapter()) {
      mAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Treats the payload as the Feed to remove and matches it through Feed equality. Adapter and
   * cache change only if the feed is present. Returns false, unlike the other handlers.
   */
  private boolean onDeleteUploadFeed(String eventName, Object data) {
    Feed deletedFeed = (Feed) data;
    if (mAdapter != null) {
      List<Feed> items = mAdapter.getInnerItemDataListBeNewone();
      if (items.contains(deletedFeed)) {
        items.remove(deletedFeed);
        KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, items).dispatchUpdatesToAdapter();
        FeedCacheHelper.saveFeeds(mTabId, items);
        // When the last feed is removed, a refresh is requested for this tab instead of leaving an
        // empty list.
        if (items.isEmpty()) {
          EventPublish.publish("EVENT_REQUEST_FEED_REFRESH" + mTabId);
        } else {
          EventPublish.publish("EVENT_FOLLOW_FEED_NO_DATA_GONE");
        }
      }
    }
    return false;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Tab-specific names keep presenters of different tabs from receiving each other's events; the
    // delete event is shared by all tabs.
    EventPublish.register("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE"
        + mTabId, mFeedLoadDoneListener);
    EventPublish.register("EVENT_REQUEST_FEED_LOAD_MORE_DATA_TO_ADAPTER"
        + mTabId, mFeedLoadDoneListener);
    EventPublish.register("EVENT_DELETE_UPLOAD_FEED",
        mDeleteUploadFeedListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE"
        + mTabId, mFeedLoadDoneListener);
    EventPublish.unRegister("EVENT_REQUEST_FEED_LOAD_MORE_DATA_TO_ADAPTER"
        + mTabId, mFeedLoadDoneListener);
    EventPublish.unRegister("EVENT_DELETE_UPLOAD_FEED",
        mDeleteUploadFeedListener);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (mAdapter == null) {
      return;
    }

    // Request codes 1000 and 1010 share this path. The intent carries the feed as JSON plus its
    // index and tab id. A result with no index, or for another tab (tab id defaults to 0), is
    // ignored.
    if ((requestCode == 1000 || requestCode == 1010)
        && resultCode == Activity.RESULT_OK) {
      if (data != null) {
        try {
          String pathFeed = data.getStringExtra("RESULT_EXTRA_KEY_FEED");
          Feed feedDetail = new Gson().fromJson(pathFeed, Feed.class);

          int feedIndex = data.getIntExtra("RESULT_EXTRA_KEY_FEED_INDEX", -1);
          if (feedIndex == -1) {
            return;
          }
          int tabId = data.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0);
          if (tabId != mTabId) {
            return;
          }

          boolean deleteVideo = data
              .getBooleanExtra("RESULT_EXTRA_KEY_DELETE_FLAG", false);

          // On the delete flag, a video feed first releases the shared player. The feed is then
          // removed by equality, diffed and saved, and the method returns before the rebind below.
          if (deleteVideo) {
            if (feedDetail.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
              PlayerManager.getInstance().releasePlayer();
            }
            List<Feed> feedCardInfos = mAdapter.getInnerItemDataListBeNewone();
            if (feedCardInfos != null) {
              feedCardInfos.remove(feedDetail);

              KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, feedCardInfos).dispatchUpdatesToAdapter();
              FeedCacheHelper.saveFeeds(mTabId, feedCardInfos);
            }
            return;
          }

          // For a video feed that was kept, the item view at feedIndex is looked up.
          // findViewByPosition gives null for positions not laid out, so the player surface is
          // rebound only if the item is on screen and has the video view.
          if (feedDetail.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            View view = mView.getAndroidView().getLayoutManager().findViewByPosition(feedIndex);
            if (view != null) {
              KwaiPlayerView playerView = view
                  .findViewById(R.id.feed_follow_item_video_view);
              if (playerView != null) {
                PlayerManager.getInstance().bindSurface(playerView, true);
              }
            }
          }

          List<Feed> feedCardInfos = mAdapter.getInnerItemDataListBeNewone();
          // indexOf relies on Feed equality. A returned feed that matches no entry leaves both
          // adapter and cache unchanged.
          int index = feedCardInfos.indexOf(feedDetail);
          if (index != -1) {
            Feed src = feedCardInfos.get(index);
            if (src != null) {
              // 只更新计数和评论，其他不要变更
              src.setCount(feedDetail.getCount());
              src.setComments(feedDetail.getComments());
            }

            KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, feedCardInfos).dispatchUpdatesToAdapter();
            FeedCacheHelper.saveFeeds(mTabId, feedCardInfos);
          }
        } catch (Exception e) {
          // Any exception from parsing or updating the list ends up here. It is printed, and no
          // later step of this result runs.
          e.printStackTrace();
        }
      }
    } else if (requestCode == 1001
        && resultCode == Activity.RESULT_OK) {
      // For request code 1001 the returned feed replaces the entry at RESULT_EXTRA_KEY_POSITION
      // outright. For example, the entry at 3 is removed and the parsed feed is inserted at 3, so
      // the length stays the same. This branch matches by position, not by equality.
      if (data != null) {
        try {
          String pathFeed = data.getStringExtra("RESULT_EXTRA_KEY_FEED");
          Feed feedDetail = new Gson().fromJson(pathFeed, Feed.class);

          int feedIndex = data.getIntExtra("RESULT_EXTRA_KEY_POSITION", -1);
          if (feedIndex == -1) {
            return;
          }
          int tabId = data.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0);
          if (tabId != mTabId) {
            return;
          }

          List<Feed> feedCardInfos = mAdapter.getInnerItemDataListBeNewone();
          // A position outside the list throws IndexOutOfBoundsException, which the catch prints
          // before any diff or save.
          feedCardInfos.remove(feedIndex);
          feedCardInfos.add(feedIndex, feedDetail);

          KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, feedCardInfos).dispatchUpdatesToAdapter();
          FeedCacheHelper.saveFeeds(mTabId, feedCardInfos);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}

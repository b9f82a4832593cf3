/*
 * Keeps the follow tab's recommended-user list in step with bus events, login, and results from
 * screens opened off its rows. onCreate registers one listener for this tab's cache-refresh and
 * load-more events and one for login success, and onDestroy unregisters the same keys. A cache
 * refresh loads feeds asynchronously into onFeedsLoaded, load-more appends rows, login drops the
 * current user's rows, and onActivityResult patches one row's follow state and feed stats.
 * onFeedsLoaded replaces the list outright. Every other path writes its updated list through a
 * KwaiDiffUtil diff and saves it with FeedCacheHelper, though the login path saves only when a row
 * was removed.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.recommend.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.event.UnConsumedEventListener;

import com.google.gson.Gson;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.User;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.UserFeed;
import xyz.fenverio.lolita.business.main.home.feed.follow.helper.FeedCacheHelper;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.BaseFollowRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.tracer.FollowTracerHelper;

public class FollowRecommendRecyclerPresenter extends
        BaseFollowRecyclerPresenter<UserFeed> {

  /**
   * Bound to handleEvent once, so the same reference serves both tab-suffixed events and can be
   * used to unregister them.
   */
  private IEventListener mFeedLoadDoneListener;
  private UnConsumedEventListener mLoginSuccess;

  public FollowRecommendRecyclerPresenter(
          FollowRecyclerPresenter followRecyclerPresenter, int tabId) {
    super(followRecyclerPresenter, tabId);

    mFeedLoadDoneListener = this::handleEvent;
    mLoginSuccess = new UnConsumedEventListener() {
      @Override
      public void onUnconsumedEvent(String publishId,
                                    Object object) {
        // Ignores any other publish id delivered to this listener.
        if (!publishId.equals("EVENT_ON_LOGIN_SUCCESS")) {
          return;
        }
        // Without an adapter or a logged-in user id there is nothing to filter.
        if (mAdapter == null || TextUtils.isEmpty(
                LoginManager.SingletonHolder.getInstance().getUserId2())) {
          return;
        }
        List<UserFeed> feedList = mAdapter.getInnerItemDataListBeNewone();
        boolean removed = removeSelfFeeds(feedList);
        KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter,
                feedList).dispatchUpdatesToAdapter();
        // The diff is dispatched even when no row was removed. Only a removal also saves the cache
        // and asks this tab to refresh.
        if (!removed) {
          return;
        }
        FeedCacheHelper.saveUserFeeds(mTabId, feedList);
        EventPublish.publish("EVENT_REQUEST_FEED_REFRESH" + mTabId);
      }
    };
  }

  /**
   * Returns true on every path, including a missing adapter or an id that matches neither event.
   */
  private boolean handleEvent(String publishId, Object object) {
    if (mAdapter == null) {
      return true;
    }

    if (publishId
            .equals("EVENT_REQUEST_USER_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabId)) {
      // A null payload skips the cache. mView.ensureAdapter runs and, if the adapter still has no
      // rows, this tab reports a network error.
      if (object == null) {
        mView.ensureAdapter();
        if (mAdapter.getInnerItemDataList().isEmpty()) {
          EventPublish.publish("EVENT_ON_FEED_NETWORK_ERROR" + mTabId);
        }
        return true;
      }

      // Any non-null payload starts an async load whose result arrives in onFeedsLoaded.
      FeedCacheHelper.loadUserFeedsAsync(mTabId, this::onFeedsLoaded);
    } else if (publishId
            .equals("EVENT_REQUEST_USER_FEED_LOAD_MORE_DATA_TO_ADAPTER" + mTabId)) {
      // Load-more payloads that are not a List, or are empty, are dropped without touching the
      // adapter or the cache.
      if (!(object instanceof List)) {
        return true;
      }
      List feedsList = (List) object;
      if (feedsList.isEmpty()) {
        return true;
      }
      // New rows are appended after the existing ones, then the whole list is diffed, reported and
      // saved.
      List<UserFeed> list = mAdapter.getInnerItemDataListBeNewone();
      list.addAll(feedsList);
      KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter,
              list).dispatchUpdatesToAdapter();
      FollowTracerHelper.reportRecommendUsers(list);
      FeedCacheHelper.saveUserFeeds(mTabId, list);
    }
    return true;
  }

  private void onFeedsLoaded(List<UserFeed> feedsList) {

    if (mAdapter == null) {
      return;
    }

    // Results that arrive after the tab stopped showing recommendations are discarded.
    if (!mFollowRecyclerPresenter.isShowingRecommend()) {
      return;
    }

    // A null or empty result still falls through to setInnerItemDataList, the header and the
    // report below.
    if (feedsList == null || feedsList.isEmpty()) {
      EventPublish.publish("EVENT_FOLLOW_FEED_NO_DATA_VISIBLE");
    } else {
      EventPublish.publish("EVENT_FOLLOW_FEED_NO_DATA_GONE");
      // Show traces fire only when the adapter had no rows before this load, so reloading over
      // existing rows does not repeat them.
      if (mAdapter.getInnerItemDataList().isEmpty()) {
        FollowTracerHelper
                .traceRecommendShow(1);
        FollowTracerHelper
                .traceRecommendShow(3);
      }
    }

    mAdapter.setInnerItemDataList(feedsList);
    //for header
    List<String> headListData = new ArrayList<>();
    // A single empty string gives the adapter exactly one header item.
    headListData.add("");
    mAdapter.setHeaderDataList(headListData);

    // When ensureAdapter returns false, the adapter is notified here instead.
    if (!mView.ensureAdapter()) {
      mAdapter.notifyDataSetChanged();
    }
    FollowTracerHelper.reportRecommendUsers(feedsList);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register(
            "EVENT_REQUEST_USER_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" +
                    mTabId, mFeedLoadDoneListener);
    EventPublish.register(
            "EVENT_REQUEST_USER_FEED_LOAD_MORE_DATA_TO_ADAPTER" + mTabId,
            mFeedLoadDoneListener);
    EventPublish.register("EVENT_ON_LOGIN_SUCCESS", mLoginSuccess);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister(
            "EVENT_REQUEST_USER_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" +
                    mTabId, mFeedLoadDoneListener);
    EventPublish.unRegister(
            "EVENT_REQUEST_USER_FEED_LOAD_MORE_DATA_TO_ADAPTER" + mTabId,
            mFeedLoadDoneListener);
    EventPublish.unRegister("EVENT_ON_LOGIN_SUCCESS", mLoginSuccess);
  }

  /**
   * Removes in place every row whose user id equals the logged-in user's id, and returns whether
   * any row was removed. A null or empty list, or no user id, returns false without changes.
   */
  private static boolean removeSelfFeeds(
          List<UserFeed> feedList) {
    if (feedList == null || feedList.isEmpty()) {
      return false;
    }
    String currentUserId = LoginManager.SingletonHolder
            .getInstance().getUserId2();
    if (TextUtils.isEmpty(currentUserId)) {
      return false;
    }

    boolean removed = false;
    Iterator<UserFeed> iterator = feedList
            .iterator();
    while (iterator.hasNext()) {
      UserFeed userFeed = iterator.next();
      if (!currentUserId.equals(userFeed.getUser().getId())) {
        continue;
      }
      iterator.remove();
      removed = true;
    }
    return removed;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (mAdapter == null) {
      return;
    }

    //更新点赞信息
    if (requestCode == 1000 || requestCode == 1010) {
      // Request codes 1000 and 1010 share this handler, which reads the index from
      // RESULT_EXTRA_KEY_FEED_INDEX. Code 1001 below reads it from RESULT_EXTRA_KEY_POSITION.
      if (resultCode != Activity.RESULT_OK) {
        return;
      }
      if (data == null) {
        return;
      }

      try {
        // get data
        String feedStr = data.getStringExtra("RESULT_EXTRA_KEY_FEED");
        // A missing feed string yields a null Feed, which findFeed rejects. The list is still
        // filtered, diffed and saved.
        Feed resultFeed = new Gson().fromJson(feedStr, Feed.class);
        int resultFeedIndex = data.getIntExtra("RESULT_EXTRA_KEY_FEED_INDEX", -1);
        if (resultFeedIndex == -1) {
          return;
        }

        // check source
        int tabId = data.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0);
        if (tabId != mTabId) {
          return;
        }

        boolean isDelete = data.getBooleanExtra("RESULT_EXTRA_KEY_DELETE_FLAG", false);

        if (isDelete) {
          // delete data in memory
          List<UserFeed> feedList = mAdapter.getInnerItemDataListBeNewone();
          UserFeed userFeed =
                  findFeed(feedList, resultFeed, resultFeedIndex);
          if (userFeed != null) {
            // Feed index 7 means row 7 / 3 = 2. The deleted feed is removed from that row's clone
            // by equality, not by position.
            int index = resultFeedIndex / 3;
            UserFeed newuserFeed = userFeed.clone();
            syncFollowState(newuserFeed, resultFeed);
            newuserFeed.getFeeds().remove(resultFeed);

            // Replaces the row with the modified clone at the same position.
            feedList.remove(index);
            feedList.add(index, newuserFeed);
          }
          // Runs even when findFeed returned null, so self rows are dropped and the cache is
          // rewritten for every accepted result.
          removeSelfFeeds(feedList);
          KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter,
                  feedList).dispatchUpdatesToAdapter();
          FeedCacheHelper.saveUserFeeds(mTabId, feedList);
        } else {
          // update memory
          List<UserFeed> feedList = mAdapter.getInnerItemDataListBeNewone();
          UserFeed userFeed =
                  findFeed(feedList, resultFeed, resultFeedIndex);
          if (userFeed != null) {
            UserFeed newUserFeed = userFeed.clone();
            syncFollowState(newUserFeed, resultFeed);
            // Index 7 updates inner feed 7 % 3 = 1 of row 2, and syncFeedStats changes it only if
            // it equals the returned feed.
            int index = resultFeedIndex % 3;
            syncFeedStats((Feed) newUserFeed.getFeeds().get(index), resultFeed);
            feedList.set(resultFeedIndex / 3, newUserFeed);
          }
          removeSelfFeeds(feedList);
          KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter,
                  feedList).dispatchUpdatesToAdapter();

          // update cache
          FeedCacheHelper.saveUserFeeds(mTabId, feedList);

        }
      } catch (Exception e) {
        // Any parse, cast or index exception drops this result after printing its stack trace.
        e.printStackTrace();
      }
    } else if (requestCode == 1001) {
      if (resultCode != Activity.RESULT_OK) {
        return;
      }
      if (data == null) {
        return;
      }

      try {
        String feedStr = data.getStringExtra("RESULT_EXTRA_KEY_FEED");
        Feed resultFeed = new Gson().fromJson(feedStr, Feed.class);

        // Uses the same row and feed split as above, so position 5 gives row 1 and inner feed 2.
        int resultFeedIndex = data.getIntExtra("RESULT_EXTRA_KEY_POSITION", -1);
        if (resultFeedIndex == -1) {
          return;
        }

        int tabId = data.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0);
        if (tabId != mTabId) {
          return;
        }

        // update memory
        List<UserFeed> feedList = mAdapter.getInnerItemDataListBeNewone();
        UserFeed userFeed =
                findFeed(feedList, resultFeed, resultFeedIndex);
        if (userFeed != null) {
          int index = resultFeedIndex / 3;
          int innerIndex = resultFeedIndex % 3;
          UserFeed newUserFeed = userFeed.clone();
          syncFollowState(newUserFeed, resultFeed);
          syncFeedStats((Feed) newUserFeed.getFeeds().get(innerIndex), resultFeed);

          feedList.remove(index);
          feedList.add(index, newUserFeed);
        }
        removeSelfFeeds(feedList);
        KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter,
                feedList).dispatchUpdatesToAdapter();

        // update cache
        FeedCacheHelper.saveUserFeeds(mTabId, feedList);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Copies the returned feed user's following flag onto the row's user and onto the user of each
   * of its feeds.
   */
  private static void syncFollowState(UserFeed userFeed, Feed sourceFeed) {
    syncFollowing(userFeed.getUser(), sourceFeed.getUser());
    for (Feed feed : userFeed.getFeeds()) {
      syncFollowing(feed.getUser(), sourceFeed.getUser());
    }
  }

  private static void syncFollowing(User user, User sourceUser) {
    user.setFollowing(sourceUser.isFollowing());
  }

  /**
   * Count, comments and liked state are copied only when the two feeds are equal. Otherwise the
   * feed is left unchanged.
   */
  private static void syncFeedStats(Feed feed, Feed sourceFeed) {
    if (!feed.equals(sourceFeed)) {
      return;
    }
    feed.setCount(sourceFeed.getCount());
    feed.setComments(sourceFeed.getComments());
    feed.getPhoto().isLiked = sourceFeed.getPhoto().isLiked;
  }

  /**
   * Returns the row at feedIndex / 3 only if that row exists, its user equals the feed's user, and
   * its feed at feedIndex % 3 equals the feed. Any mismatch returns null.
   */
  private static UserFeed findFeed(List<UserFeed> feedList, Feed feed,
                                   int feedIndex) {
    if (feedList == null || feed == null) {
      return null;
    }
    int index = feedIndex / 3;
    int innerIndex = feedIndex % 3;
    if (feedList.size() <= index) {
      return null;
    }
    UserFeed userFeed = feedList.get(index);
    if (userFeed == null || !userFeed.getUser().equals(feed.getUser())) {
      return null;
    }
    if (userFeed.getFeeds().size() <= innerIndex) {
      return null;
    }
    Feed innerFeed = (Feed) userFeed.getFeeds().get(innerIndex);
    if (innerFeed == null || !innerFeed.equals(feed)) {
      return null;
    }
    return userFeed;
  }

}

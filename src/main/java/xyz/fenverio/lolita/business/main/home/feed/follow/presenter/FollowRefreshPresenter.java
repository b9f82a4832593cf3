/*
 * Manages the follow tab's data for one feed tab. It fetches the first page and later pages of
 * follow feeds from the feed service, caches them per tab ID, and hands lists to the adapters by
 * publishing tab-suffixed events instead of calling them directly. Pager selection events decide
 * whether cached data is shown and whether a network refresh runs. A static first-load flag,
 * shared by every instance, decides whether a cached list is still refreshed. Refresh and
 * load-more share busy flags and cancel handles, so only one refresh runs at a time and a refresh
 * cancels any pending load-more. Upload and login/logout events also feed back into the cache or
 * trigger a refresh.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.event.UnConsumedEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.kwai.android.foundation.concurrent.ThreadPools;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.MultiListBean;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.UserFeed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.follow.helper.FeedCacheHelper;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowSwitchListTypePresenter.ListType;
import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowRefreshViewProxy;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.framework.image.ImagePrefetcher;
import xyz.fenverio.lolita.framework.net.NetExceptionUtils;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

/**
 * 关注列表数据刷新Presenter
 */
public class FollowRefreshPresenter extends BasePresenter<FollowRefreshViewProxy> implements
    IEventListener {

  /**
   * Static, so one value is shared by every instance across tabs. refresh clears it, and a login
   * or logout while the page is not selected sets it again, which makes onFeedsReady hit the
   * network even when cache is present.
   */
  private static boolean isFirstLoad = true;

  /**
   * Assigned from outside. onEvent dereferences it on page selection and unselection, so it must
   * be set before those events arrive.
   */
  public FollowRecyclerPresenter mFollowRecyclerPresenter;

  protected IFeedService mFeedService;

  /**
   * Latest page from either refresh or load-more, and its cursors drive the next loadMore. While
   * it is null (before the first successful refresh, or after onDestroy), loadMore returns false.
   */
  protected MultiListBean mLastMultiListBean;

  /**
   * Set only by a successful refresh, so unlike mLastMultiListBean it is not replaced by later
   * load-more pages.
   */
  protected MultiListBean mLastRefreshMultiListBean;

  /**
   * Handle of the running refresh request, cleared in its onComplete; null means no refresh is in
   * flight.
   */
  protected ICancelFeature mRefreshCancel;

  /**
   * Handle of the running load-more request, cleared in its onComplete.
   */
  protected ICancelFeature mLoadMoreCancel;

  protected int mTabPosition = -1;

  protected int mTabID = -1;

  protected boolean isLoadingMore = false;

  protected boolean isRefreshing = false;

  protected ImagePrefetcher mImagePrefetchManager = null;

  /**
   * Makes the upload progress bar height apply only once per upload; hideUploadBar resets it.
   */
  private boolean isAlreadySetCircleOffset = false;

  /**
   * True between the pager selected and unselected events. It gates showing cached data, and
   * decides between refreshing now and deferring the refresh through isFirstLoad.
   */
  private boolean onPageSelected = false;

  /**
   * A null bundle keeps ID and position at -1. Bundle.getInt returns 0 for a missing key, so a
   * bundle without these keys yields 0 for both.
   */
  public FollowRefreshPresenter(FollowRefreshViewProxy view, Bundle bundle) {
    super(view);
    if (bundle != null) {
      mTabID = bundle.getInt("HOME_FEED_TAB_ID");
      mTabPosition = bundle.getInt("HOME_FEED_FRAGMENT_INDEX");
    }
    mFeedService = RpcServiceHelper.createService(getContext(), IFeedService.class);
  }

  public void reloadFeeds() {
    refresh();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Pager events are suffixed with the tab position and refresh events with the tab ID, so each
    // instance only hears its own tab. onDestroy must unregister with the same suffixed names.
    EventPublish.register("EVENT_ON_FEED_PAGER_SELECTED" + mTabPosition, this);
    EventPublish.register("EVENT_ON_FEED_PAGER_UNSELECTED" + mTabPosition, this);
    EventPublish.register("EVENT_REQUEST_FEED_REFRESH" + mTabID, this);
    EventPublish.register("EVENT_UPLOAD_FILE_PROGRESS_CHANGE", mUploadBarListener);
    EventPublish.register("EVENT_UPLOAD_FILE_FAILURE", mUploadBarListener);
    EventPublish.register("EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY", mUploadBarListener);
    EventPublish.register("EVENT_UPLOAD_FILE_SUCCESS", mUploadBarListener);

    EventPublish.register("EVENT_ON_LOGIN_SUCCESS", mLoginSuccess);
    EventPublish.register("EVENT_ON_LOGOUT_SUCCESS", mLogoutSuccess);

    // prefetchImages uses this without a null check, so fetches should only start after onCreate.
    mImagePrefetchManager = new ImagePrefetcher(getContext());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_ON_FEED_PAGER_SELECTED" + mTabPosition, this);
    EventPublish.unRegister("EVENT_ON_FEED_PAGER_UNSELECTED" + mTabPosition, this);
    EventPublish.unRegister("EVENT_REQUEST_FEED_REFRESH" + mTabID, this);
    EventPublish.unRegister("EVENT_UPLOAD_FILE_PROGRESS_CHANGE", mUploadBarListener);
    EventPublish.unRegister("EVENT_UPLOAD_FILE_FAILURE", mUploadBarListener);
    EventPublish.unRegister("EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY", mUploadBarListener);
    EventPublish.unRegister("EVENT_UPLOAD_FILE_SUCCESS", mUploadBarListener);

    EventPublish.unRegister("EVENT_ON_LOGIN_SUCCESS", mLoginSuccess);
    EventPublish.unRegister("EVENT_ON_LOGOUT_SUCCESS", mLogoutSuccess);

    // In-flight requests are cancelled here. Both failure callbacks ignore cancel errors, so no
    // toast appears for these.
    if (mRefreshCancel != null) {
      mRefreshCancel.cancel();
    }

    if (mLoadMoreCancel != null) {
      mLoadMoreCancel.cancel();
    }
    mLastMultiListBean = null;
  }

  /**
   * 收到网络请求刷新，或者下拉刷新
   */
  public final void refresh() {
    // Cleared even when a refresh is already running, so any call here counts as having loaded
    // once.
    isFirstLoad = false;
    if (isRefreshing) {
      return;
    }
    // A pending load-more is cancelled because it would add pages to the list this refresh
    // replaces.
    ICancelFeature cancel = mLoadMoreCancel;
    if (cancel != null) {
      cancel.cancel();
    }
    FeedEventLogger.logPullDown(mTabID);
    mView.setRefreshing(true);
    isRefreshing = true;
    // Empty cursors request the first page, with 20 items per page as in loadMore.
    mRefreshCancel = mFeedService
        .fetchFollow("", "", 20, mTabID,
            new IRpcService.Callback<MultiListBean>() {

              @Override
              public void onSuccess(MultiListBean multiListBean) {
                // mLastMultiListBean supplies the cursors for the next loadMore.
                mLastMultiListBean = multiListBean;
                mLastRefreshMultiListBean = multiListBean;

                prefetchImages(multiListBean);
                EventPublish.publish("EVENT_ON_FEED_NETWORK_FINE" + mTabID);
                // The fresh lists are written to the tab cache first. The feed cache is then read
                // back asynchronously, so applyRefreshedList works on the cached list merged with
                // pending uploads.
                FeedCacheHelper.saveFeeds(mTabID, multiListBean.getFeeds());
                FeedCacheHelper.saveUserFeeds(mTabID, multiListBean.getUserFeeds());
                FeedCacheHelper.loadFeedsAsync(mTabID, cacheFeeds -> {
                  applyRefreshedList(multiListBean, cacheFeeds);
                });
              }

              @Override
              public void onFailure(Exception error, MultiListBean multiListBean) {
                // Cancellation, such as from unselecting the page or from onDestroy, is silent.
                // Other errors push null lists to the adapters and show a network toast.
                if (!NetExceptionUtils.isCancelOrClosed(error)) {
                  publishCachedFeeds(null);
                  KwaiToast.error(getContext(), R.string.toast_net_error).show();
                }
              }

              @Override
              public void onComplete(boolean arg0) {
                // Runs after both success and failure, so the spinner and both busy flags are
                // reset. isLoadingMore is cleared here as well, because refresh cancelled any
                // load-more.
                mRefreshCancel = null;
                mView.setRefreshing(false);
                isLoadingMore = false;
                isRefreshing = false;
              }
            });
  }

  /**
   * 加载更多
   */
  public final boolean loadMore() {
    // Returns false without sending a request while either request runs, before any page has
    // loaded, or when the server cursor is "no_more". Returning true means a request was started.
    if (isLoadingMore || isRefreshing) {
      return false;
    }
    if (mLastMultiListBean == null) {
      return false;
    }
    if ("no_more".equals(mLastMultiListBean.getPcursor())) {
      return false;
    }
    isLoadingMore = true;
    // Two cursors are sent, one for the feed list and one for the user list, both taken from the
    // latest page.
    String pcursor = mLastMultiListBean.getPcursor();
    String userPcursor = mLastMultiListBean.getUserPcursor();
    mLoadMoreCancel = mFeedService
        .fetchFollow(pcursor, userPcursor, 20, mTabID,
            new IRpcService.Callback<MultiListBean>() {
              @Override
              public void onSuccess(MultiListBean multiListBean) {
                // Only the latest page is kept, so the next call continues from its cursors.
                mLastMultiListBean = multiListBean;

                prefetchImages(multiListBean);

                // Only this page's lists are published, under load-more event names that are
                // separate from the refresh ones.
                EventPublish.publish("EVENT_REQUEST_FEED_LOAD_MORE_DATA_TO_ADAPTER" + mTabID,
                    multiListBean.getFeeds());
                EventPublish
                    .publish("EVENT_REQUEST_USER_FEED_LOAD_MORE_DATA_TO_ADAPTER" + mTabID,
                        multiListBean.getUserFeeds());
              }

              @Override
              public void onFailure(Exception error, MultiListBean multiListBean) {
                if (!NetExceptionUtils.isCancelOrClosed(error)) {
                  KwaiToast.error(getContext(), R.string.toast_net_error).show();
                }
              }

              @Override
              public void onComplete(boolean arg0) {
                mLoadMoreCancel = null;
                isLoadingMore = false;
                // Published after both success and failure.
                EventPublish.publish("EVENT_ON_PREFETCH_DONE" + mTabID);
              }
            });
    return true;
  }

  /**
   * If the page has video feeds, all of them are prefetched at once. Otherwise the videos under
   * every user entry are flattened into the prefetcher's queue, replacing whatever was queued, and
   * prefetching starts from the head. Example: user entries holding 2 and 3 videos queue 5 feeds;
   * the first is polled and passed to prefetchNext, leaving 4.
   */
  private void prefetchImages(MultiListBean bean) {
    if (bean.containsFeeds()) {
      mImagePrefetchManager.prefetchAll(bean.getFeeds());
      return;
    }
    ImagePrefetcher prefetcher = mImagePrefetchManager;
    List<UserFeed> userFeeds = bean.getUserFeeds();
    if (userFeeds != null && !userFeeds.isEmpty()) {
      // 用户列表时，收集每个用户下的视频放入队列，从队首开始预取
      List<Feed> feeds = new ArrayList<>();
      for (UserFeed userFeed : userFeeds) {
        if (userFeed != null && userFeed.getFeeds() != null) {
          feeds.addAll(userFeed.getFeeds());
        }
      }
      prefetcher.pendingFeeds.clear();
      prefetcher.pendingFeeds.addAll(feeds);
      prefetcher.prefetchNext(prefetcher.pendingFeeds.poll());
    }
  }

  /**
   * cacheFeeds is the tab cache read back after the fresh page was saved. Pending upload feeds are
   * merged in and saved, and the upload flag is cleared. The list type comes from the merged list:
   * any item selects FEED, an empty list selects RECOMMEND. The type event is published before the
   * data events.
   */
  private void applyRefreshedList(MultiListBean bean, List<Feed> cacheFeeds) {
    if (cacheFeeds == null) {
      cacheFeeds = new ArrayList<>();
    }
    UploadCache.mergeCachedFeeds(cacheFeeds);
    FeedCacheHelper.saveFeeds(mTabID, cacheFeeds);
    SharedStorage.getApplyPrefs("upload_data")
        .putBoolean2("upload_success_new_data", false);
    EventPublish.publish("EVENT_SWITCH_FOLLOW_LIST_TYPE" + mTabID,
        toListType(!cacheFeeds.isEmpty()));
    publishCachedFeeds(bean);
  }

  private static ListType toListType(boolean hasFeeds) {
    return hasFeeds ? ListType.FEED : ListType.RECOMMEND;
  }

  /**
   * A null bean sends null for both lists, which the failure path uses. Otherwise the bean's feeds
   * and user feeds go to the two cache-refresh events.
   */
  private void publishCachedFeeds(MultiListBean bean) {
    EventPublish
        .publish("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabID,
            bean == null ? null : bean.getFeeds());
    EventPublish.publish(
        "EVENT_REQUEST_USER_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabID,
        bean == null ? null : bean.getUserFeeds());
  }

  /**
   * Performs the same cache merge as applyRefreshedList but leaves the list type unchanged, and
   * publishes an empty MultiListBean instead of server data.
   */
  private void applyUploadedFeeds(List<Feed> cacheFeeds) {
    if (cacheFeeds == null) {
      cacheFeeds = new ArrayList<>();
    }
    UploadCache.mergeCachedFeeds(cacheFeeds);
    FeedCacheHelper.saveFeeds(mTabID, cacheFeeds);
    SharedStorage.getApplyPrefs("upload_data")
        .putBoolean2("upload_success_new_data", false);
    publishCachedFeeds(new MultiListBean());
  }

  @Override
  public boolean onEvent(String action, final Object data) {
    // The sticky copy of this event is removed once handled. onPageSelected is set after the cache
    // read is submitted, but onFeedsReady runs later on the main looper and checks the flag at
    // that point.
    if (action.equals("EVENT_ON_FEED_PAGER_SELECTED" + mTabPosition)) {
      EventPublish.removeStick(action);
      L.i("FeedRefresh", "获得焦点  position:" + mTabPosition + " tabid:" + mTabID);
      ThreadPools.submitToCached(this::prepareCachedFeeds);
      mFollowRecyclerPresenter.onPageSelected();
      onPageSelected = true;
    } else if (action.equals("EVENT_ON_FEED_PAGER_UNSELECTED" + mTabPosition)) {
      // Unselection cancels both requests and clears onPageSelected, so a cache read that is still
      // running does nothing for a hidden page.
      ICancelFeature cancel = mRefreshCancel;
      if (cancel != null) {
        cancel.cancel();
      }
      cancel = mLoadMoreCancel;
      if (cancel != null) {
        cancel.cancel();
      }
      mFollowRecyclerPresenter.onPageUnselected();
      onPageSelected = false;
    } else if (action.equals("EVENT_REQUEST_FEED_REFRESH" + mTabID)) {
      refresh();
    }
    // Returns false for every action.
    return false;
  }

  /**
   * Runs on a pool thread. If the stored upload flag is set, upload feeds are merged into the
   * cached feeds and saved. User feeds are only read when no feed items are cached, so hasCache is
   * true when either list has items.
   */
  private void prepareCachedFeeds() {
    List<Feed> cacheFeeds = FeedCacheHelper.readFeeds(mTabID);
    boolean refreshDBResult = SharedStorage.getApplyPrefs("upload_data")
        .getBooleanOrDefault("upload_success_new_data", false);
    if (refreshDBResult) {
      UploadCache.mergeCachedFeeds(cacheFeeds);
      FeedCacheHelper.saveFeeds(mTabID, cacheFeeds);
      SharedStorage.getApplyPrefs("upload_data")
          .putBoolean2("upload_success_new_data", false);
    }
    boolean hasFeeds = cacheFeeds != null && !cacheFeeds.isEmpty();
    boolean hasUserFeeds = hasFeeds;

    if (!hasFeeds) {
      List<UserFeed> userFeeds = FeedCacheHelper.readUserFeeds(mTabID);
      hasUserFeeds = userFeeds != null && !userFeeds.isEmpty();
    }
    boolean hasCache = hasUserFeeds;
    // Posted to the main looper because onFeedsReady publishes events and may call refresh, which
    // updates the view.
    new Handler(Looper.getMainLooper()).post(() -> onFeedsReady(hasCache, hasFeeds));
  }

  /**
   * The first parameter receives whether any cache exists, not only user feeds. With cache, the
   * list type is switched and an empty bean is published. The network is then skipped unless this
   * is the first load, or the user is logged out with feed items cached. Example: isFirstLoad
   * false, logged in, feeds cached: no request. The same but logged out: refresh runs. No cache at
   * all: refresh always runs.
   */
  private void onFeedsReady(boolean hasUserFeeds, boolean hasFeeds) {
    if (!onPageSelected) {
      return;
    }
    if (hasUserFeeds) {
      EventPublish.publish("EVENT_SWITCH_FOLLOW_LIST_TYPE" + mTabID, toListType(hasFeeds));
      publishCachedFeeds(new MultiListBean());
      if (!isFirstLoad && (LoginManager.SingletonHolder.getInstance().isLoggedIn() || !hasFeeds)) {
        return;
      }
    }
    refresh();
  }

  /**
   * Shared by the four upload events registered in onCreate.
   */
  protected IEventListener<Object> mUploadBarListener = (action, data) -> onUploadBarEvent(action, data);

  private void hideUploadBar() {
    mView.setProgressRange(0);
    isAlreadySetCircleOffset = false;
  }

  private boolean onUploadBarEvent(String action, Object data) {
    switch (action) {
      case "EVENT_UPLOAD_FILE_PROGRESS_CHANGE":
        // The bar height applies on the first progress event only; later progress events do
        // nothing.
        if (!isAlreadySetCircleOffset) {
          isAlreadySetCircleOffset = true;
          mView.setProgressRange(
              (int) getContext().getResources().getDimension(R.dimen.feed_upload_progress_bar_height));
        }
        break;
      case "EVENT_UPLOAD_FILE_FAILURE":
      case "EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY":
      case "EVENT_UPLOAD_FILE_SUCCESS":
        // 上传成功或失败后，也刷新一把
        FeedCacheHelper.loadFeedsAsync(mTabID, this::applyUploadedFeeds);

        // new Handler() binds to the calling thread's looper. The bar hides 3 seconds (3000 ms)
        // after an upload ends, which also resets the once-only flag.
        new Handler().postDelayed(() -> hideUploadBar(),
            TimeUnit.SECONDS.toMillis(3L));
        break;
      default:
    }
    return false;
  }


  /**
   * If the page is visible, a login triggers an immediate refresh. Otherwise it sets the shared
   * isFirstLoad, so the next selection refreshes even when cache exists.
   */
  private UnConsumedEventListener mLoginSuccess = new UnConsumedEventListener() {
    @Override
    public void onUnconsumedEvent(String s, Object o) {
      if (!s.equals("EVENT_ON_LOGIN_SUCCESS")) {
        return;
      }
      if (onPageSelected) {
        refresh();
      } else {
        isFirstLoad = true;
      }
    }
  };

  /**
   * Handles logout the same way mLoginSuccess handles login.
   */
  private UnConsumedEventListener mLogoutSuccess = new UnConsumedEventListener() {
    @Override
    public void onUnconsumedEvent(String s, Object o) {
      if (!s.equals("EVENT_ON_LOGOUT_SUCCESS")) {
        return;
      }
      if (onPageSelected) {
        refresh();
      } else {
        isFirstLoad = true;
      }
    }
  };

}

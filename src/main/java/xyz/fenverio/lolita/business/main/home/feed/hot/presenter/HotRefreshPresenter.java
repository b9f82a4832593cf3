/*
 * Drives the refresh and load-more flow for one hot-feed tab. It fetches pages through the feed
 * RPC service, keeps the refresh result in memory and as JSON in shared prefs, and publishes the
 * name of a memory key so the adapter side knows which list to read. A refresh uses a page already
 * fetched by load-more if there is one; otherwise it goes to the network, and on failure it falls
 * back to the memory copy or the persisted copy. Load-more shows the previously fetched page and
 * fetches the next one into the same prefetch slot. Pager events, keyed by tab position, start
 * refreshes, cancel requests and time how long the tab is visible; onCreate registers them and
 * onDestroy removes them.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.presenter;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.hot.viewproxy.HotRefreshViewProxy;
import xyz.fenverio.lolita.framework.image.ImagePrefetcher;
import xyz.fenverio.lolita.framework.net.NetExceptionUtils;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

public class HotRefreshPresenter extends BasePresenter<HotRefreshViewProxy> implements IEventListener {
    //tab管理
    protected int mTabPosition = -1;
    protected String mTabName = "";
    /**
     * The tab id is appended to every cache key, pref key and feed event name this class uses, so
     * each tab's caches stay separate.
     */
    protected int mTabID = -1;

    /**
     * Refresh is refused only while isRefreshing is set, and load-more is refused while either
     * flag is set. isRefreshing is cleared only in finishRefresh, and isLoadingMore only in
     * load-more's onComplete.
     */
    protected boolean isLoadingMore = false;
    protected boolean isRefreshing = false;

    protected IFeedService mFeedService;

    /**
     * Holds the recycler presenter whose page-selected flags and entry timestamp onEvent updates.
     * onEvent uses it without a null check, so setRecyclerPresenter must run before any pager
     * event arrives.
     */
    protected HotRecyclerPresenter mHotRefreshPresenter;

    /**
     * Both handles are set to null when their request completes, so a non-null handle means a
     * request may still be in flight.
     */
    protected ICancelFeature mRefreshCancel;
    protected ICancelFeature mLoadMoreCancel;

    /**
     * Created in onCreate and used in both onSuccess callbacks, so onCreate has to run before any
     * fetch starts.
     */
    protected ImagePrefetcher mImagePrefetchManager = null;

    public HotRefreshPresenter(HotRefreshViewProxy hotRefershViewProxy, Bundle bundle) {
        super(hotRefershViewProxy);
        mFeedService = RpcServiceHelper.createService(getContext(), IFeedService.class);

        // Without a bundle the tab fields keep their -1 defaults, and every event and key ends in
        // -1, for example "EVENT_REQUEST_FEED_REFRESH-1".
        if (bundle != null) {
            mTabPosition = bundle.getInt("HOME_FEED_FRAGMENT_INDEX");
            mTabName = bundle.getString("HOME_FEED_TAG_NAME");
            mTabID = bundle.getInt("HOME_FEED_TAB_ID");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onEvent matches against the same concatenations, and onDestroy unregisters them, so
        // mTabPosition and mTabID must not change after registration.
        EventPublish.register("EVENT_ON_FEED_PAGER_SELECTED" + mTabPosition, this);
        EventPublish.register("EVENT_ON_FEED_PAGER_UNSELECTED" + mTabPosition, this);
        EventPublish.register("EVENT_REQUEST_FEED_REFRESH" + mTabID, this);
        mImagePrefetchManager = new ImagePrefetcher(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_ON_FEED_PAGER_SELECTED" + mTabPosition, this);
        EventPublish.unRegister("EVENT_ON_FEED_PAGER_UNSELECTED" + mTabPosition, this);
        EventPublish.unRegister("EVENT_REQUEST_FEED_REFRESH" + mTabID, this);
        // A cancelled request that reports failure is filtered by isCancelOrClosed, so destroying
        // the presenter shows no error toast.
        if (mRefreshCancel != null) {
            mRefreshCancel.cancel();
        }
        if (mLoadMoreCancel != null) {
            mLoadMoreCancel.cancel();
        }
    }

    private void refreshFeeds() {
        // A refresh asked for while one is running is dropped, not queued.
        if (isRefreshing) {
            return;
        }

        // Refresh takes priority: a running load-more is cancelled rather than waited for.
        if (mLoadMoreCancel != null) {
            mLoadMoreCancel.cancel();
        }

        FeedEventLogger.logPullDown(mTabID);
        mView.showRefreshing(true);
        isRefreshing = true;

        // A page left by an earlier load-more becomes the refresh result without a network call.
        // It is saved as the refresh cache and removed from the prefetch slot so it is shown only
        // once, and the refresh ends at once as a success.
        if (MemoryStorage.getInstance().contains("CACHE_PREFETCH_FEED_DATA_LIST" + mTabID)) {
            L.i("RefreshFeed", "precache loaded to adapter");
            saveFeedCache((List<Feed>) MemoryStorage.getInstance().get("CACHE_PREFETCH_FEED_DATA_LIST" + mTabID));
            MemoryStorage.getInstance().remove("CACHE_PREFETCH_FEED_DATA_LIST" + mTabID);
            finishRefresh(true);
        } else {
            L.i("RefreshFeed", "precache is null");
            final Map<String, Object> params = new HashMap<>();
            params.put("tab_id", mTabID);

            // A stored app link is sent as target_url and tracked on every request. It is removed
            // only after a successful fetch that carried it, so it is sent again until one
            // succeeds.
            String uri = SharedStorage.getApplyPrefs("app_link_info")
                    .getString("app_link_data");
            if (!TextUtils.isEmpty(uri)) {
                params.put("target_url", uri);

                SharedStorage.getApplyPrefs("app_link_info")
                        .putString2("APP_LINK_LOG", "uri:" + uri + " 读取到,准备数据上报");

                Map<String, Object> par_map = new HashMap<>();
                par_map.put("timestamp", "" + System.currentTimeMillis());
                par_map.put("url", uri);
                KwaiEvent.getIns().trackEvent("media_source_campaign", par_map);
            }

            mRefreshCancel = mFeedService.fetchHot(params,
                    new IRpcService.Callback<FeedListBean>() {
                        @Override
                        public void onSuccess(FeedListBean bean) {
                            mImagePrefetchManager.prefetchAll(bean.getFeeds());
                            EventPublish.publish("EVENT_ON_FEED_NETWORK_FINE" + mTabID);
                            saveFeedCache(bean.getFeeds());

                            MemoryStorage.getInstance().put("CACHE_LLSID_CACHE", bean.getLlsid());

                            if (params.containsKey("target_url")) {
                                SharedStorage.getApplyPrefs("app_link_info")
                                        .remove2("app_link_data");
                            }
                        }

                        @Override
                        public void onFailure(Exception e, FeedListBean bean) {
                            e.printStackTrace();
                            // Cancelled or closed requests skip both the cache fallback and the
                            // toast. Otherwise the fallback tries the memory cache, then the
                            // persisted JSON, and if neither exists it notifies the adapter with
                            // null.
                            if (!NetExceptionUtils.isCancelOrClosed(e)) {
                                // This checks get() == null rather than contains, so a key holding
                                // null also falls through to the prefs copy.
                                if (MemoryStorage.getInstance().get("CACHE_REFRESH_FEED_DATA_LIST" + mTabID) == null) {
                                    String cache = SharedStorage.getApplyPrefs("feed")
                                            .getStringOrDefault("feed_cache_key_" + mTabID, null);

                                    if (TextUtils.isEmpty(cache)) {
                                        notifyAdapterFromCache(null);
                                    } else {
                                        try {
                                            List<Feed> feeds = new Gson().fromJson(cache, new TypeToken<List<Feed>>() {
                                            }.getType());
                                            MemoryStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" + mTabID, feeds);
                                            notifyAdapterFromCache("CACHE_REFRESH_FEED_DATA_LIST" + mTabID);
                                        } catch (JsonSyntaxException ex) {
                                            ex.printStackTrace();
                                            SharedStorage.getApplyPrefs("feed")
                                                    .remove2("feed_cache_key_" + mTabID);
                                            notifyAdapterFromCache(null);
                                        }
                                    }
                                } else {
                                    notifyAdapterFromCache("CACHE_REFRESH_FEED_DATA_LIST" + mTabID);
                                }
                                KwaiToast.error(getContext(), R.string.toast_net_error).show();
                            }
                        }

                        @Override
                        public void onComplete(boolean success) {
                            // finishRefresh runs here for both outcomes, and the success flag
                            // decides whether the refresh-done event fires.
                            finishRefresh(success);
                        }
                    }
            );
        }
    }

    /**
     * The memory copy is what the adapter is told to read. The prefs copy is what the failure path
     * and pager selection read back when the memory copy is missing.
     */
    private void saveFeedCache(List<Feed> feeds) {
        MemoryStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" + mTabID, feeds);

        // 持久化feed List
        SharedStorage.getApplyPrefs("feed")
                .putString2("feed_cache_key_" + mTabID, new Gson().toJson(feeds));

        notifyAdapterFromCache("CACHE_REFRESH_FEED_DATA_LIST" + mTabID);
    }

    /**
     * Hides the spinner and clears the handle and the guard flag, so the next refresh can start.
     */
    private void finishRefresh(boolean success) {
        mView.showRefreshing(false);
        mRefreshCancel = null;
        isRefreshing = false;

        if (success) {
            EventPublish.publish("EVENT_ON_FEED_REFRESH_DONE" + mTabID);
        }
    }

    /**
     * Returns false when a refresh or load-more is already running and nothing is started, and
     * true once a fetch has been issued.
     */
    public final boolean loadMoreFeeds() {
        if (isLoadingMore || isRefreshing) {
            return false;
        }

        isLoadingMore = true;

        // Pipeline example: the first call finds no prefetched page and fetches page A into the
        // slot. The second call publishes A to the adapter, removes it from the slot and fetches
        // page B into it.
        if (MemoryStorage.getInstance().contains("CACHE_PREFETCH_FEED_DATA_LIST" + mTabID)) { // 如果预加载到了
            L.i("RefreshFeed", "precache loaded to adapter and prefetch more");
            EventPublish.publish("EVENT_REQUEST_FEED_LOADMORE_DATA_TO_ADAPTER_FROM_CACHE" + mTabID, "CACHE_PREFETCH_FEED_DATA_LIST" + mTabID);
            MemoryStorage.getInstance().remove("CACHE_PREFETCH_FEED_DATA_LIST" + mTabID);
        } else {
            L.i("RefreshFeed", "precache is null in more");
        }


        final Map<String, Object> params = new HashMap<>();
        params.put("tab_id", mTabID);

        String uri = SharedStorage.getApplyPrefs("app_link_info")
                .getString("app_link_data");
        if (!TextUtils.isEmpty(uri)) {
            params.put("target_url", uri);

            SharedStorage.getApplyPrefs("app_link_info")
                    .putString2("APP_LINK_LOG", "uri:" + uri + " 读取到,准备数据上报");

            Map<String, Object> par_map = new HashMap<>();
            par_map.put("timestamp", "" + System.currentTimeMillis());
            par_map.put("url", uri);
            KwaiEvent.getIns().trackEvent("media_source_campaign", par_map);
        }


        // A successful result is not shown now; it waits in the prefetch slot for the next
        // load-more or refresh.
        mLoadMoreCancel = mFeedService.fetchHot(params,
                new IRpcService.Callback<FeedListBean>() {
                    @Override
                    public void onSuccess(FeedListBean bean) {
                        mImagePrefetchManager.prefetchAll(bean.getFeeds());
                        MemoryStorage.getInstance().put("CACHE_LLSID_CACHE", bean.getLlsid());
                        MemoryStorage.getInstance().put("CACHE_PREFETCH_FEED_DATA_LIST" + mTabID, bean.getFeeds());

                        if (params.containsKey("target_url")) {
                            SharedStorage.getApplyPrefs("app_link_info")
                                    .remove2("app_link_data");
                        }
                    }

                    @Override
                    public void onFailure(Exception e, FeedListBean bean) {
                        e.printStackTrace();
                        if (!NetExceptionUtils.isCancelOrClosed(e)) {
                            KwaiToast.error(getContext(), R.string.toast_net_error).show();
                        }

                        // On failure the slot is left empty, so the next load-more or refresh goes
                        // to the network.
                        MemoryStorage.getInstance().remove("CACHE_PREFETCH_FEED_DATA_LIST" + mTabID);
                    }

                    @Override
                    public void onComplete(boolean success) {
                        // Runs for both outcomes, so EVENT_ON_PREFETCH_DONE is published even
                        // after a failure.
                        mLoadMoreCancel = null;
                        isLoadingMore = false;
                        EventPublish.publish("EVENT_ON_PREFETCH_DONE" + mTabID);
                    }
                }

        );

        return true;
    }


    /**
     * Publishes a memory cache key for the adapter side to read, or null when there is no cached
     * list.
     */
    protected final void notifyAdapterFromCache(String dataType) {
        EventPublish.publish("EVENT_REQUEST_FEED_REFRESH_DATA_TO_ADAPTER_FROM_CACHE" + mTabID, dataType);
    }

    @Override
    public boolean onEvent(String eventName, Object data) {
        if (eventName.equals("EVENT_ON_FEED_PAGER_SELECTED" + mTabPosition)) {
            EventPublish.removeStick(eventName);
            //有缓存的脱网数据
            if (MemoryStorage.getInstance().contains("CACHE_REFRESH_FEED_DATA_LIST" + mTabID)) {
                notifyAdapterFromCache("CACHE_REFRESH_FEED_DATA_LIST" + mTabID);
            } else if (SharedStorage.getApplyPrefs("feed").contains("feed_cache_key_" + mTabID)) {
                try {
                    String jsonCache = SharedStorage.getApplyPrefs("feed")
                            .getStringOrDefault("feed_cache_key_" + mTabID, null);

                    if (!TextUtils.isEmpty(jsonCache)) {
                        List<Feed> feeds = new Gson().fromJson(jsonCache, new TypeToken<List<Feed>>() {
                        }.getType());
                        MemoryStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" + mTabID, feeds);
                        notifyAdapterFromCache("CACHE_REFRESH_FEED_DATA_LIST" + mTabID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SharedStorage.getApplyPrefs("feed")
                            .remove2("feed_cache_key_" + mTabID);
                    notifyAdapterFromCache(null);
                }
                refreshFeeds();
            } else {
                refreshFeeds();
            }

            // The timestamp uses elapsedRealtime, so changes to the wall clock do not affect the
            // measured duration.
            mHotRefreshPresenter.isPageSelected = true;
            if (mHotRefreshPresenter.mHotRecyclerClickPresenter != null) {
                mHotRefreshPresenter.mHotRecyclerClickPresenter.isPageSelected = true;
            }
            mHotRefreshPresenter.mEnterTabTimestamp = SystemClock.elapsedRealtime();
        } else if (eventName.equals("EVENT_ON_FEED_PAGER_UNSELECTED" + mTabPosition)) {
            // Leaving the tab cancels both requests, and their cancel failures show no toast;
            // playback is then paused.
            if (mRefreshCancel != null) {
                mRefreshCancel.cancel();
            }
            if (mLoadMoreCancel != null) {
                mLoadMoreCancel.cancel();
            }

            mHotRefreshPresenter.isPageSelected = false;
            if (mHotRefreshPresenter.mHotRecyclerClickPresenter != null) {
                mHotRefreshPresenter.mHotRecyclerClickPresenter.isPageSelected = false;
            }
            PlayerManager.getInstance().pause(false);
            // report how long the tab was visible
            if (mHotRefreshPresenter.mEnterTabTimestamp != 0L) {
                FeedEventLogger.traceTabUseDuration(mHotRefreshPresenter.mTabId,
                        SystemClock.elapsedRealtime() - mHotRefreshPresenter.mEnterTabTimestamp);
                mHotRefreshPresenter.mEnterTabTimestamp = 0L;
            }
        } else if (eventName.equals("EVENT_REQUEST_FEED_REFRESH" + mTabID)) {
            refreshFeeds();
        }
        // Returns false for every event, handled or not.
        return false;
    }


    /**
     * Public entry point for a refresh; the same isRefreshing guard drops the call if a refresh is
     * already running.
     */
    public final void requestRefresh() {
        refreshFeeds();
    }

    public final void setRecyclerPresenter(HotRecyclerPresenter presenter) {
        mHotRefreshPresenter = presenter;
    }
}

/*
 * Fetches the signed-in user's own posts in pages of 20 and hands each page to the recycler
 * presenter set through setRecyclerPresenter, which must be set before a request succeeds. A
 * refresh starts from an empty cursor. loadMore continues from the cursor stored with the last
 * page and stops at "no_more". One isLoadinging flag guards both kinds of request, so only one can
 * be in flight, and each callback's onComplete clears it together with the cancel handles.
 * Refreshes start on creation when logged in, when the fragment is shown again, and on three
 * event-bus categories.
 */
package xyz.fenverio.lolita.business.main.profile.feed.presenter;

import cn.elnenia.android.lib.ContextProvider;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.business.main.profile.feed.ProfileFeedFragment;
import xyz.fenverio.lolita.business.main.profile.feed.apis.IProfileFeedService;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.framework.image.ImagePrefetcher;
import xyz.fenverio.lolita.framework.net.NetExceptionUtils;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

public class ProfileFeedRefreshPresenter extends BasePresenter<ProfileFeedFragment>
        implements IEventListener {

    protected IProfileFeedService mFeedService;
    protected ICancelFeature mLoadMoreCancel;
    protected ICancelFeature mRefreshCancel;
    /**
     * Shared busy flag for refresh and loadMore. It is set before a request starts and cleared
     * only in onComplete.
     */
    protected boolean isLoadinging = false;
    /**
     * Holds the most recent page, from either a refresh or a load-more. Its pcursor is where the
     * next loadMore continues, and null blocks loadMore.
     */
    protected FeedListBean mLastFeedListBean;
    protected ImagePrefetcher mImagePrefetchManager = null; // 预加载图片
    private int mTabId;
    protected ProfileFeedRecyclerPresenter mRecyclerPresenter;

    public ProfileFeedRefreshPresenter(ProfileFeedFragment view) {
        super(view);
        L.d("ProfileFeedRefreshPrese", "ProfileFeedRefreshPresenter() called with: view = [" + view + "], tabId = [-9998]");
        mFeedService = RpcServiceHelper.createService(getContext(), IProfileFeedService.class);
        // The tab id is fixed, so the tab-scoped category registered in onCreate is
        // EVENT_REQUEST_FEED_REFRESH-9998.
        mTabId = -9998;
    }

    public final void setRecyclerPresenter(ProfileFeedRecyclerPresenter recyclerPresenter) {
        mRecyclerPresenter = recyclerPresenter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.d("ProfileFeedRefreshPrese", "onCreate() called");
        EventPublish.register("EVENT_REQUEST_FEED_REFRESH" + mTabId, this);
        EventPublish.register("EVENT_PROFILE_REFRESH", this);
        EventPublish.register("EVENT_PROFILE_EDIT_SUCCESS", this);
        // Created before the first refresh, because onSuccess uses it.
        mImagePrefetchManager = new ImagePrefetcher(getContext());

        if (LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        L.d("ProfileFeedRefreshPrese", "onHiddenChanged() called with: hidden = [" + hidden + "]");
        super.onHiddenChanged(hidden);
        // While hidden, this presenter stops reacting to EVENT_PROFILE_REFRESH, but the other two
        // categories stay registered. Becoming visible registers it again and reloads.
        if (hidden) {
            EventPublish.unRegister("EVENT_PROFILE_REFRESH", this);
        } else {
            EventPublish.register("EVENT_PROFILE_REFRESH", this);
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d("ProfileFeedRefreshPrese", "onDestroy() called");
        EventPublish.unRegister("EVENT_REQUEST_FEED_REFRESH" + mTabId, this);
        EventPublish.unRegister("EVENT_PROFILE_REFRESH", this);
        EventPublish.unRegister("EVENT_PROFILE_EDIT_SUCCESS", this);
        // After the pending requests are cancelled and the last page is dropped, loadMore returns
        // false.
        if (mRefreshCancel != null) {
            mRefreshCancel.cancel();
        }
        if (mLoadMoreCancel != null) {
            mLoadMoreCancel.cancel();
        }
        mLastFeedListBean = null;
    }

    public final void refresh() {
        // Does nothing when logged out or while a refresh or a load-more is in progress. Callers
        // get no signal that the request was skipped.
        if (!LoginManager.SingletonHolder.getInstance().isLoggedIn() || isLoadinging) {
            return;
        }
        // A stored load-more handle is cancelled before the first page is requested again.
        if (mLoadMoreCancel != null) {
            mLoadMoreCancel.cancel();
        }
        isLoadinging = true;
        // An empty cursor requests the first page of 20 items.
        mRefreshCancel = mFeedService.fetchMainUserPosts("", 20,
                new IRpcService.Callback<FeedListBean>() {
            @Override
            public void onFailure(Exception e, FeedListBean feedListBean) {
                L.d("ProfileFeedRefreshPrese", "refreshData onFailure() called with: var1 = [" + e + "], feedListBean = [" + feedListBean + "]");
                e.printStackTrace();
                // Cancelled or closed requests stay silent, and other failures show a
                // network-error toast. The recycler presenter is not told of either.
                if (!NetExceptionUtils.isCancelOrClosed(e)) {
                    KwaiToast.error(ContextProvider.getContext(),
                            R.string.toast_net_error).show();
                }
            }

            @Override
            public void onSuccess(FeedListBean feedListBean) {
                L.d("ProfileFeedRefreshPrese", "refreshData onSuccess() called with: var1 = [" + feedListBean + "]");
                // Cached upload feeds are merged into the fetched list before the list is stored,
                // prefetched or shown.
                UploadCache.mergeCachedFeeds(feedListBean.getFeeds());
                mLastFeedListBean = feedListBean;
                mImagePrefetchManager.prefetchAll(feedListBean.getFeeds());
                // The network-fine category carries the same tab suffix as the error category that
                // the recycler presenter publishes.
                EventPublish.publish("EVENT_ON_FEED_NETWORK_FINE" + mTabId);
                EventPublish.publish("EVENT_PROFILE_REFRESH_USER_POST_INFO");
                mRecyclerPresenter.onRefreshDataSuccess(feedListBean.getFeeds());
            }

            @Override
            public void onComplete(boolean b) {
                // Clearing the flag here is what lets the next refresh or loadMore start.
                mRefreshCancel = null;
                mLoadMoreCancel = null;
                isLoadinging = false;
            }
        });
    }

    /**
     * Returns true only when a request was sent. False means busy, no page fetched yet, or a last
     * cursor of no_more.
     */
    public final boolean loadMore() {
        L.d("ProfileFeedRefreshPrese", "fetchMoreDataFromNet() called");
        if (isLoadinging) {
            return false;
        }
        if (mLastFeedListBean == null) {
            return false;
        }
        String pcursor = mLastFeedListBean.getPcursor();
        if ("no_more".equals(pcursor)) {
            return false;
        }
        isLoadinging = true;

        // Continues from the stored cursor for the signed-in user's id, with 20 items per page.
        mLoadMoreCancel = mFeedService.fetchUserPosts(LoginManager.SingletonHolder.getInstance().getUserId2(),
                pcursor, 20, new IRpcService.Callback<FeedListBean>() {
            @Override
            public void onFailure(Exception e, FeedListBean feedListBean) {
                L.d("ProfileFeedRefreshPrese", "fetchMoreDataFromNet onFailure() called with: var1 = [" + e + "], feedListBean = [" + feedListBean + "]");
                e.printStackTrace();
                if (!NetExceptionUtils.isCancelOrClosed(e)) {
                    KwaiToast.error(ContextProvider.getContext(),
                            R.string.toast_net_error).show();
                }
            }

            @Override
            public void onSuccess(FeedListBean feedListBean) {
                L.d("ProfileFeedRefreshPrese", "fetchMoreDataFromNet onSuccess() called with: var1 = [" + feedListBean + "]");
                // Replacing the stored page moves the cursor forward. A page whose pcursor is
                // no_more ends paging.
                mLastFeedListBean = feedListBean;
                mImagePrefetchManager.prefetchAll(feedListBean.getFeeds());
                mRecyclerPresenter.onLoadMoreDataSuccess(feedListBean.getFeeds());
            }

            @Override
            public void onComplete(boolean b) {
                mRefreshCancel = null;
                mLoadMoreCancel = null;
                isLoadinging = false;
            }
        });
        return true;
    }

    @Override
    public boolean onEvent(String category, Object parameter) {
        L.d("ProfileFeedRefreshPrese", "onEvent() called with: category = [" + category + "], parameter = [" + parameter + "]");
        // Each of the three registered categories triggers the same refresh, which still skips
        // itself when logged out or busy.
        if (category.equals("EVENT_REQUEST_FEED_REFRESH" + mTabId)
                || category.equals("EVENT_PROFILE_REFRESH")
                || category.equals("EVENT_PROFILE_EDIT_SUCCESS")) {
            L.d("ProfileFeedRefreshPrese", "onRefresh() called");
            refresh();
        }
        return false;
    }
}

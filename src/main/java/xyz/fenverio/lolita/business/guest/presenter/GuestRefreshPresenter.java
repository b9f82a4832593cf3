/*
 * Loads a guest profile page's header and first page of posts. onCreate builds the profile and
 * feed RPC services and an image prefetcher, asks for the user's profile to fill the adapter
 * header, then calls refreshFeeds. refreshFeeds is guarded by isFeedLoading so refreshes cannot
 * overlap, and it shows the refresh spinner until the request completes. Both replies write into
 * the adapter owned by mPresenter. The paging callback reads and writes the same cursor, loading
 * flags and prefetcher through this object's fields.
 */
package xyz.fenverio.lolita.business.guest.presenter;

import android.text.TextUtils;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.Collections;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.event.GuestEventLogger;
import xyz.fenverio.lolita.business.guest.viewproxy.GuestRefreshViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.business.main.profile.apis.IProfileService;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.business.main.profile.feed.apis.IProfileFeedService;
import xyz.fenverio.lolita.framework.image.ImagePrefetcher;
import xyz.fenverio.lolita.framework.net.NetExceptionUtils;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

public class GuestRefreshPresenter extends BasePresenter<GuestRefreshViewProxy> {

    private IProfileService mProfileService;
    /**
     * Null until onCreate runs, so refreshFeeds must not be called before then.
     */
    public IProfileFeedService mFeedService;

    /**
     * Holds the adapter and header state; it is never assigned in this class, so the owner must
     * set it before either request's onSuccess runs.
     */
    public GuestRecyclerPresenter mPresenter;

    /**
     * Cursor from the latest feed reply; a refresh replaces it with the first page's cursor.
     */
    public String mPcursor;
    public String mUserId;

    /**
     * Set only by refreshFeeds and cleared in the onComplete of either feed callback.
     */
    public boolean isFeedLoading;
    public boolean isFeedLoadMore;

    Feed mFeed; // 进入页面时的feed

    ImagePrefetcher mImagePrefetchManager = null;

    /**
     * Takes the user id from the feed's author, so the feed and its user must be non-null.
     */
    public GuestRefreshPresenter(GuestRefreshViewProxy view, Feed feed) {
        super(view);

        mFeed = feed;
        mUserId = feed.getUser().getId();
    }

    /**
     * Leaves mFeed null, so the author-name fallback and the follow-state copy are skipped.
     */
    public GuestRefreshPresenter(GuestRefreshViewProxy view, String userId) {
        super(view);
        mUserId = userId;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created here because they need getContext().
        mProfileService = RpcServiceHelper.createService(
                getContext(), IProfileService.class
        );

        mFeedService = RpcServiceHelper.createService(
                getContext(), IProfileFeedService.class
        );

        mImagePrefetchManager = new ImagePrefetcher(getContext());

        // The profile and feed requests both start in onCreate and may finish in either order; one
        // fills the header, the other the feed items.
        mProfileService.fetchProfileUserInfo(mUserId, new IRpcService.Callback<ProfileBean>() {
            @Override
            public void onSuccess(ProfileBean profileBean) {
                ProfileBean.ProfileInfo info = profileBean.getProfileInfo();
                GuestRecyclerPresenter presenter = mPresenter;
                presenter.mUserName = info.getName();
                // fall back to the entry feed's author name
                if (TextUtils.isEmpty(presenter.mUserName) && presenter.mFeed != null) {
                    presenter.mUserName = presenter.mFeed.getUser().getName();
                }
                presenter.mAdapter.setHeaderDataList(Collections.singletonList(info));
                presenter.mAdapter.notifyDataSetChanged();

                if (mFeed != null) {
                    // Copies the server's follow state onto the entry feed's author object, so any
                    // view holding that same object sees the current value.
                    mFeed.getUser().setFollowing(profileBean.getProfileInfo().isFollowing());
                }
            }

            @Override
            public void onFailure(Exception e, ProfileBean profileBean) {
                // do nothing
            }

            @Override
            public void onComplete(boolean success) {
                // do nothing
            }
        });

        refreshFeeds();
    }

    public final boolean refreshFeeds() {
        // While a request is in flight it returns false and sends nothing, so repeated pulls do
        // not stack requests; it returns true once a request is sent.
        if (isFeedLoading) {
            return false;
        }
        isFeedLoading = true;
        GuestEventLogger.logPullDown();
        mView.getAndroidView().setRefreshing(true);
        // The cursor argument is empty here rather than the saved mPcursor, and 20 items are
        // requested.
        mFeedService.fetchUserPosts(mUserId, "", 20,
                new IRpcService.Callback<FeedListBean>() {
                    @Override
                    public void onSuccess(FeedListBean result) {
                        mImagePrefetchManager.prefetchAll(result.getFeeds());
                        mPcursor = result.getPcursor();
                        GuestRecyclerPresenter presenter = mPresenter;
                        List<Feed> feeds = result.getFeeds();
                        // put the entry feed instance in place of its matching item
                        if (presenter.mFeed != null) {
                            for (int i = 0; i < feeds.size(); i++) {
                                if (feeds.get(i).equals(presenter.mFeed)) {
                                    feeds.remove(i);
                                    feeds.add(i, presenter.mFeed);
                                    break;
                                }
                            }
                        }
                        // Only the fresh page is diffed against the adapter, whereas the paging
                        // callback first appends to the adapter's list.
                        KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(presenter.mAdapter, feeds)
                                .dispatchUpdatesToAdapter();
                    }

                    @Override
                    public void onFailure(Exception e, FeedListBean result) {
                        // Cancelled or closed requests stay silent; any other error shows a toast.
                        if (!NetExceptionUtils.isCancelOrClosed(e)) {
                            KwaiToast.error(getContext(), R.string.toast_net_error).show();
                        }
                    }

                    @Override
                    public void onComplete(boolean success) {
                        // Runs on success and on failure, so the spinner stops and a new refresh
                        // is accepted either way.
                        isFeedLoading = false;
                        mView.getAndroidView().setRefreshing(false);
                    }
                }
        );
        return true;
    }
}

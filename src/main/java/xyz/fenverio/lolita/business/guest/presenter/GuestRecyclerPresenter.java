/*
 * Presenter for a list whose adapter holds a profile header, feed items and a footer. On create it
 * fills the header with placeholder profile data. After that it keeps the header like count and
 * the feed list in step with results returned from other screens and with like-count events. It
 * can start from a full Feed, which seeds the name, avatar and follow state, or from a bare user
 * id. onCreate copies the view's adapter into this presenter and its click presenter, so
 * onActivityResult and onEvent need onCreate to have run first, and the listener registered there
 * is removed in onDestroy.
 */
package xyz.fenverio.lolita.business.guest.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.google.gson.Gson;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.adapter.GuestFeedAdapter;
import xyz.fenverio.lolita.business.guest.viewproxy.GuestRecyclerViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean.ProfileInfo;

public class GuestRecyclerPresenter
        extends BasePresenter<GuestRecyclerViewProxy>
        implements IEventListener
{
    public GuestFeedAdapter mAdapter;
    public GuestRecyclerClickPresenter mClickPresenter;
    public Feed mFeed;
    public GuestRefreshPresenter mRefreshPresenter;
    public boolean isShowName;
    public boolean isSlidingDown;
    public String mUserName;
    private String mUserId;

    /**
     * Reads the user id from the feed's user, so feed must not be null; the click presenter
     * receives the same feed.
     */
    public GuestRecyclerPresenter(GuestRecyclerViewProxy recyclerView, Feed feed)
    {
        super(recyclerView);
        mFeed = feed;
        mUserId = mFeed.getUser().getId();
        mClickPresenter = new GuestRecyclerClickPresenter(this, mFeed);
    }

    /**
     * Leaves mFeed null, so onCreate fills the placeholder header with the user id only.
     */
    public GuestRecyclerPresenter(GuestRecyclerViewProxy recyclerView, String userId)
    {
        super(recyclerView);
        mUserId = userId;
        mClickPresenter = new GuestRecyclerClickPresenter(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mAdapter = mView.mAdapter;
        mClickPresenter.mAdapter = this.mAdapter;

        EventPublish.register(
                "EVENT_GUEST_PROFILE_REFRESH_USER_LIKE_INFO", this);

        // 需要显示占位信息
        ProfileInfo profileInfo = new ProfileInfo();
        profileInfo.setUserId(mUserId);
        if (null != mFeed) {
            profileInfo.setFollowing(mFeed.getUser().isFollowing());
            profileInfo.setName(mFeed.getUser().getName());
            profileInfo.setHead(mFeed.getUser().getHead());
        }
        profileInfo.setPlaceHoldInfo(true);
        // Replaces the header list with this single placeholder item and dispatches the diff to
        // the adapter.
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffHeaderAndUpdate(
                        mAdapter,
                        Collections.singletonList(profileInfo)
                        ).dispatchUpdatesToAdapter();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        EventPublish.unRegister("EVENT_GUEST_PROFILE_REFRESH_USER_LIKE_INFO", this);
    }

    /**
     * Replaces the footer data with a single false value and dispatches the diff.
     */
    final void updateFooter() {
        List<Boolean> booleanList = new ArrayList<>();
        booleanList.add(Boolean.FALSE);
        KwaiDiffUtil.Instance.newIns().calculateDiffFooterAndUpdate(mAdapter, booleanList).dispatchUpdatesToAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request codes 1000 or 1010 with RESULT_OK and a non-null intent; the
        // changed feed comes back as JSON, and any exception while handling it is printed and
        // swallowed.
        if (
                (requestCode == 1000 || requestCode == 1010)
                        && resultCode == Activity.RESULT_OK
                        && data != null
        ) {
            try {
                String photoJson = data.getStringExtra("RESULT_EXTRA_KEY_FEED");
                Feed feed = new Gson().fromJson(photoJson, Feed.class);
                int feedIndex = data.getIntExtra("RESULT_EXTRA_KEY_FEED_INDEX", -1);
                // -1 is the default when the index extra is absent, and the result is then
                // ignored.
                if (feedIndex == -1) return;

                // The index is used minus one against the inner items, for example 3 reads inner
                // item 2, which fits the one header item; the same index is later used as a layout
                // position.
                Feed oldFeed = (Feed) mAdapter.getInnerItemDataList().get(feedIndex - 1);
                if (!feed.contentEquals(oldFeed)) {
                    // Applies only the difference to the header; for example, a header of 100 with
                    // an old feed at 5 likes and a new one at 7 becomes 102.
                    if (feed.getCount().likeCount != oldFeed.getCount().likeCount) {
                        ProfileInfo oldProfileInfo = (ProfileInfo) mAdapter.getHeaderDataList().get(0);
                        // The header is copied through a Gson round trip so the item the adapter
                        // holds is not changed before the diff runs.
                        ProfileInfo profileInfo = new Gson().fromJson(new Gson().toJson(oldProfileInfo), ProfileInfo.class);
                        profileInfo.setLikeCount(
                                profileInfo.getLikeCount()
                                        + feed.getCount().likeCount
                                        - oldFeed.getCount().likeCount
                        );

                        KwaiDiffUtil.Instance.newIns().calculateDiffHeaderAndUpdate(
                                mAdapter,
                                Collections.singletonList(profileInfo)
                        ).dispatchUpdatesToAdapter();
                    }
                }

                final int tabId = data.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0);
                // The rest runs only when the tab id extra is -9999; a missing extra defaults to 0
                // and returns here.
                if (tabId != -9999) {
                    return;
                }

                final boolean delFlag = data.getBooleanExtra("RESULT_EXTRA_KEY_DELETE_FLAG", false);
                if (delFlag) {
                    // The shared player is released only for a deleted video, before the feed
                    // leaves the list.
                    if(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                        PlayerManager.getInstance().releasePlayer();
                    }

                    List<Feed> feeds = mAdapter.getInnerItemDataListBeNewone();
                    if (feeds != null) {
                        // remove finds the item through Feed.equals, and the shorter list is then
                        // diffed into the adapter.
                        feeds.remove(feed);
                        KwaiDiffUtil.Instance
                                .newIns()
                                .calculateDiffInnerItemAndUpdate(mAdapter, feeds)
                                .dispatchUpdatesToAdapter();
                    }
                    return;
                }

                if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                    // For a video that was not deleted, the row at feedIndex has its player view
                    // bound to the shared player; an off-screen row gives null and is skipped.
                    View view = this.mView.getAndroidView().getLayoutManager().findViewByPosition(feedIndex);
                    if (view != null) {
                        KwaiPlayerView player = (KwaiPlayerView) view.findViewById(R.id.feed_item_video_view);
                        if (player != null) {
                            PlayerManager.getInstance().bindSurface(player, true);
                        }
                    }
                }

                List<Feed> feeds = mAdapter.getInnerItemDataListBeNewone();
                // indexOf also relies on Feed.equals; a match is replaced at the same index by the
                // returned copy, otherwise the list stays as it is.
                int index = feeds.indexOf(feed);

                if (index != -1) {
                    feeds.remove(index);
                    feeds.add(index, feed);
                    KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, feeds).dispatchUpdatesToAdapter();
                }

                // Keeps mFeed current when the returned feed has the same photo id.
                if (mFeed != null && mFeed.getPhoto().photoId.equals(feed.getPhoto().photoId)) {
                    mFeed = feed;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onEvent(String tag, Object content)
    {
        if ("EVENT_GUEST_PROFILE_REFRESH_USER_LIKE_INFO"
                .equalsIgnoreCase(tag))
        {
            // The content must be an Integer offset added to the header like count, for example -1
            // on 10 gives 9; any other content type throws ClassCastException.
            int likeOffset = (Integer) content;
            ProfileInfo oldProfileInfo = (ProfileInfo) mAdapter.getHeaderDataList().get(0);
            ProfileInfo profileInfo = new Gson().fromJson(new Gson().toJson(oldProfileInfo), ProfileInfo.class);
            profileInfo.setLikeCount(profileInfo.getLikeCount() + likeOffset);
            KwaiDiffUtil.Instance.newIns().calculateDiffHeaderAndUpdate(mAdapter,
                    Collections.singletonList(profileInfo)).dispatchUpdatesToAdapter();
        }
        // Returns false for this tag and for every other tag.
        return false;
    }
}

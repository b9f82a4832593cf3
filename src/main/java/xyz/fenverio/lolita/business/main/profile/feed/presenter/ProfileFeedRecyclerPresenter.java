/*
 * Presents the profile feed list by editing the adapter taken from the view proxy in onCreate,
 * sending each list change through KwaiDiffUtil so the adapter gets item-level updates. Pages
 * arrive from the refresh presenter through onRefreshDataSuccess and onLoadMoreDataSuccess. Login,
 * logout and upload-deletion events arrive through event-bus listeners registered in onCreate and
 * dropped in onDestroy. Results from a detail screen come back through onActivityResult and either
 * remove one feed or replace it. The empty-list state is reported by publishing the no-data
 * events.
 */
package xyz.fenverio.lolita.business.main.profile.feed.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.util.ListUpdateCallback;
import android.util.SparseArray;
import android.view.View;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.google.gson.Gson;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.main.profile.feed.adapter.ProfileFeedAdapter;
import xyz.fenverio.lolita.business.main.profile.feed.viewproxy.ProfileFeedRecyclerViewProxy;

public class ProfileFeedRecyclerPresenter extends
        BasePresenter<ProfileFeedRecyclerViewProxy> {

    public ProfileFeedAdapter mAdapter;

    /**
     * Fixed at -9998 and never changed here. It suffixes event categories and the saved-state key,
     * so anything listening for or publishing those tab-scoped categories must use the same value.
     */
    public int mTabId = -9998;
    public boolean isSlidingDown;

    /**
     * onLoginEvent calls refresh on this, so it must be set before a login-success event arrives.
     */
    public ProfileFeedRefreshPresenter mRefreshPresenter;
    public ProfileFeedClickPresenter mFeedClickPresenter;

    private IEventListener mDeleteUploadFeedListener;

    public ProfileFeedRecyclerPresenter(ProfileFeedRecyclerViewProxy view) {
        super(view);
        mDeleteUploadFeedListener = this::onDeleteUploadFeed;
        // Field initializers have already run, so the tab id passed here is -9998. The click
        // presenter's adapter is filled in later, in onCreate, once the view proxy's adapter is
        // read.
        mFeedClickPresenter = new ProfileFeedClickPresenter(this, mTabId);
    }

    /**
     * Kept as one field so that unRegister in onDestroy receives the same listener object that was
     * registered. A new method reference would be a different object.
     */
    private IEventListener mLoginListener = this::onLoginEvent;

    private boolean onLoginEvent(String category, Object parameter) {
        if (category.equals("EVENT_ON_LOGOUT_SUCCESS")) {
            // 退出登录的时候直接清空当前正常显示的列表
            mAdapter.setInnerItemDataList(null);
            // The list is set to null instead of being diffed, so a full data-set change is
            // signalled.
            mAdapter.notifyDataSetChanged();
        } else if (category.equals("EVENT_ON_LOGIN_SUCCESS")) {
            mRefreshPresenter.refresh();
        }
        return false;
    }

    /**
     * The parameter must be a Feed, or the cast throws out of the listener. Matching uses Feed's
     * equals, and nothing happens if the feed is not in the list.
     */
    private boolean onDeleteUploadFeed(String category, Object parameter) {
        Feed uploadFeed = (Feed) parameter;
        List<Feed> feeds = mAdapter.getInnerItemDataListBeNewone();
        if (feeds.contains(uploadFeed)) {
            feeds.remove(uploadFeed);
            KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(
                    mAdapter, feeds).dispatchUpdatesToAdapter();

            // The no-data events are published only when a feed was actually removed.
            if (feeds.isEmpty()) {
                EventPublish.publish("EVENT_PROFILE_FEED_NO_DATA_VISIBLE");
            } else {
                EventPublish.publish("EVENT_PROFILE_FEED_NO_DATA_GONE");
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The adapter is borrowed from the view proxy, so it must exist there before onCreate.
        // Every other method here assumes mAdapter is non-null.
        mAdapter = mView.mProfileFeedRecycleAdapter;
        mFeedClickPresenter.mAdapter = mAdapter;

        // Each register call has a matching unRegister in onDestroy with the same category and
        // listener.
        EventPublish.register("EVENT_ON_LOGIN_SUCCESS",
                mLoginListener);
        EventPublish.register("EVENT_ON_LOGOUT_SUCCESS",
                mLoginListener);
        EventPublish.register("EVENT_DELETE_UPLOAD_FEED",
                mDeleteUploadFeedListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_ON_LOGIN_SUCCESS",
                mLoginListener);
        EventPublish.unRegister("EVENT_ON_LOGOUT_SUCCESS",
                mLoginListener);
        EventPublish.unRegister("EVENT_DELETE_UPLOAD_FEED",
                mDeleteUploadFeedListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding the list releases the shared player. onActivityResult can later rebind it for
            // a video item.
            PlayerManager.getInstance().releasePlayer();
        }
    }

    /**
     * Diffs the footer against a list holding a single Boolean.FALSE. It is called after each
     * non-empty page is appended.
     */
    public final void resetFooter() {
        List list = new ArrayList<>();
        list.add(Boolean.FALSE);
        KwaiDiffUtil.Instance.newIns().calculateDiffFooterAndUpdate(
                mAdapter, list).dispatchUpdatesToAdapter();
    }

    public void onRefreshDataSuccess(List<Feed> feeds) {
        // A null list counts as a failed refresh and the shown items are kept. The error category
        // carries the tab suffix, for example EVENT_ON_FEED_NETWORK_ERROR-9998, and is published
        // only when nothing is shown.
        if (feeds == null) {
            if (mAdapter.getInnerItemDataList().isEmpty()) {
                EventPublish.publish("EVENT_ON_FEED_NETWORK_ERROR" + mTabId);
            }
            return;
        }
        // An empty but non-null list still goes through the diff below, so the adapter is diffed
        // against no items.
        if (feeds.isEmpty()) {
            EventPublish.publish("EVENT_PROFILE_FEED_NO_DATA_VISIBLE");
        } else {
            EventPublish.publish("EVENT_PROFILE_FEED_NO_DATA_GONE");
        }
        // 刷新后每次更新都滚回列表顶部
        KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(
                mAdapter, feeds).dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public final void onInserted(int position, int count) {
                // Each callback notifies the adapter first and then scrolls, so the scroll applies
                // to the updated list.
                mAdapter.notifyItemRangeInserted(position, count);
                mView.getAndroidView().scrollToPosition(0);
            }

            @Override
            public final void onRemoved(int position, int count) {
                mAdapter.notifyItemRangeRemoved(position, count);
                mView.getAndroidView().scrollToPosition(0);
            }

            @Override
            public final void onMoved(int fromPosition, int toPosition) {
                mAdapter.notifyItemMoved(fromPosition, toPosition);
                mView.getAndroidView().scrollToPosition(0);
            }

            @Override
            public final void onChanged(int position, int count, Object payload) {
                mAdapter.notifyItemRangeChanged(position, count, payload);
                mView.getAndroidView().scrollToPosition(0);
            }
        });
    }

    public void onLoadMoreDataSuccess(List<Feed> feeds) {
        // Null or empty pages are ignored, so the footer is not reset for them either.
        if (feeds != null && !feeds.isEmpty()) {
            // The new page is appended after the current items, so only the tail differs when the
            // list is diffed back in.
            List<Feed> list = mAdapter.getInnerItemDataListBeNewone();
            list.addAll(feeds);
            KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(
                    mAdapter, list).dispatchUpdatesToAdapter();
            resetFooter();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The recycler's view-hierarchy state is stored under a key that includes the tab id read
        // through the view proxy's presenter, for example profile_feed_recycler_view_-9998.
        SparseArray<Parcelable> states = new SparseArray<>();
        ((KwaiRecyclerView) mView.mView).saveHierarchyState(states);
        outState.putSparseParcelableArray("profile_feed_recycler_view_"
                + ((ProfileFeedRecyclerPresenter) mView.mPresenter).mTabId, states);
    }

    @Override
    public void onRestoreSaveInstanceState(Bundle savedInstanceState) {
        super.onRestoreSaveInstanceState(savedInstanceState);
        SparseArray<Parcelable> states = savedInstanceState.getSparseParcelableArray("profile_feed_recycler_view_"
                + ((ProfileFeedRecyclerPresenter) mView.mPresenter).mTabId);
        // When no state was saved under this key, the recycler is left as it is.
        if (states != null) {
            ((KwaiRecyclerView) mView.mView).restoreHierarchyState(states);
        }
    }

    /**
     * 删除视频，更新数据
     *
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request codes 1000 and 1010 with RESULT_OK and a non-null Intent. Any other
        // result returns early.
        if ((requestCode != 1000
                && requestCode != 1010)
                || resultCode != Activity.RESULT_OK
                || data == null) {
            return;
        }
        try {
            String json = data.getStringExtra("RESULT_EXTRA_KEY_FEED");
            Feed feed = new Gson().fromJson(json, Feed.class);
            // -1 is the default when the index extra is missing, and such a result is ignored.
            int position = data.getIntExtra("RESULT_EXTRA_KEY_FEED_INDEX", -1);
            if (position == -1) {
                return;
            }
            // A missing tab id defaults to 0, which never equals -9998, so results without that
            // extra are dropped.
            int tabId = data.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0);
            if (tabId != mTabId) {
                return;
            }
            boolean isDelete = data.getBooleanExtra("RESULT_EXTRA_KEY_DELETE_FLAG", false);
            if (isDelete) {
                List<Feed> list = mAdapter.getInnerItemDataListBeNewone();
                // Relies on Feed's equals to match the deserialized copy against the item held in
                // the list.
                list.remove(feed);
                KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(
                        mAdapter, list).dispatchUpdatesToAdapter();
            } else {
                // 如果之前点开的是视频，把播放器重新绑定给原先的 View
                if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                    // position is the index sent back with the result. findViewByPosition returns
                    // null when that row is not laid out, and then no rebinding happens.
                    View targetView = mView.getAndroidView().getLayoutManager()
                            .findViewByPosition(position);
                    if (targetView != null) {
                        KwaiPlayerView videoView =
                                targetView.findViewById(R.id.feed_item_video_view);
                        if (videoView != null) {
                            PlayerManager.getInstance().bindSurface(videoView, true);
                        }
                    }
                }

                // Swaps in the returned copy at the same index, so the diff sees its new contents
                // while the order stays the same. A feed that is no longer in the list is left
                // alone.
                List<Feed> oldList = mAdapter.getInnerItemDataListBeNewone();
                int index = oldList.indexOf(feed);
                if (index != -1) {
                    oldList.remove(index);
                    oldList.add(index, feed);
                    KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(
                            mAdapter, oldList).dispatchUpdatesToAdapter();
                }
            }
        } catch (Exception e) {
            // Any failure in the steps above, such as malformed JSON or a feed without a photo, is
            // printed and otherwise ignored.
            e.printStackTrace();
        }
    }
}

/*
 * Handles the server's reply to a request to delete one feed item, started by deleteFeed in the
 * follow-feed click presenter. On success it flags the feed as deleted, removes it from the
 * adapter's item list, diffs the adapter to the shorter list, saves that list as the tab's cached
 * feeds and publishes events. On failure it shows an error toast. onComplete closes the progress
 * dialog that deleteFeed opened before sending the request.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter;

import cn.elnenia.android.lib.event.EventPublish;

import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.follow.helper.FeedCacheHelper;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

/**
 * Keeps the presenter so the reply can reach its adapter, tab id and context, plus the feed being
 * deleted and the dialog to close.
 */
final class DeleteResultCallback implements IRpcService.Callback {

    final FollowFeedRecyclerClickPresenter presenter;
    final Feed feed;
    final ProgressDialogFragment progressDialog;

    DeleteResultCallback(FollowFeedRecyclerClickPresenter presenter, Feed feed, ProgressDialogFragment progressDialog) {
        this.presenter = presenter;
        this.feed = feed;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(Object o) {
        BizBaseBean response = (BizBaseBean) o;
        // The feed object is flagged before the adapter check, so it is marked deleted even when
        // the adapter is already gone.
        feed.setDelete(true);
        if (presenter.mAdapter == null) {
            return;
        }
        List<Feed> feeds = presenter.mAdapter.getInnerItemDataListBeNewone();
        // Removal matches by equals; if the feed is not in the list, the list is unchanged and the
        // diff below finds no change.
        feeds.remove(feed);
        // Computes the difference between the adapter's current items and the shortened list and
        // applies it to the adapter.
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffInnerItemAndUpdate(
                        presenter.mAdapter,
                        feeds)
                .dispatchUpdatesToAdapter();
        // Saves the shortened list under this tab's id, so the cached feeds no longer hold the
        // deleted item.
        FeedCacheHelper.saveFeeds(presenter.mTabId, feeds);
        // An empty list asks this tab to refresh through an event name that ends in the tab id,
        // for example tab 3 gives "EVENT_REQUEST_FEED_REFRESH3". Otherwise the no-data view is
        // told to hide.
        if (feeds.isEmpty()) {
            EventPublish.publish("EVENT_REQUEST_FEED_REFRESH" + presenter.mTabId);
        } else {
            EventPublish.publish("EVENT_FOLLOW_FEED_NO_DATA_GONE");
        }
        // The upload-cache event is sent only when removeCachedFeed reports true.
        if (UploadCache.removeCachedFeed(feed)) {
            EventPublish.publish("EVENT_DELETE_UPLOAD_CACHE_FEED");
        }
        EventPublish.publish("EVENT_DELETE_UPLOAD_FEED", feed);
    }

    @Override
    public void onFailure(Exception e, Object o) {
        BizBaseBean response = (BizBaseBean) o;
        KwaiToast.error(presenter.getContext(), R.string.toast_post_feed_delete_failed).show();
    }

    @Override
    public void onComplete(boolean silently) {
        // The state-loss variant lets the dialog close even if the activity has already saved its
        // state.
        progressDialog.dismissAllowingStateLoss();
    }
}

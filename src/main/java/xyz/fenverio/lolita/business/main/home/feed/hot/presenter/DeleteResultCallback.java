/*
 * Handles the delete request for one hot-list feed. On success it marks the feed deleted, removes
 * it from the tab's cached list, updates the adapter by diff and publishes delete events; on
 * failure it shows an error toast. The presenter supplies tab id, adapter and context.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.presenter;

import cn.elnenia.android.lib.event.EventPublish;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

/**
 * Result of deleting the user's own feed. The caller's progress dialog is closed in onComplete on
 * both success and failure.
 */
final class DeleteResultCallback implements IRpcService.Callback {
    final HotRecyclerClickPresenter presenter;
    final Feed feed;
    /**
     * Dismissed only in onComplete, never in the success or failure methods.
     */
    final ProgressDialogFragment dialog;

    DeleteResultCallback(HotRecyclerClickPresenter presenter, Feed feed, ProgressDialogFragment dialogFragment) {
        this.presenter = presenter;
        this.feed = feed;
        this.dialog = dialogFragment;
    }

    @Override
    public void onSuccess(Object o) {
        BizBaseBean rsp = (BizBaseBean) o;
        // The feed is flagged as deleted before removal, so anything still holding this object
        // sees the flag.
        feed.setDelete(true);
        // Works on a copy of the cached list, and a list must already be cached for this tab. Here
        // the diff is applied before the cache write, the reverse of the dislike path.
        Collection<Feed> feeds = (Collection<Feed>) MemoryStorage.getInstance().get("CACHE_REFRESH_FEED_DATA_LIST" + presenter.mTabId);
        // Copying leaves the cached collection itself untouched until the put below replaces it.
        List<Feed> list2 = new ArrayList<>(feeds);
        // remove matches by equals and drops only the first match; when nothing matches, list2
        // equals the cached contents.
        list2.remove(feed);
        KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(presenter.mAdapter, list2).dispatchUpdatesToAdapter();
        // Same key as the read above; for example tab id 3 uses "CACHE_REFRESH_FEED_DATA_LIST3".
        MemoryStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" + presenter.mTabId, list2);
        // Uploaded feeds also trigger a clear of the upload cache. The delete event with the feed
        // as payload is published for every deleted feed.
        if (UploadCache.removeCachedFeed(feed)) {
            // Published only when removeCachedFeed returns true.
            EventPublish.publish("EVENT_DELETE_UPLOAD_CACHE_FEED");
        }
        EventPublish.publish("EVENT_DELETE_UPLOAD_FEED", feed);
    }

    @Override
    public void onFailure(Exception e, Object o) {
        BizBaseBean rsp = (BizBaseBean) o;
        // Failure leaves the feed, the cache and the adapter untouched; only the toast is shown.
        KwaiToast.error(presenter.getContext(), R.string.toast_post_feed_delete_failed).show();
    }

    @Override
    public void onComplete(boolean isSuccess) {
        // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws after
        // the activity has saved its state.
        dialog.dismissAllowingStateLoss();
    }
}

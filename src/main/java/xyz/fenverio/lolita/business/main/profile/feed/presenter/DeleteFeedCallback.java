/*
 * Handles the server reply to a single-photo delete request sent from the profile feed's more
 * menu. On success it marks the feed deleted, removes it from the adapter's item list, diffs that
 * list into the adapter, and publishes events that update the empty-state view, the upload cache
 * and the profile user info. On failure it shows an error toast. onComplete dismisses the progress
 * dialog that was shown before the request.
 */
package xyz.fenverio.lolita.business.main.profile.feed.presenter;

import cn.elnenia.android.lib.event.EventPublish;

import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

final class DeleteFeedCallback implements IRpcService.Callback {

    final ProfileFeedClickPresenter presenter;
    final Feed feed;
    final ProgressDialogFragment progressDialog;

    DeleteFeedCallback(ProfileFeedClickPresenter presenter, Feed feed, ProgressDialogFragment progressDialog) {
        this.presenter = presenter;
        this.feed = feed;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onSuccess(Object o) {
        BizBaseBean deleteResult = (BizBaseBean) o;
        feed.setDelete(true);
        // The diff below compares this list with what the adapter currently shows, so the feed
        // must be removed from it before the diff runs. remove relies on Feed equality and leaves
        // the list unchanged if the feed is not in it.
        List nowList = presenter.mAdapter.getInnerItemDataListBeNewone();
        nowList.remove(feed);
        KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(presenter.mAdapter, nowList).dispatchUpdatesToAdapter();
        // An empty list after the removal switches the no-data view on; any remaining item hides
        // it.
        if (nowList.isEmpty()) {
            EventPublish.publish("EVENT_PROFILE_FEED_NO_DATA_VISIBLE");
        } else {
            EventPublish.publish("EVENT_PROFILE_FEED_NO_DATA_GONE");
        }
        // The cache event is published only when removeCachedFeed reports that it removed
        // something. The delete event that follows is always published and carries the feed.
        if (UploadCache.removeCachedFeed(feed)) {
            EventPublish.publish("EVENT_DELETE_UPLOAD_CACHE_FEED");
        }
        EventPublish.publish("EVENT_DELETE_UPLOAD_FEED", feed);
        //刷新profile数据
        EventPublish.publish("EVENT_PROFILE_REFRESH_USER_INFO");
    }

    @Override
    public final void onFailure(Exception e, Object o) {
        BizBaseBean deleteResult = (BizBaseBean) o;
        KwaiToast.error(presenter.getContext(),
                R.string.toast_post_feed_delete_failed).show();
    }

    @Override
    public final void onComplete(boolean b) {
        progressDialog.dismissAllowingStateLoss();
    }
}

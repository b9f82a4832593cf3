/*
 * Handles the reply to a feed page request for a GuestRefreshPresenter. On success it prefetches
 * the page's images and puts the recycler presenter's entry feed object in place of any equal
 * item. It then appends the page to the adapter's item list, diffs the result into the adapter,
 * refreshes the footer and saves the new cursor. On failure it shows an error toast unless the
 * request was cancelled or closed, then refreshes the footer. onComplete clears both loading flags
 * whatever the outcome.
 */
package xyz.fenverio.lolita.business.guest.presenter;

import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.framework.net.NetExceptionUtils;

public final class GuestRefreshPresenter$3 implements IRpcService.Callback<FeedListBean> {
    /**
     * Owning refresh presenter; every field this callback reads or changes lives on it.
     */
    final GuestRefreshPresenter refreshPresenter;

    public GuestRefreshPresenter$3(GuestRefreshPresenter refreshPresenter) {
        this.refreshPresenter = refreshPresenter;
    }

    @Override
    public void onSuccess(FeedListBean result) {
        refreshPresenter.mImagePrefetchManager.prefetchAll(result.getFeeds());
        GuestRecyclerPresenter presenter = refreshPresenter.mPresenter;
        List<Feed> feeds = result.getFeeds();
        // put the entry feed instance in place of its matching item
        if (presenter.mFeed != null) {
            for (int i = 0; i < feeds.size(); i++) {
                // Matching uses Feed.equals and replaces only the first match; remove then add at
                // the same index keeps order and size, so a match at index 3 leaves the entry feed
                // at index 3.
                if (feeds.get(i).equals(presenter.mFeed)) {
                    feeds.remove(i);
                    feeds.add(i, presenter.mFeed);
                    break;
                }
            }
        }
        List<Feed> innerItemDataListBeNewone = presenter.mAdapter.getInnerItemDataListBeNewone();
        // The page is appended after whatever the adapter's list already holds, and only then is
        // the diff computed against the adapter.
        innerItemDataListBeNewone.addAll(feeds);
        KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(presenter.mAdapter, innerItemDataListBeNewone)
                .dispatchUpdatesToAdapter();
        presenter.updateFooter();
        // Kept on the refresh presenter; refreshFeeds overwrites it with the cursor of a fresh
        // first page.
        refreshPresenter.mPcursor = result.getPcursor();
    }

    @Override
    public void onFailure(Exception e, FeedListBean result) {
        if (!NetExceptionUtils.isCancelOrClosed(e)) {
            KwaiToast.error(refreshPresenter.getContext(), R.string.toast_net_error).show();
        }
        refreshPresenter.mPresenter.updateFooter();
    }

    @Override
    public void onComplete(boolean success) {
        // Runs after both success and failure, so a failed page still frees the flags for the next
        // request.
        refreshPresenter.isFeedLoading = false;
        refreshPresenter.isFeedLoadMore = false;

    }
}

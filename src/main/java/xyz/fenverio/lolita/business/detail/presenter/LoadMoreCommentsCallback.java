/*
 * Handles the response for a further page of comments. It appends the page to the items already
 * shown, records it as the presenter's latest page, and on completion clears the same fetching
 * flag and cancel handle as the first fetch. Cancelled or closed requests fail silently; other
 * failures show a network error toast.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;
import xyz.fenverio.lolita.framework.net.NetExceptionUtils;

public class LoadMoreCommentsCallback implements IRpcService.Callback {
    final DetailRecyclerPresenter detailPresenter;
    public LoadMoreCommentsCallback(DetailRecyclerPresenter presenter) {
        this.detailPresenter = presenter;
    }

    @Override
    public void onFailure(final Exception e, Object o) {
        CommentsBean commentsBean = (CommentsBean)o;
        if (e != null) {
            e.printStackTrace();
        }
        if (!NetExceptionUtils.isCancelOrClosed(e)) {
            KwaiToast.error(detailPresenter.getContext(), R.string.toast_net_error).show();
        }
    }

    @Override
    public void onSuccess(Object o) {
        CommentsBean commentsBean = (CommentsBean)o;
        // New comments go after everything already shown, including locally inserted ones: 20
        // shown plus 20 received gives 40. Duplicates are not filtered here.
        List<Object> list = new ArrayList<>(detailPresenter.mAdapter.getInnerItemDataList());
        list.addAll(commentsBean.getComments());
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffInnerItemAndUpdate(detailPresenter.mAdapter, list)
                .dispatchUpdatesToAdapter();
        detailPresenter.mLastCommentsBean = commentsBean;
    }

    @Override
    public void onComplete(boolean isSuccess) {
        // Runs after success or failure, so another page can be requested; the footer offers the
        // empty state only when the list is empty.
        detailPresenter.isFetching = false;
        detailPresenter.updateFooterState(detailPresenter.mAdapter.getInnerItemDataListBeNewone().isEmpty());
        detailPresenter.mICancelFeature = null;
    }
}

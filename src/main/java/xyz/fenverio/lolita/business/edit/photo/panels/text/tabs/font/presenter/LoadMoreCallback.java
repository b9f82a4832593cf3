/*
 * Handles a load-more page for EditTextFontLoadDataPresenter. A non-empty page updates the cursor,
 * hides the footer spinner and appends the fonts to the adapter's items. An empty page or a
 * failure only hides the spinner. In every case onComplete hides the load view and releases
 * isLoading.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter;

import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontBean;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontListBean;

/**
 * 字体列表加载更多的callback
 */
public final class LoadMoreCallback implements IRpcService.Callback<FontListBean> {
    final EditTextFontLoadDataPresenter loadDataPresenter;

    public LoadMoreCallback(EditTextFontLoadDataPresenter presenter) {
        loadDataPresenter = presenter;
    }

    @Override
    public void onSuccess(FontListBean bizBaseBean) {
        // An empty page leaves mPcursor unchanged, so the next load-more asks for the same page
        // again.
        if (bizBaseBean.getFontList() == null || bizBaseBean.getFontList().isEmpty()) {
            new RuntimeException("FontListBean is null or empty");
            resetFooterView();
            return;
        }

        // 刷新下载状态
        EditTextFontLoadDataPresenter.refreshDownloadStatus(bizBaseBean);

        // 加载更多成功
        loadDataPresenter.mPcursor = bizBaseBean.getPcursor();
        loadDataPresenter.mRecyclerPresenter.resetFooter();

        // 获取原有
        List<FontBean> beNewOneList =
                loadDataPresenter.mRecyclerPresenter.mView.mFontAdapter.getInnerItemDataListBeNewone();
        // 重新组装
        beNewOneList.addAll(bizBaseBean.getFontList());
        // Only the new page is marked. Its beans are the same objects just appended, so they are
        // flagged even though this runs after addAll.
        loadDataPresenter.mRecyclerPresenter.markSelectedInList(bizBaseBean);
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffInnerItemAndUpdate(loadDataPresenter.mRecyclerPresenter.mView.mFontAdapter,
                        beNewOneList).dispatchUpdatesToAdapter();
    }

    @Override
    public void onFailure(Exception exception, FontListBean bizBaseBean) {
        resetFooterView();
    }

    private void resetFooterView() {
        loadDataPresenter.mRecyclerPresenter.resetFooter();
    }

    @Override
    public void onComplete(boolean isSuccess) {
        loadDataPresenter.mView.setViewVisible(false);
        loadDataPresenter.isLoading = false;
    }
}

/*
 * Handles the result of one font download for the bean that was clicked. On success it marks the
 * bean Downloaded and stores its id as a key in edit_cache, so later lists treat it as downloaded.
 * It then selects and applies the font through the recycler presenter. On failure it resets the
 * bean to NoDownload, removes the key, refreshes the rows and shows a network error toast.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.io.File;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontBean;

/**
 * 字体下载callback
 */
final class FontDownloadCallback implements IRpcService.Callback<File> {
    final EditTextFontLoadDataPresenter loadDataPresenter;
    final FontBean fontBean;

    FontDownloadCallback(EditTextFontLoadDataPresenter loadDataPresenter,
                         FontBean fontBean) {
        this.loadDataPresenter = loadDataPresenter;
        this.fontBean = fontBean;
    }

    @Override
    public void onSuccess(File file) {
        fontBean.setDownloadStatus(FontBean.DownloadStatus.Downloaded);

        // refreshDownloadStatus checks only that the key exists, not its value.
        SharedStorage.getApplyPrefs("edit_cache").putBoolean2(fontBean.getId(), true);

        // 选中状态  并 应用字体
        loadDataPresenter.mRecyclerPresenter.selectFont(fontBean);
        loadDataPresenter.mRecyclerPresenter.applyDownloadedFont(fontBean);
    }

    @Override
    public void onFailure(Exception exception, File file) {
        // Back to NoDownload, so the next click on this font starts a new download.
        fontBean.setDownloadStatus(FontBean.DownloadStatus.NoDownload);

        // 下载失败因该无任何缓存
        SharedStorage.getApplyPrefs("edit_cache").remove2(fontBean.getId());

        // 刷新 页面显示下载失败
        EditTextFontRecyclerPresenter presenter = loadDataPresenter.mRecyclerPresenter;

        presenter.mView.mFontAdapter.notifyDataSetChanged();
        KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
    }

    @Override
    public void onComplete(boolean isSuccess) {
    }
}

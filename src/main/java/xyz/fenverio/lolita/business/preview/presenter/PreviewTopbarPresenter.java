/*
 * Backs the preview top bar's overflow action. It shows a one-item list dialog and, when a row is
 * picked, closes the preview and removes the matching entry from the download list. The file path
 * given at construction is the only state, and it is what gets matched against download items.
 */
package xyz.fenverio.lolita.business.preview.presenter;

import android.annotation.SuppressLint;
import android.view.View;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.download.model.MediaType;
import xyz.fenverio.lolita.business.preview.viewproxy.PreviewTopbarViewProxy;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.widge.dialog.SimpleListDialog;

public class PreviewTopbarPresenter extends BasePresenter<PreviewTopbarViewProxy> {

    private final String mFilePath;

    public PreviewTopbarPresenter(PreviewTopbarViewProxy viewProxy, String filePath) {
        super(viewProxy);
        this.mFilePath = filePath;
    }

    @SuppressLint("MissingPermission")
    public final void showMoreDialog() {

        SimpleListDialog dialog = new SimpleListDialog();
        dialog.setItems(getString(R.string.dialog_more_delete_text));
        // The listener ignores the clicked position, so any row leads to the delete path; only one
        // item is set.
        dialog.listener = (v, position) -> onDeleteConfirmed(dialog, v, position);
        dialog.show(getAttachActivity().getSupportFragmentManager(), "more_dialog");
    }

    private void onDeleteConfirmed(SimpleListDialog dialog, View v, int position) {
        dialog.dismissAllowingStateLoss();

        // The activity is finished before the download entry is looked up, so the screen closes
        // whatever match returns.
        getAttachActivity().finish();

        MediaType.Completed completed = MediaType.TypeMatcher.match(mFilePath);
        // A null result from match leaves the download list unchanged, but the screen still
        // closes.
        if (completed != null) {
            DownloadManager.removeItem(completed);
        }
    }
}

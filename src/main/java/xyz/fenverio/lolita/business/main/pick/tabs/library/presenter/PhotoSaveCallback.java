/*
 * Last step of opening a library photo. Once the bitmap is saved, it closes the progress dialog.
 * Unless an EditPhotoActivity is already on the activity stack, it then logs the click and opens
 * the editor on the saved file. On error it closes the dialog and shows a network error toast.
 * Both paths recycle the decoded bitmap, since it is not used after the save.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.presenter;

import android.graphics.Bitmap;

import cn.elnenia.android.lib.activity.ActivityStack;

import com.kwai.android.widget.support.toast.KwaiToast;

import java.io.File;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.main.pick.logging.PickStatsLogger;
import xyz.fenverio.lolita.framework.file.FileUtils2;

/**
 * Opens the photo editor with the saved copy and releases the bitmap.
 */
final class PhotoSaveCallback extends FileUtils2.BitmapUtils.Callback {

  final PhotoDownloadCallback downloadCallback;
  final File file;
  final Bitmap bitmap;

  PhotoSaveCallback(PhotoDownloadCallback downloadCallback, File file, Bitmap bitmap) {
    this.downloadCallback = downloadCallback;
    this.file = file;
    this.bitmap = bitmap;
  }

  @Override
  public final void onSuccess(Object result) {
    downloadCallback.fetchCallback.dialog.dismissAllowingStateLoss();
    // indexOf gives -1 when no editor is on the stack; the check keeps a second editor from being
    // started over an existing one.
    if (ActivityStack.indexOf(EditPhotoActivity.class) == -1) {
      PickStatsLogger.logPhotoAreaClick("library",
          "" + downloadCallback.fetchCallback.photo.getId());
      EditPhotoActivity.start(downloadCallback.fetchCallback.presenter.getContext(),
          file.getAbsolutePath());
    }
    // The null check covers a decode that produced no bitmap.
    if (bitmap != null) {
      bitmap.recycle();
    }
  }

  @Override
  public final void onError() {
    downloadCallback.fetchCallback.dialog.dismissAllowingStateLoss();
    KwaiToast.error(downloadCallback.fetchCallback.presenter.getContext(), R.string.toast_net_error)
        .show();
    if (bitmap != null) {
      bitmap.recycle();
    }
  }
}

/*
 * Receives the results of thumbnail generation for export. When a batch completes, it closes the
 * progress dialog and then either opens the upload screen with the first generated file or shows a
 * failure toast when no file came back. The upload screen is told that the result is a photo only
 * when the presenter has no duration and its preview controller reports an image source.
 */
package xyz.fenverio.lolita.business.edit.photo.presenter;

import com.kwai.android.foundation.crop.chain.ThumbnailGenerator2;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.upload.UploadActivity;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

public final class ThumbnailResultListener implements ThumbnailGenerator2.ThumbnailListener {
  public ThumbnailResultListener(EditTopBarPresenter presenter, ProgressDialogFragment dialog) {
    this.presenter = presenter;
    this.dialog = dialog;
  }

  final EditTopBarPresenter presenter;
  final ProgressDialogFragment dialog;

  @Override
  public final void onThumbnail(PreviewController controller, Object token, int index, long time,
      double progress) {
    String path = (String) token;
  }

  @Override
  public final void onThumbnails(PreviewController controller, List thumbnails,
      double progress) {
    // The dialog is closed first in both branches, allowing state loss so the dismissal does not
    // fail after the host has saved its state.
    dialog.dismissAllowingStateLoss();

    if (!thumbnails.isEmpty()) {
      String filePath = (String) thumbnails.get(0);
      // For example, mHasDuration false with an image source gives true, while a set duration
      // gives false whatever the source is.
      boolean isPhoto = !presenter.mHasDuration
          && presenter.mPreviewController.isImageSource();
      UploadActivity.start(presenter.getContext(), filePath, isPhoto);
    } else {
      KwaiToast.error(presenter.getContext(), R.string.toast_edit_video_make_failure).show();
    }
  }
}

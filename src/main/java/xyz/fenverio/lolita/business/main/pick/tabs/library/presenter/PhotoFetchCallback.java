/*
 * First step of opening a library photo. When the EncodeConfig request succeeds, it starts
 * downloading the photo's image path with a PhotoDownloadCallback; the result itself is not read.
 * It holds the presenter, the picked photo and the progress dialog, which the later callbacks
 * reach through it.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.presenter;

import android.net.Uri;

import com.android.kwai.foundation.network.IRpcService;

import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.EncodeConfig;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.framework.image.download.ImageDownloader;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

/**
 * Starts downloading the picked photo once the request succeeds.
 */
public final class PhotoFetchCallback extends IRpcService.CallbackAdapter<EncodeConfig> {

  final LibraryRecyclerPresenter presenter;
  final PickPhotoItemBean photo;
  final ProgressDialogFragment dialog;

  public PhotoFetchCallback(LibraryRecyclerPresenter presenter, PickPhotoItemBean photo,
      ProgressDialogFragment dialog) {
    this.presenter = presenter;
    this.photo = photo;
    this.dialog = dialog;
  }

  @Override
  public final void onFailure(Exception e, EncodeConfig config) {
    // The adapter's own failure handling runs first; only the dialog is closed here, and no toast
    // is shown.
    super.onFailure(e, config);
    dialog.dismissAllowingStateLoss();
  }

  @Override
  public final void onSuccess(EncodeConfig result) {
    ImageDownloader.download2(Uri.parse(photo.getImagePath()), new PhotoDownloadCallback(this));
  }
}

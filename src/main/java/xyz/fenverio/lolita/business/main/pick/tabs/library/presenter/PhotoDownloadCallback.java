/*
 * Second step of opening a library photo. After the image file is downloaded, it decodes the file
 * into a bitmap and writes a JPEG copy to the library folder of the cache directory.
 * PhotoSaveCallback then receives the save result. The dialog, photo and presenter are reached
 * through the PhotoFetchCallback that created it. A failed download dismisses that dialog and
 * shows a network error toast.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.presenter;

import android.graphics.Bitmap;

import com.kwai.android.widget.support.toast.KwaiToast;

import java.io.File;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.file.FileUtils2;
import xyz.fenverio.lolita.framework.image.download.ImageDownloader;

/**
 * Stores the downloaded photo as a JPEG in the "library" cache folder.
 */
final class PhotoDownloadCallback implements ImageDownloader.DownloadCallback {

  final PhotoFetchCallback fetchCallback;

  PhotoDownloadCallback(PhotoFetchCallback fetchCallback) {
    this.fetchCallback = fetchCallback;
  }

  @Override
  public final void onSuccess(File targetFile) {
    Bitmap bitmap = FileUtils2.BitmapUtils.decodeBitmap(targetFile);

    final File dirCache = CacheDirs.getCacheDir();
    File dirLibrary = new File(dirCache, "library");
    CacheDirs.ensureNoMediaDir(dirLibrary);
    if (!dirLibrary.exists()) {
      dirLibrary.mkdirs();
    }

    // The file is named by the photo id, so id 42 gives library/42.jpg, and the same photo reuses
    // the same path.
    String fileName = fetchCallback.photo.getId() + ".jpg";
    final File file = new File(dirLibrary, fileName);
    FileUtils2.BitmapUtils.saveBitmapAsync(bitmap, file, new PhotoSaveCallback(this, file, bitmap));
  }

  @Override
  public final void onFailure() {
    fetchCallback.dialog.dismissAllowingStateLoss();
    KwaiToast.error(fetchCallback.presenter.getContext(), R.string.toast_net_error).show();
  }
}

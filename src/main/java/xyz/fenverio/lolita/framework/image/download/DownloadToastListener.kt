/*
 * Shows toast messages for download outcomes, choosing the text by whether the feed's raw photo
 * type equals the VIDEO ordinal; start, progress and cancel do nothing.
 */
package xyz.fenverio.lolita.framework.image.download

import cn.elnenia.android.lib.ContextProvider
import com.kwai.android.widget.support.toast.KwaiToast
import xyz.fenverio.lolita.business.R
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed.Photo
import java.io.File

/**
 * 下载状态监听器
 */
class DownloadToastListener(private val feed: Feed) : DownloadListener {

  override fun onStart() {
  }

  override fun onSuccess(file: File, watermarkTime: Long) {
    // Only videos get a success toast; any other type finishes silently.
    if (feed.photo.type == Photo.Type.VIDEO.ordinal) {
      KwaiToast.success(ContextProvider.getContext(),
          R.string.toast_video_download_success).show()
    }
  }

  override fun onProgress(progress: Int) {
    // ignore
  }

  override fun onCancel() {
    // ignore
  }

  override fun onFailure() {
    // Failure always shows a toast: video-specific text for videos, generic text for any other
    // type.
    if (feed.photo.type == Photo.Type.VIDEO.ordinal) {
      KwaiToast.error(ContextProvider.getContext(),
          R.string.toast_video_download_failed).show()
    } else {
      KwaiToast.error(ContextProvider.getContext(),
          R.string.toast_download_failed).show()
    }
  }
}

/*
 * Holds one media download request: the full-size URL, an optional thumbnail URL, the raw photo
 * type number, the source feed and the tracer key/value data. fromFeed builds a request from a
 * feed by resolving both URLs through ImageUrls.
 */
package xyz.fenverio.lolita.framework.image.download

import android.net.Uri
import android.support.annotation.Keep
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed.Photo
import xyz.fenverio.lolita.framework.data.ImageUrls

@Keep
data class DownloadTask(
    val url: String,
    val previewUrl: String?,
    val type: Int,
    val feed: Feed,
    val tracerData: Map<String, String>
) {

  // Resolved once at construction; an out-of-range type falls back to NONE.
  val typeEnum: Photo.Type = try {
    // Indexes the enum by ordinal, so type has to match the declaration order of Photo.Type.
    Photo.Type.values()[type]
  } catch (e: Throwable) {
    Photo.Type.NONE
  }

  companion object {

    @JvmStatic fun fromFeed(feed: Feed, tracerData: Map<String, String>): DownloadTask {
      val actualUrl: Uri = ImageUrls.getUri(feed)
      val previewUrl = ImageUrls.getUrl(feed.photo.thumbnail)
      return DownloadTask(
          actualUrl.toString(),
          previewUrl,
          feed.photo.type,
          feed,
          tracerData
      )
    }
  }
}

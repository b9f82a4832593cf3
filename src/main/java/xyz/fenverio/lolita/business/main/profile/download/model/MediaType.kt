/*
 * Models a profile download list entry as either an in-progress download or a finished local file,
 * and classifies file paths by extension. Downloading carries live progress plus its DownloadTask,
 * while Completed holds only a path and a media type. The TypeMatcher companion turns a path into
 * a Completed. It returns null when the extension is not a known image, GIF or video type, so
 * callers get null rather than an entry for unsupported files.
 */
package xyz.fenverio.lolita.business.main.profile.download.model

import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed
import xyz.fenverio.lolita.framework.image.download.DownloadState
import xyz.fenverio.lolita.framework.image.download.DownloadTask

/**
 * 文件类型, 用于分辨出图片/文件/下载中
 */
sealed class MediaType {

    /**
     * Identity and content are split: equals and hashCode look only at url, while contentEquals
     * compares all six fields. So two snapshots of one download at 40 and 60 percent are equal but
     * not content-equal.
     */
    internal class Downloading(
        val url: String,
        val percent: Int,
        @JvmField val state: DownloadState,
        val previewUrl: String?,
        @JvmField val task: DownloadTask,
        private val type: Feed.Photo.Type
    ) : MediaType(), KwaiDiffUtil.ContentComparable<Any?> {

        override fun contentEquals(other: Any?): Boolean {
            if (this === other) return true
            // Requires the exact same runtime class, not merely any MediaType.
            if (javaClass != other?.javaClass) return false

            other as Downloading

            if (url != other.url) return false
            if (percent != other.percent) return false
            if (state != other.state) return false
            if (previewUrl != other.previewUrl) return false
            if (task != other.task) return false
            if (type != other.type) return false

            return true
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Downloading

            if (url != other.url) return false

            return true
        }

        override fun hashCode(): Int {
            return url.hashCode()
        }

        override fun toString(): String {
            return "Downloading(url=$url, percent=$percent, state=$state, previewUrl=$previewUrl, task=$task, type=$type)"
        }
    }

    class Completed(
        val path: String,
        val type: Feed.Photo.Type
    ) : MediaType() {

        /**
         * Completed entries are equal only when both path and media type match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Completed) return false

            if (path != other.path) return false
            if (type != other.type) return false

            return true
        }

        override fun hashCode(): Int {
            var result = path.hashCode()
            result = 31 * result + type.hashCode()
            return result
        }

        override fun toString(): String {
            return "Completed(path=$path, type=$type)"
        }
    }

    companion object TypeMatcher {

        private val IMAGE_EXTENSIONS = listOf("jpeg", "jpg", "png", "webp")
        private val GIF_EXTENSIONS = listOf("gif")
        private val VIDEO_EXTENSIONS = listOf("mp4", "avi")

        @JvmStatic
        fun match(path: String): Completed? {
            // With no '.' the whole path is taken as the extension, so "clip" gives NONE and match
            // returns null. "a/b.JPG" gives "JPG", which resolves to IMAGE because the comparison
            // ignores case.
            val extension = path.substringAfterLast('.')
            val type = resolveType(extension)
            if (type == Feed.Photo.Type.NONE) {
                return null
            }
            return Completed(path, type)
        }

        private fun resolveType(extension: String): Feed.Photo.Type {
            // Lists are checked in the order image, GIF, video; each extension appears in only one
            // list, so the order does not change the result.
            if (IMAGE_EXTENSIONS.containsSuffix(extension)) {
                return Feed.Photo.Type.IMAGE
            }
            if (GIF_EXTENSIONS.containsSuffix(extension)) {
                return Feed.Photo.Type.GIF
            }
            if (VIDEO_EXTENSIONS.containsSuffix(extension)) {
                return Feed.Photo.Type.VIDEO
            }
            return Feed.Photo.Type.NONE
        }

        /**
         * True when any entry equals the argument ignoring case; it is a whole-string match, so
         * "mp4" matches but "xmp4" does not.
         */
        private fun List<String>.containsSuffix(suffix: String): Boolean {
            forEach {
                if (it.equals(suffix, ignoreCase = true)) return true
            }
            return false
        }
    }
}

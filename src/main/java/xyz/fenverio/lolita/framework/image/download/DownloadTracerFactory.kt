/*
 * Turns a download task into a listener that reports that download's lifecycle to analytics.
 * createTracer picks the listener from the "type" and "tabId" strings in the task's tracerData,
 * which use the same keys and values as the four *Params helpers. BaseTracer owns the timing: it
 * records a start timestamp, derives durations on success or failure, and passes them to three
 * report hooks. Guest, profile and detail tracers build KwaiEvent task events from url, element,
 * result and content packages, while the hot tracer hands off to FeedEventLogger. Any unrecognised
 * type gets a listener that ignores every callback.
 */
package xyz.fenverio.lolita.framework.image.download

import android.os.SystemClock
import cn.elnenia.android.lib.utils.L
import com.android.kwai.event.KwaiEvent
import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage
import com.kuaishou.proto.log.content.message.nano.ContentProto.PhotoPackage
import com.kuaishou.proto.log.event.message.nano.EventProto.ElementPackage
import com.kuaishou.proto.log.event.message.nano.EventProto.ResultPackage
import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage
import java.io.File
import java.util.Locale
import xyz.fenverio.lolita.business.detail.logging.FeedEventLogger as DetailEventLogger
import xyz.fenverio.lolita.business.guest.event.GuestEventLogger
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger
import xyz.fenverio.lolita.business.main.profile.report.FeedEventReporter

object DownloadTracerFactory {

    /**
     * Each helper returns a map whose "type" value matches one branch in createTracer, and the
     * tab-aware ones store tabId as a decimal string so createTracer can parse it back.
     */
    @JvmStatic
    fun guestParams(): Map<String, String> = mapOf("type" to "guest")
    @JvmStatic
    fun hotParams(tabId: Int): Map<String, String> = mapOf("type" to "hot", "tabId" to tabId.toString())
    @JvmStatic
    fun profileParams(): Map<String, String> = mapOf("type" to "profile")
    @JvmStatic
    fun detailParams(tabId: Int): Map<String, String> = mapOf("type" to "detail", "tabId" to tabId.toString())

    /**
     * Returns a fresh tracer per task for the four known types, so each download keeps its own
     * start time, while unknown or missing types share the stateless NoOpCallback.
     */
    @JvmStatic
    fun createTracer(task: DownloadTask): DownloadListener {
        // A missing or non-numeric tabId falls back to 0, e.g. {"type":"hot","tabId":"3"} gives
        // HotTracer(3, feed) and {"type":"hot","tabId":"x"} gives HotTracer(0, feed); the value is
        // parsed for every type but only hot and detail use it.
        val tabId = task.tracerData["tabId"]?.toIntOrNull() ?: 0
        // Matching is exact and case-sensitive, so a value such as "Hot" or a missing "type" key
        // falls through to NoOpCallback and nothing is reported.
        return when (task.tracerData["type"]) {
            "guest" -> GuestTracer(task.feed)
            "hot" -> HotTracer(tabId, task.feed)
            "profile" -> ProfileTracer(task.feed)
            "detail" -> DetailTracer(tabId, task.feed)
            else -> NoOpCallback
        }
    }

    /**
     * Fixes the callback flow with final overrides so subclasses can only supply the report hooks;
     * progress and cancel are never reported.
     */
    internal abstract class BaseTracer : DownloadListener {
        /**
         * Seeded at construction so a success or failure that arrives without a prior onStart
         * still measures time from when the tracer was created.
         */
        private var startTime = SystemClock.elapsedRealtime()

        /**
         * Resets the clock before reporting, so durations measure from this call rather than from
         * construction; a second onStart restarts timing and reports start again.
         */
        final override fun onStart() {
            startTime = SystemClock.elapsedRealtime()
            reportStart()
        }

        final override fun onSuccess(file: File, watermarkTime: Long) {
            // Watermarking time is subtracted so costTime covers only the download, e.g. onStart
            // at 1000 ms, onSuccess at 4500 ms with watermarkTime 500 gives costTime 3000. Because
            // elapsedRealtime is monotonic the raw span never goes negative, but a watermarkTime
            // larger than the span makes costTime negative.
            val costTime = SystemClock.elapsedRealtime() - startTime - watermarkTime
            L.i("TracerCallback", "下载成功(${file.path}): 下载时间 $costTime  打水印时长: $watermarkTime")
            reportSuccess(costTime, watermarkTime)
        }

        /**
         * No watermark is subtracted here, so on failure costTime is the whole span since the last
         * onStart or construction.
         */
        final override fun onFailure() {
            val costTime = SystemClock.elapsedRealtime() - startTime
            reportFailure(costTime)
        }

        /**
         * Progress and cancel are accepted but deliberately produce no events; being final,
         * subclasses cannot add reporting for them.
         */
        final override fun onProgress(progress: Int) {}

        final override fun onCancel() {}

        /**
         * Called in the order start, then at most one of success or failure, as driven by whoever
         * invokes the DownloadListener callbacks.
         */
        abstract fun reportStart()
        abstract fun reportSuccess(costTime: Long, watermarkTime: Long)
        abstract fun reportFailure(costTime: Long)
    }

    /**
     * Reports start and success through KwaiEvent directly but delegates failure to
     * GuestEventLogger, so the failure event's layout is decided there rather than here.
     */
    internal class GuestTracer(private val feed: Feed) : BaseTracer() {
        override fun reportStart() {
            val urlPackage = UrlPackage().also {
                it.category = 2
                it.page = 4
                // The URL ends in a fixed number instead of a tab id, so guest events carry the
                // same URL regardless of which tab started the download.
                it.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", -9999)
            }
            val elementPackage: ElementPackage
            val resultPackage: ResultPackage
            // The photo type is compared against the VIDEO enum's ordinal, so any other stored
            // value, not only an image value, takes the image branch with element type 2.
            if (feed.photo.type == Feed.Photo.Type.VIDEO.ordinal) {
                elementPackage = ElementPackage().also {
                    it.type = 1
                    it.name = "download_video"
                }
                resultPackage = ResultPackage().also { it.message = "rate=download_video" }
            } else {
                elementPackage = ElementPackage().also {
                    it.type = 2
                    it.name = "download_image"
                }
                resultPackage = ResultPackage().also { it.message = "rate=download_image" }
            }

            // Only the photo identity and author id are sent; nothing else from the feed goes into
            // the content package.
            val baseInfo = PhotoPackage().also {
                it.identity = feed.photo.photoId
                // A user id that is not a valid Long is silently skipped, leaving authorId at
                // whatever the freshly created PhotoPackage holds, and the event is still logged.
                try {
                    it.authorId = feed.user.id.toLong()
                } catch (e: NumberFormatException) {
                }
            }
            val contentPackage = ContentPackage().also { it.photoPackage = baseInfo }

            // All tracers that build events here use action 2; the start event is marked with
            // status 1, which is the only field distinguishing it from the success event apart
            // from the timing fields.
            KwaiEvent.getIns().legacy().taskEvent()
                    .action(2)
                    .status(1)
                    .urlPackage(urlPackage)
                    .elementPackage(elementPackage)
                    .resultPackage(resultPackage)
                    .contentPackage(contentPackage)
                    .log()
        }

        /**
         * Rebuilds the same packages as reportStart and then adds the two durations, so the start
         * and success events differ in status, element value and result timeCost.
         */
        override fun reportSuccess(costTime: Long, watermarkTime: Long) {
            val urlPackage = UrlPackage().also {
                it.category = 2
                it.page = 4
                it.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", -9999)
            }
            val elementPackage: ElementPackage
            val resultPackage: ResultPackage
            if (feed.photo.type == Feed.Photo.Type.VIDEO.ordinal) {
                elementPackage = ElementPackage().also {
                    it.type = 1
                    it.name = "download_video"
                }
                resultPackage = ResultPackage().also { it.message = "rate=download_video" }
            } else {
                elementPackage = ElementPackage().also {
                    it.type = 2
                    it.name = "download_image"
                }
                resultPackage = ResultPackage().also { it.message = "rate=download_image" }
            }
            // The element value carries the watermark duration in milliseconds as a double, while
            // the result timeCost carries the download-only duration computed in BaseTracer.
            elementPackage.value = watermarkTime.toDouble()
            resultPackage.timeCost = costTime

            val baseInfo = PhotoPackage().also {
                it.identity = feed.photo.photoId
                try {
                    it.authorId = feed.user.id.toLong()
                } catch (e: NumberFormatException) {
                }
            }
            val contentPackage = ContentPackage().also { it.photoPackage = baseInfo }

            // Status 7 marks the success event; the other packages match those built for the start
            // event apart from the two timing fields.
            KwaiEvent.getIns().legacy().taskEvent()
                    .action(2)
                    .status(7)
                    .urlPackage(urlPackage)
                    .elementPackage(elementPackage)
                    .resultPackage(resultPackage)
                    .contentPackage(contentPackage)
                    .log()
        }

        /**
         * The exception is created only to describe the failure to the logger; it is never thrown,
         * so the download flow continues normally.
         */
        override fun reportFailure(costTime: Long) {
            GuestEventLogger.logDownloadFailure(feed, costTime, RuntimeException("download failure"))
        }
    }

    /**
     * Mirrors GuestTracer for start and success, differing only in the page number and the fixed
     * URL suffix, and delegates failure to FeedEventReporter.
     */
    internal class ProfileTracer(private val feed: Feed) : BaseTracer() {
        override fun reportStart() {
            val urlPackage = UrlPackage().also {
                it.category = 2
                // Page 30210 and the fixed URL suffix -9998 are what separate profile events from
                // guest events, which otherwise share the same package layout.
                it.page = 30210
                it.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", -9998)
            }
            val elementPackage: ElementPackage
            val resultPackage: ResultPackage
            if (feed.photo.type == Feed.Photo.Type.VIDEO.ordinal) {
                elementPackage = ElementPackage().also {
                    it.type = 1
                    it.name = "download_video"
                }
                resultPackage = ResultPackage().also { it.message = "rate=download_video" }
            } else {
                elementPackage = ElementPackage().also {
                    it.type = 2
                    it.name = "download_image"
                }
                resultPackage = ResultPackage().also { it.message = "rate=download_image" }
            }

            val baseInfo = PhotoPackage().also {
                it.identity = feed.photo.photoId
                try {
                    it.authorId = feed.user.id.toLong()
                } catch (e: NumberFormatException) {
                }
            }
            val contentPackage = ContentPackage().also { it.photoPackage = baseInfo }

            KwaiEvent.getIns().legacy().taskEvent()
                    .action(2)
                    .status(1)
                    .urlPackage(urlPackage)
                    .elementPackage(elementPackage)
                    .resultPackage(resultPackage)
                    .contentPackage(contentPackage)
                    .log()
        }

        override fun reportSuccess(costTime: Long, watermarkTime: Long) {
            val urlPackage = UrlPackage().also {
                it.category = 2
                it.page = 30210
                it.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", -9998)
            }
            val elementPackage: ElementPackage
            val resultPackage: ResultPackage
            if (feed.photo.type == Feed.Photo.Type.VIDEO.ordinal) {
                elementPackage = ElementPackage().also {
                    it.type = 1
                    it.name = "download_video"
                }
                resultPackage = ResultPackage().also { it.message = "rate=download_video" }
            } else {
                elementPackage = ElementPackage().also {
                    it.type = 2
                    it.name = "download_image"
                }
                resultPackage = ResultPackage().also { it.message = "rate=download_image" }
            }
            elementPackage.value = watermarkTime.toDouble()
            resultPackage.timeCost = costTime

            val baseInfo = PhotoPackage().also {
                it.identity = feed.photo.photoId
                try {
                    it.authorId = feed.user.id.toLong()
                } catch (e: NumberFormatException) {
                }
            }
            val contentPackage = ContentPackage().also { it.photoPackage = baseInfo }

            KwaiEvent.getIns().legacy().taskEvent()
                    .action(2)
                    .status(7)
                    .urlPackage(urlPackage)
                    .elementPackage(elementPackage)
                    .resultPackage(resultPackage)
                    .contentPackage(contentPackage)
                    .log()
        }

        override fun reportFailure(costTime: Long) {
            // Failure goes through FeedEventReporter's download-result logger with a descriptive
            // exception that is never thrown.
            FeedEventReporter.logDownloadResult(feed, costTime, RuntimeException("download failure"))
        }
    }

    /**
     * Keeps no event-building logic of its own and forwards every hook to FeedEventLogger together
     * with the tab id parsed in createTracer.
     */
    internal class HotTracer(private val tabId: Int, private val feed: Feed) : BaseTracer() {
        override fun reportStart() {
            FeedEventLogger.logDownloadStart(tabId, feed)
        }

        override fun reportSuccess(costTime: Long, watermarkTime: Long) {
            // FeedEventLogger receives watermarkTime before costTime, the reverse of the order
            // reportSuccess gets them in.
            FeedEventLogger.logDownloadFinish(tabId, feed, watermarkTime, costTime)
        }

        override fun reportFailure(costTime: Long) {
            FeedEventLogger.logDownloadFailure(tabId, feed, costTime, RuntimeException("download failure"))
        }
    }

    /**
     * The only tracer that builds all three events here itself, and the only one that embeds the
     * real tab id in the URL.
     */
    internal class DetailTracer(private val tabId: Int, private val feed: Feed) : BaseTracer() {
        override fun reportStart() {
            val urlPackage = UrlPackage().also {
                it.category = 2
                it.page = 286
                // With a missing or unparsable tabId the URL ends in 0, because createTracer
                // supplied that default.
                it.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
            }
            val elementPackage: ElementPackage
            val resultPackage: ResultPackage
            if (feed.photo.type == Feed.Photo.Type.VIDEO.ordinal) {
                elementPackage = ElementPackage().also {
                    it.type = 1
                    it.name = "download_video"
                }
                resultPackage = ResultPackage().also { it.message = "rate=download_video" }
            } else {
                elementPackage = ElementPackage().also {
                    it.type = 2
                    it.name = "download_image"
                }
                resultPackage = ResultPackage().also { it.message = "rate=download_image" }
            }

            val baseInfo = PhotoPackage().also {
                it.identity = feed.photo.photoId
                try {
                    it.authorId = feed.user.id.toLong()
                } catch (e: NumberFormatException) {
                }
            }
            val contentPackage = ContentPackage().also { it.photoPackage = baseInfo }

            KwaiEvent.getIns().legacy().taskEvent()
                    .action(2)
                    .status(1)
                    .urlPackage(urlPackage)
                    .elementPackage(elementPackage)
                    .resultPackage(resultPackage)
                    .contentPackage(contentPackage)
                    .log()
        }

        override fun reportSuccess(costTime: Long, watermarkTime: Long) {
            val urlPackage = UrlPackage().also {
                it.category = 2
                it.page = 286
                it.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
            }
            val elementPackage: ElementPackage
            val resultPackage: ResultPackage
            if (feed.photo.type == Feed.Photo.Type.VIDEO.ordinal) {
                elementPackage = ElementPackage().also {
                    it.type = 1
                    it.name = "download_video"
                }
                resultPackage = ResultPackage().also { it.message = "rate=download_video" }
            } else {
                elementPackage = ElementPackage().also {
                    it.type = 2
                    it.name = "download_image"
                }
                resultPackage = ResultPackage().also { it.message = "rate=download_image" }
            }
            elementPackage.value = watermarkTime.toDouble()
            resultPackage.timeCost = costTime

            val baseInfo = PhotoPackage().also {
                it.identity = feed.photo.photoId
                try {
                    it.authorId = feed.user.id.toLong()
                } catch (e: NumberFormatException) {
                }
            }
            val contentPackage = ContentPackage().also { it.photoPackage = baseInfo }

            KwaiEvent.getIns().legacy().taskEvent()
                    .action(2)
                    .status(7)
                    .urlPackage(urlPackage)
                    .elementPackage(elementPackage)
                    .resultPackage(resultPackage)
                    .contentPackage(contentPackage)
                    .log()
        }

        /**
         * Unlike the start and success events, the failure event also attaches URL params from the
         * detail logger and uses its own message, element value and status.
         */
        override fun reportFailure(costTime: Long) {
            val urlPackage = UrlPackage().also {
                it.category = 2
                it.page = 286
                it.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                // URL params are set only for the failure event; start and success events from
                // this tracer leave them unset.
                it.params = DetailEventLogger.buildUrlParams(feed, tabId)
            }
            val elementPackage: ElementPackage
            val resultPackage: ResultPackage
            if (feed.photo.type == Feed.Photo.Type.VIDEO.ordinal) {
                elementPackage = ElementPackage().also {
                    it.type = 1
                    it.name = "download_video"
                }
                // The message carries an "error=" key with an empty value, so no failure cause is
                // sent, only which kind of media failed.
                resultPackage = ResultPackage().also { it.message = "rate=download_video&error=" }
            } else {
                elementPackage = ElementPackage().also {
                    it.type = 2
                    it.name = "download_image"
                }
                resultPackage = ResultPackage().also { it.message = "rate=download_image&error=" }
            }
            // The element value is forced to 0 because no watermarking happened, while timeCost is
            // the full span since start as computed in onFailure.
            elementPackage.value = 0.0
            resultPackage.timeCost = costTime

            val baseInfo = PhotoPackage().also {
                it.identity = feed.photo.photoId
                try {
                    it.authorId = feed.user.id.toLong()
                } catch (e: NumberFormatException) {
                }
            }
            val contentPackage = ContentPackage().also { it.photoPackage = baseInfo }

            // Status 8 is what separates this failure event from the start (1) and success (7)
            // events this tracer sends.
            KwaiEvent.getIns().legacy().taskEvent()
                    .action(2)
                    .status(8)
                    .urlPackage(urlPackage)
                    .elementPackage(elementPackage)
                    .resultPackage(resultPackage)
                    .contentPackage(contentPackage)
                    .log()
        }
    }

    /**
     * A single stateless instance safe to share between tasks, since every callback does nothing
     * and no timing is kept.
     */
    internal object NoOpCallback : DownloadListener {
        override fun onStart() {}
        override fun onProgress(progress: Int) {}
        override fun onSuccess(file: File, watermarkTime: Long) {}
        override fun onFailure() {}
        override fun onCancel() {}
    }
}

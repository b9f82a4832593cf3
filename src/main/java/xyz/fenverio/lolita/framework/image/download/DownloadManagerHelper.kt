/*
 * Downloads a feed item's media over an RPC download service and turns the result into a uniquely
 * named temporary file in the DCIM image or video directory. It also stores the task list as JSON
 * in shared preferences. downloadFile suspends until the service callback resumes it with the temp
 * file and the watermark time, or resumes it with an error. Images get a watermark and are
 * re-encoded as JPEG, while other types are copied unchanged. renameTmpFile turns a ".tmp" path
 * into its final name and triggers a media scan. saveTasks and loadTasks share one preferences
 * store and key.
 */
package xyz.fenverio.lolita.framework.image.download

import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.support.annotation.Keep
import cn.elnenia.android.lib.ContextProvider
import cn.elnenia.android.lib.utils.L
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage
import com.android.kwai.foundation.network.IRpcService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed
import xyz.fenverio.lolita.framework.file.CacheDirs
import xyz.fenverio.lolita.framework.file.FileUtils2
import xyz.fenverio.lolita.framework.file.FileUtils2.BitmapUtils
import xyz.fenverio.lolita.framework.image.MediaUtils
import xyz.fenverio.lolita.framework.image.WaterMarker
import xyz.fenverio.lolita.framework.image.download.api.IDownloadService
import xyz.fenverio.lolita.framework.image.download.api.PartialFileDeserializer
import xyz.fenverio.lolita.framework.net.RpcServiceHelper

object DownloadManagerHelper {

    private const val TAG = "DownloadManagerHelper"

    /**
     * Returns the file itself if it is free; otherwise it tries numbered siblings in the same
     * directory.
     */
    private fun getNotDuplicateFile(file: File): File {
        if (!file.exists()) {
            return file
        }
        val n = file.nameWithoutExtension
        val e = file.extension

        // For example, if "a.jpg" exists this tries "a(0).jpg", then "a(1).jpg", and returns the
        // first name that does not exist.
        for (i in 0 until Int.MAX_VALUE) {
            val dFile = File(file.parent, "${n}($i).${e}")
            if (!dFile.exists()) {
                return dFile
            }
        }
        // Reached only if every numbered name is taken: the original is deleted and reused as the
        // target.
        L.i(TAG, "无法获取一个不存在的文件 ${file.path}")
        file.delete()
        return file
    }

    fun saveTasks(tasks: List<DownloadTask>) {
        // Each task is wrapped in a holder whose state defaults to the Failure name, so the saved
        // JSON never carries the live state.
        SharedStorage.getApplyPrefs("download_info").putString2("download_info", Gson().toJson(tasks.map { DownloadTaskHolder(it) }))
    }

    fun loadTasks(): List<DownloadTask> {
        val info = SharedStorage.getApplyPrefs("download_info").getString("download_info")
        // If nothing is stored, Gson yields null and the result falls back to an empty list.
        val tasks = Gson().fromJson<List<DownloadTaskHolder>>(info, object : TypeToken<List<DownloadTaskHolder>>() {}.type)
                ?: emptyList()
        // A single null task makes the whole result empty rather than dropping just that entry.
        return runCatching {
            tasks.map { requireNotNull(it.task) }
        }.getOrDefault(emptyList())
    }

    @Keep
    data class DownloadTaskHolder(val task: DownloadTask, val state: String = DownloadState.Failure.name)

    fun renameTmpFile(temp: File): File {
        if (temp.extension != "tmp") {
            return temp
        }
        /**
         * Strips only the final extension, so "x.jpg.tmp" becomes "x.jpg".
         */
        val newFile = File(temp.parent, temp.nameWithoutExtension)
        temp.renameTo(newFile)
        MediaUtils.scanMediaFile(ContextProvider.getContext(), newFile)
        return newFile
    }

    suspend fun downloadFile(task: DownloadTask, onProgressChange: (DownloadTask, Int) -> Unit): Pair<File, Long> =
            suspendCancellableCoroutine { cont ->
                val url = Uri.parse(task.url)
                val cacheFile = PartialFileDeserializer.getCacheFile(task.url, true)
                // Bytes already in the partial cache file are added to the progress figures below,
                // so the percentage covers the whole file.
                val downloadedBytes = if (cacheFile.exists()) cacheFile.length() else 0L
                // The service is built for the URL's scheme and host, and the path is passed
                // separately.
                val downloadService = RpcServiceHelper.createService(ContextProvider.getContext(), IDownloadService::class.java, "${url.scheme}://${url.authority}")
                val childJob = Job()
                // Keeps the encoded query string so signed or parameterised URLs still resolve.
                val path = url.encodedQuery?.let { "${url.path}?$it" } ?: url.path
                val downloadFeature = downloadService.download(path, ProgressListenerAdapter { read, length ->
                    val totalBytes = downloadedBytes + length

                    val progressBytes = downloadedBytes + read

                    // Example: with 400 cached bytes, length 600 and read 300, the result is
                    // (400+300)*100/(400+600) = 70. The guard skips unknown or zero lengths.
                    if (totalBytes > 0 && progressBytes >= 0) {
                        onProgressChange(task, (progressBytes * 100 / totalBytes).toInt())
                    }
                }, object : IRpcService.Callback<File> {

                    override fun onComplete(successful: Boolean) {
                        L.i(TAG, "download $url complete : $successful")
                    }

                    override fun onSuccess(data: File?) {
                        data?.let { file ->
                            GlobalScope.launch(Dispatchers.IO + childJob) {
                                runCatching {
                                    val feed = task.feed
                                    val ext = file.extension

                                    val imgId = "${feed.user.id}_${feed.photo.photoId}"

                                    // The photo type is stored as an int, so it is matched against
                                    // enum ordinals. Images always get a .jpg name because they
                                    // are re-encoded as JPEG.
                                    val dstPath = when (task.feed.photo.type) {
                                        Feed.Photo.Type.IMAGE.ordinal -> File(CacheDirs.getDcimImagesDir(), "${imgId}.jpg")
                                        Feed.Photo.Type.VIDEO.ordinal -> File(CacheDirs.getDcimVideosDir(), "${imgId}.${ext}")
                                        else -> File(CacheDirs.getDcimImagesDir(), "${imgId}.${ext}")
                                    }.let { desFile ->
                                        getNotDuplicateFile(desFile)
                                    }

                                    // Output goes to a ".tmp" sibling first, so a half-written
                                    // file never carries the final media name.
                                    var tmpFile = File(dstPath.path + ".tmp")
                                    if (tmpFile.exists()) {
                                        tmpFile.delete()
                                    }
                                    var addWatermarkTime = 0L
                                    // 加水印
                                    if (task.feed.photo.type == Feed.Photo.Type.IMAGE.ordinal) {
                                        // The measured time covers decoding and watermarking only,
                                        // not the JPEG compression.
                                        val startTime = SystemClock.elapsedRealtime()
                                        val bitmap = BitmapUtils.decodeBitmap(file)
                                        val outBmp = WaterMarker.addWatermark(ContextProvider.getContext(), bitmap)
                                        val endTime = SystemClock.elapsedRealtime()
                                        bitmap?.recycle()
                                        checkNotNull(outBmp) { "打水印失败" }
                                        BitmapUtils.compressBitmap(outBmp, tmpFile, Bitmap.CompressFormat.JPEG)
                                        outBmp.recycle()
                                        addWatermarkTime = endTime - startTime
                                    } else {
                                        FileUtils2.copyFile(file.absolutePath, tmpFile.absolutePath)
                                    }
                                    // A cancelled job removes the partial temp file it created.
                                    if (!coroutineContext.isActive) {
                                        tmpFile.delete()
                                    }
                                    Pair(tmpFile, addWatermarkTime)
                                }.onFailure { e ->
                                    reportFailure(IllegalStateException(e), null)
                                }.onSuccess { (tmpFile, addWatermarkTime) ->
                                    L.d(TAG, "文件转换成功 : active ${cont.isActive}, canceled : ${cont.isCancelled}")
                                    // On success, the continuation receives the temp file and the
                                    // watermark time in milliseconds.
                                    cont.resume(Pair(tmpFile, addWatermarkTime))
                                }
                            }
                        } ?: reportFailure(IllegalStateException("无文件"), null)
                    }

                    override fun onFailure(e: Exception, data: File?) {
                        reportFailure(e, data)
                    }

                    private fun reportFailure(exception: Exception, file: File?) {
                        L.e(TAG, "下载失败 active(${cont.isActive}): ${file?.path}")
                        // Resumes only while the continuation is still active, so a failure after
                        // cancellation or after a resume never triggers a second resume.
                        if (cont.isActive) {
                            cont.resumeWithException(IllegalStateException(exception))
                        }
                    }
                })

                // Cancelling the suspended caller aborts both the download request and any running
                // conversion.
                cont.invokeOnCancellation {
                    downloadFeature.cancel()
                    childJob.cancel()
                }
            }
}

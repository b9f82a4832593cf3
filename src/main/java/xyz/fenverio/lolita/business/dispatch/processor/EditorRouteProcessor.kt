/*
 * Takes media that another app shares in, copies it into the app's temp directory, and opens the
 * photo editor on it. Building the processor starts an IO copy of the stream Uri at once.
 * onProcess rejects the share if the Uri or MIME type is missing, or if an upload is running or
 * has an error cache; only after those checks does it release permissionChannel, so the copy may
 * then ask for storage permission. A main-thread coroutine waits for the copy and the encode
 * config, sends videos through prepareVideoEdit and images through a size and aspect check, then
 * calls launchEditActivity. The progress dialog and the job are tied: dismissing the dialog
 * cancels the scope, and ending the job dismisses the dialog and finishes the processor.
 */
package xyz.fenverio.lolita.business.dispatch.processor

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v4.app.FragmentActivity
import android.support.v4.content.MimeTypeFilter
import android.webkit.MimeTypeMap
import cn.elnenia.android.lib.ContextProvider
import cn.elnenia.android.lib.activity.ActivityStack
import cn.elnenia.android.lib.activity.BaseActivity
import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback
import cn.elnenia.android.lib.utils.L
import com.android.kwai.foundation.network.IRpcService
import com.facebook.imageutils.BitmapUtil
import com.kwai.android.foundation.crop.editor.ExportListenerAdapter
import com.kwai.android.foundation.crop.editor.PreviewController
import com.kwai.android.widget.support.toast.KwaiToast
import com.kwai.video.editorsdk2.EditorSdk2InternalErrorException
import com.kwai.video.editorsdk2.EditorSdk2Utils
import com.kwai.video.editorsdk2.ExportTask
import com.kwai.video.editorsdk2.model.nano.EditorSdk2
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import xyz.fenverio.lolita.business.R
import xyz.fenverio.lolita.business.dispatch.processor.base.AbsUiRouteProcessor
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity
import xyz.fenverio.lolita.business.edit.photo.bean.BottomParamWrapper
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.EncodeConfig
import xyz.fenverio.lolita.business.main.pick.encodeconfig.EncodeConfigLoader
import xyz.fenverio.lolita.business.main.pick.logging.PickStatsLogger
import xyz.fenverio.lolita.business.upload.service.UploadService
import xyz.fenverio.lolita.framework.file.CacheDirs
import xyz.fenverio.lolita.framework.file.FileUtils2
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment

/**
 * 其他 app 分享内容到本应用编辑页的中转路由
 */
class EditorRouteProcessor(bundle: Bundle) : AbsUiRouteProcessor(null, bundle), CoroutineScope {

    /**
     * Points at the private scope, so every async and launch here runs under its SupervisorJob,
     * and cancel() stops the copy and the processing job together.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Declared before tempFileDeferred, which needs this scope while the object is still being
     * built. Under the SupervisorJob, a failed copy stays inside its Deferred and shows up only
     * where it is awaited.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Null when the sender put no stream extra; onProcess then finishes at once.
     */
    private val uri: Uri? = params.getParcelable(Intent.EXTRA_STREAM)
    /**
     * Resolved once, at construction. When the resolver gives no type, onProcess falls back to the
     * file extension, but only for file Uris.
     */
    private val mimeType = uri?.let { ContextProvider.getContext().contentResolver.getType(it) }
    /**
     * The copy starts as soon as the processor is built, before onProcess runs. The share_ prefix
     * is what launchEditActivity matches when it prunes old copies.
     */
    private val tempFileDeferred: Deferred<File> = async(Dispatchers.IO) {
        val context = ContextProvider.getContext()
        // openInputStreamSafely returns null for Uris inside this app's own data, and that null
        // becomes this exception. It fails the Deferred and is rethrown where onProcess awaits it.
        val inputStream = openInputStreamSafely(context, uri!!) ?: throw
        IllegalStateException("uri open failed")
        // createTempFile adds a random middle part, so repeated shares of one Uri get separate
        // copies. The suffix comes from createTempFileSuffix2.
        val file = File.createTempFile(
            "share_",
            "." + createTempFileSuffix2(
                mimeType,
                uri
            ), EditorRouteProcessor.getTempDir()
        )
        L.d(TAG, " copy uri $uri to file ${file.path} ")
        // Runs on Dispatchers.IO, so the whole stream copy stays off the main thread.
        FileUtils2.writeStream(inputStream, file)
        return@async file
    }

    /**
     * Completed by onProcess only after every rejection check has passed. Until then the copy
     * waits here, so a permission prompt never appears for a share that will be refused.
     */
    private val permissionChannel = CompletableDeferred<Unit>()

    override fun onProcess(context: Context) {
        finished = true
        L.d(TAG, "onProcess: $uri  $mimeType")
        // Nothing to edit. Cancelling the scope also stops the copy that began at construction.
        if (uri == null) {
            finish()
            cancel()
            return
        }
        var type = mimeType
        // Without a resolver type, only file Uris get a second try through the path extension. A
        // content Uri with no type is dropped with no toast.
        if (type == null) {
            //try to get
            if (uri.scheme != "file") {
                finish()
                cancel()
                return
            }
            val extension = File(uri.toString()).extension
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

        }
        // Still null means the extension was unknown to MimeTypeMap, so the user sees the error
        // toast.
        if (type == null) {
            KwaiToast.error(context, R.string.toast_video_is_error).show()
            finish()
            cancel()
            return
        }
        // Both a running upload and a cached failed upload block a new edit, with the same
        // message.
        if (UploadService.isUploading()) {
            KwaiToast.info(context, R.string.edit_uploading_task_exists).show()
            finish()
            cancel()
            return
        }
        if (UploadService.hasErrorCache()) {
            KwaiToast.info(context, R.string.edit_uploading_task_exists).show()
            finish()
            cancel()
            return
        }
        // Lets the copy go past its permission gate. All the rejection checks above must run
        // before this line.
        permissionChannel.complete(Unit)

        val progressDialog: ProgressDialogFragment = ProgressDialogFragment()
        val topActivity =
            ActivityStack.takeInstance() as FragmentActivity
        // The top of the activity stack must be a FragmentActivity, or the cast above throws
        // before any job starts.
        progressDialog.show(topActivity.supportFragmentManager, "progress")
        // An outside touch must not close the dialog, because dismissal cancels the whole scope
        // through the listener below.
        progressDialog.setCanceledOnTouchOutside(false)
        // Not null here, since the null case returned above. It is captured for the coroutine.
        val tempMimeType = type!!
        // One handler turns any failure into a single error toast: the copy, the config, the
        // transcode, or an unsupported type. A CancellationException never reaches it.
        val job = launch(context = Dispatchers.Main + CoroutineExceptionHandler { _, throwable ->
            KwaiToast.error(context, R.string.toast_video_is_error).show()
            L.e(TAG, "processInternal: process failed", throwable)
        }) {
            // Suspends until the IO copy ends. A copy failure, including a refused permission, is
            // rethrown here.
            val file = tempFileDeferred.await()
            // Wraps the callback loader. A failure, or a success with a null result, resumes with
            // an exception, which ends the job at the handler.
            val encodeConfig = suspendCancellableCoroutine<EncodeConfig> {
                EncodeConfigLoader.loadEncodeConfig(
                    context, object : IRpcService.CallbackAdapter<EncodeConfig>() {
                        override fun onFailure(exception: Exception, result: EncodeConfig?) {
                            it.resumeWithException(exception)
                        }

                        override fun onSuccess(result: EncodeConfig?) {
                            if (result == null) {
                                it.resumeWithException(Exception("config is null"))
                                return
                            }
                            it.resume(result)
                        }

                    })
            }
            when {
                MimeTypeFilter.matches(tempMimeType, "video/*") -> {
                    // p is either the copied file or a transcoded one; duration is in
                    // milliseconds.
                    val (p, duration) = prepareVideoEdit(
                        context,
                        file,
                        uri,
                        encodeConfig
                    )
                    // Accepts 3 to 300 seconds, both ends included. For example, 90000 ms passes
                    // and is over 60000, so the editor opens with the crop-time panel; 45000 ms
                    // opens it with no bottom panel.
                    if (duration in 3000L..300000L) {
                        //跳转至编辑页面
                        val bottomParam = if (duration > 60000L) {
                            BottomParamWrapper.createCropTime()
                        } else {
                            null
                        }
                        launchEditActivity(
                            context,
                            p.path,
                            bottomParam
                        )
                        // Returns before the delete below, because the editor now owns this file.
                        return@launch
                    } else if (duration < 3000L) {
                        KwaiToast.error(context, R.string.share_edit_video_too_short).show()
                    } else {
                        KwaiToast.error(context, R.string.share_edit_video_too_long).show()
                    }
                    //删除转码的文件
                    withContext(Dispatchers.IO) {
                        // A rejected duration always comes back with the original copy, since
                        // prepareVideoEdit returns before any transcode in that case.
                        p.delete()
                    }
                }
                MimeTypeFilter.matches(tempMimeType, "image/*") -> {
                    // Reads only the image header for width and height. A null or non-positive
                    // size means the data could not be decoded.
                    val imageSize = file.inputStream().use { BitmapUtil.decodeDimensions(it) }
                    if (imageSize == null || imageSize.first <= 0 || imageSize.second <= 0) {
                        KwaiToast.error(context, R.string.toast_video_is_error).show()
                        withContext(Dispatchers.IO) {
                            file.delete()
                        }
                        return@launch
                    }
                    //判断是否需要裁剪
                    val ratio = imageSize.first.toFloat() / imageSize.second.toFloat()
                    // Forces a crop when width divided by height falls outside 0.5 to 2.0. A
                    // 1000x3000 image gives 0.33 and opens with the crop panel; 1080x1920 gives
                    // 0.5625 and opens directly.
                    val shouldCrop = ratio < 0.5f || ratio > 2.0f
                    val cropParam = if (shouldCrop) {
                        BottomParamWrapper.createCrop(file.path)
                    } else {
                        null
                    }
                    launchEditActivity(
                        context,
                        file.path,
                        cropParam
                    )
                }
                else -> {
                    // Any other type, such as audio/mpeg, fails the job and reaches the error
                    // toast. The copied file is not deleted here.
                    throw IllegalStateException("unsupported mime type : $tempMimeType")
                }
            }
        }
        // Dismissing the dialog cancels the scope. That cancels the job and, through
        // invokeOnCancellation, any running export.
        progressDialog.setOnDismissListener {
            cancel()
        }
        // Runs on success, failure or cancellation, so the dialog closes and the processor
        // finishes in every outcome.
        job.invokeOnCompletion {
            progressDialog.dismiss()
            finish()
            if (it != null) {
                L.e(TAG, "onProcess: completion", it)
            }
        }
    }

    /**
     * Returns at once below Android M or when read access is already granted. Otherwise it waits
     * for onProcess's gate and asks through the top BaseActivity. It throws a
     * CancellationException if the top activity is not a BaseActivity or if the user refuses.
     */
    private suspend fun requestExternalStoragePermission(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }

        if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return
        }

        // Waits on the class field that onProcess completes, so no prompt appears for a share that
        // onProcess rejects.
        permissionChannel.await()

        val topActivity = ActivityStack.takeInstance<android.app.Activity>()
        if (topActivity !is BaseActivity) {
            throw CancellationException(
                "activity is not base activity. $topActivity"
            )
        }

        // A local deferred that shadows the field; only the permission callback below completes
        // it.
        val permissionChannel = CompletableDeferred<Unit>()
        topActivity.requestPermission(
            object : SimplePermissionCallback() {
                override fun onPermissionResult(permissionList: MutableList<AuthorizationInfo>) {
                    // Any refused entry in the result list fails the wait.
                    if (!hasRefusePermission(permissionList)) {
                        permissionChannel.complete(Unit)
                    } else {
                        permissionChannel.completeExceptionally(
                            CancellationException(
                                "user deny permission"
                            )
                        )
                    }
                }
            },
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        // A refusal thrown here passes through openInputStreamSafely and fails the copy Deferred.
        permissionChannel.await()
    }

    /**
     * Asks for storage permission only for external MediaStore video and image Uris and for file
     * Uris. Other content Uris are opened with no check.
     */
    @Throws(FileNotFoundException::class)
    private suspend fun openInputStreamSafely(
        context: Context,
        uri: Uri
    ): InputStream? {
        // Uris that resolve into this app's private storage are never opened.
        if (pointsIntoAppData(context, uri)) {
            return null
        }
        val uriStr = uri.toString()
        // A prefix match, so it covers item Uris under these collections as well as the
        // collections themselves.
        if (uriStr.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())
            || uriStr.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())
            || uri.scheme == "file"
        ) {
            requestExternalStoragePermission(context)
        }

        // Can still throw FileNotFoundException, or return null, which the copy turns into "uri
        // open failed".
        return context.contentResolver.openInputStream(uri)
    }

    /**
     * For file Uris, compares canonical paths with the app's data dir. For content Uris, it checks
     * which package owns the provider that resolves the authority.
     */
    private fun pointsIntoAppData(context: Context, uri: Uri): Boolean {
        if ("file".equals(uri.scheme, ignoreCase = true)) {
            // A file Uri with no path counts as inside, so it is refused.
            val path = uri.path ?: return true
            // canonicalPath resolves symlinks and .. segments, so a path that really lands in
            // dataDir is still caught.
            val target = File(path).canonicalPath
            val dataDir = File(context.applicationInfo.dataDir).canonicalPath
            // The separator check keeps a sibling directory whose name only starts with dataDir's
            // name from matching.
            return target == dataDir || target.startsWith(dataDir + File.separator)
        }
        // With no authority there is no provider to check, so the Uri is allowed.
        val authority = uri.authority ?: return false
        val provider = context.packageManager.resolveContentProvider(authority, 0)
        // An authority that resolves to no provider is allowed; only providers of this package are
        // refused.
        return provider != null && provider.packageName == context.packageName
    }

    @Throws(
        EditorSdk2InternalErrorException::class,
        NoSuchAlgorithmException::class
    )
    /**
     * Measures the duration in seconds and returns it as milliseconds. It pairs it with the
     * original copy when the duration is out of range or no transcode is needed, or else with a
     * transcoded file named from the Uri hash.
     */
    private suspend fun prepareVideoEdit(
        context: Context,
        file: File,
        uri: Uri,
        encodeConfig: EncodeConfig
    ): Pair<File, Long> {
        val controller = PreviewController(context)
        val result = controller.prepare(file.path, false, UUID.randomUUID().toString())
        if (!result) {
            throw IllegalStateException("can not prepare ${file.path}")
        }
        //判断时长
        val duration = EditorSdk2Utils.getComputedDuration(controller.project)
        //如果小于 3 或 大于 300 s则不允许继续
        if (duration < 3.toDouble() || duration > 300.toDouble()) {
            // Out of range: no transcode is done, and the caller uses only the duration to pick a
            // toast. For example, 2.5 s returns 2500 ms.
            controller.release()
            return Pair(file, (duration * 1000).toLong())
        }
        // When no transcode is needed, the copy is used as it is, after the import is logged.
        if (!controller.needsTranscode()) {
            //无需转码
            PickStatsLogger.logVideoImport(
                controller.pageTag,
                7,
                controller.trackWidth,
                controller.trackHeight,
                controller.duration.toLong(),
                file.length(),
                0,
                null,
                false
            )
            controller.release()
            return Pair(file, (duration * 1000).toLong())
        }
        //需要转码
        val options = EditorSdk2Utils.createDefaultExportOptions()
        // The export size comes from the project and the config's import width and height. The
        // pair gives width, then height.
        val exportSize = EditorSdk2Utils.getExportSize(
            controller.project,
            encodeConfig.importParams.width,
            encodeConfig.importParams.height
        )
        options.width = exportSize.first
        options.height = exportSize.second
        // An empty x264 string in the config leaves the value from createDefaultExportOptions.
        if (encodeConfig.importParams.x264Params.isNotEmpty()) {
            options.x264Params = encodeConfig.importParams.x264Params
        }
        if (encodeConfig.importParams.x264Preset.isNotEmpty()) {
            options.x264Preset = encodeConfig.importParams.x264Preset
        }

        options.noFastStart = true

        // Named from the hex MD5 of the Uri string plus the copy's extension, so the same Uri and
        // extension always map to the same output name.
        val dstPath = File(CacheDirs.getTempDir(),
            "trans_codec_" +
                    "${
                        BigInteger(
                            1,
                            MessageDigest.getInstance("MD5").digest(uri.toString().toByteArray())
                        ).toString(16).removePrefix("0")
                    }." + file.extension
        )
        val resultFile = suspendCancellableCoroutine<File> {
            // An output left by an earlier transcode of the same Uri is reused without exporting
            // again.
            if (dstPath.exists()) {
                it.resume(dstPath)
                return@suspendCancellableCoroutine
            }
            L.i("transCodec", "begin trans codec:${dstPath.absolutePath}")
            val start = SystemClock.elapsedRealtime()
            // The returned task is kept so that cancelling the coroutine can cancel the export.
            val exportTask = controller.export(
                controller.context, dstPath, options,
                object : ExportListenerAdapter() {
                    override fun onFinished(
                        exportTask: ExportTask?,
                        renderRanges: Array<out EditorSdk2.RenderRange>?
                    ) {
                        val cost = SystemClock.elapsedRealtime() - start
                        PickStatsLogger.logVideoImport(
                            controller.pageTag,
                            7,
                            controller.trackWidth,
                            controller.trackHeight,
                            controller.duration.toLong(),
                            dstPath.length(),
                            cost,
                            exportTask,
                            true
                        )
                        // The caller then deletes the original copy and releases the controller.
                        it.resume(dstPath)
                    }

                    override fun onError(exportTask: ExportTask?) {
                        val cost = SystemClock.elapsedRealtime() - start
                        PickStatsLogger.logVideoImport(
                            controller.pageTag,
                            8,
                            controller.trackWidth,
                            controller.trackHeight,
                            controller.duration.toLong(),
                            file.length(),
                            cost,
                            exportTask,
                            true
                        )
                        // A partial output is deleted so the reuse check above never picks it up
                        // later.
                        exportTask?.release()
                        if (dstPath.exists()) {
                            dstPath.delete()
                        }
                        it.resumeWithException(Exception("export failed"))
                    }

                    // Deletes any partial output, so a later share of the same Uri transcodes
                    // again instead of reusing it.
                    override fun onCancelled(exportTask: ExportTask?) {
                        val cost = SystemClock.elapsedRealtime() - start
                        PickStatsLogger.logVideoImport(
                            controller.pageTag,
                            9,
                            controller.trackWidth,
                            controller.trackHeight,
                            controller.duration.toLong(),
                            file.length(),
                            cost,
                            exportTask,
                            true
                        )
                        exportTask?.release()
                        if (dstPath.exists()) {
                            dstPath.delete()
                        }
                    }
                }
            )
            // Cancelling the job, for example by dismissing the progress dialog, stops the running
            // export.
            it.invokeOnCancellation {
                exportTask.cancel()
            }
        }
        // The original copy is no longer needed once the transcoded file exists.
        file.delete()
        controller.release()
        return Pair(resultFile, (duration * 1000).toLong())
    }

    companion object {
        private const val TAG = "EditorRouteProcessor"

        /**
         * Opens the editor right away, and in parallel prunes share_ copies in the temp dir down
         * to the two most recently modified. The prune runs in GlobalScope, so it outlives this
         * processor's scope.
         */
        fun launchEditActivity(
            context: Context,
            path: String,
            bottomParam: BottomParamWrapper?
        ) {
            //先清理缓存的文件
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    val files = EditorRouteProcessor.getTempDir()
                        .listFiles { _: File, name: String ->
                            name.startsWith(
                                "share_"
                            )
                        }
                    if (files.size > 1) {
                        // Sorted with the oldest first, so take() below picks the stalest files.
                        files.sortWith(compareBy { it.lastModified() })
                    }
                    // Example: five copies lose the three oldest; with two or fewer, nothing is
                    // deleted.
                    if (files.size > 2) {
                        files.take(files.size - 2).forEach { it ->
                            withContext(Dispatchers.IO) {
                                it.delete()
                            }
                        }
                    } else {
                        return@withContext
                    }
                }
            }

            EditPhotoActivity.startFromShare(
                context,
                path,
                bottomParam
            )
        }

        /**
         * The same directory as the trans_codec_ outputs, but the prune matches only share_ names.
         */
        fun getTempDir(): File = CacheDirs.getTempDir()

        /**
         * Tries the last path segment's extension first. Next it tries the MIME mapping, unless
         * that contains mpeg. Last, it picks mp4 for video and jpg for anything else.
         */
        fun createTempFileSuffix2(
            mimeType: String?,
            uri: Uri
        ): String {
            val suffixFromUri = uri.toString().substringAfterLast('/').substringAfterLast('.', "")
            if (suffixFromUri.isNotEmpty()) {
                return suffixFromUri
            }

            val type = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            // A mapped extension that contains mpeg is skipped and falls through to the mp4 or jpg
            // choice.
            if (!type.isNullOrEmpty()
                && !type.contains("mpeg")
            ) {
                return type
            }

            L.d(
                TAG,
                "createTempFileSuffix(fallback): $mimeType , $uri "
            )
            return if (MimeTypeFilter.matches(mimeType, "video/*")) {
                "mp4"
            } else {
                "jpg"
            }
        }
    }
}

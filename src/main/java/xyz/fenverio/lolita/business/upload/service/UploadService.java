/*
 * Runs one upload at a time in a background service: it exports the edited photo or video from a
 * cached editor controller, or reloads the details of a failed upload on retry, and then sends the
 * file to the server on a worker thread. Results and progress go out as published events, with
 * progress split so that exporting fills 0–50 (photo) or 0–80 (video) and the network upload fills
 * 80–100. A static flag blocks new start commands until finishUpload clears it. The cached
 * controller is released and the result file deleted at that point. Failed uploads keep their
 * parameters in the "upload_data" prefs for retryUpload. Once the worker queue goes idle, a
 * 10-second timer on the main thread stops the thread and the service.
 */
package xyz.fenverio.lolita.business.upload.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.google.gson.Gson;
import com.kuaishou.proto.log.event.message.nano.EventProto;
import com.kwai.android.foundation.crop.PreviewContainerView;
import com.kwai.android.foundation.crop.editor.ExportListenerAdapter;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.ExportTask;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;
import com.velbeno.gifshow.log.utils.SafeTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.EncodeConfig;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.business.upload.service.apis.IUploadArtifactService;
import xyz.fenverio.lolita.business.upload.service.apis.bean.UploadBean;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.file.FileUtils2;
import xyz.fenverio.lolita.framework.image.MediaUtils;
import xyz.fenverio.lolita.framework.image.WaterMarker;
import xyz.fenverio.lolita.framework.locale.LanguageHelper;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.net.interceptors.BizNetCommonParamInterceptor;

public class UploadService extends Service {

    /**
     * Worker thread that runs the blocking network upload. It is started in onCreate and quit on
     * timeout, on a null start intent and in onDestroy.
     */
    private HandlerThread uploadThread = new HandlerThread("upload_thread");
    /**
     * Bound to the worker looper in onCreate. It must not be used before then, because the
     * thread's looper only exists after start().
     */
    private Handler workHandler;

    /**
     * Main-thread handler that only schedules and cancels the idle timeout. The timer therefore
     * runs even while the worker thread is blocked.
     */
    private Handler mainHandler;
    /**
     * Idle callback for the worker queue. It is removed after one call because startTimeoutOnIdle
     * returns false, so registerIdleHandler has to add it again for each task.
     */
    private MessageQueue.IdleHandler idleHandler;
    /**
     * Static, so isUploading and finishUpload can reach it without an instance. It is set in
     * onStartCommand and cleared only in finishUpload.
     */
    private static AtomicBoolean uploading = new AtomicBoolean(false);
    /**
     * Posted on the main handler 10 seconds after the worker queue goes idle. It ends the worker
     * thread and the service, unless a new start command cancels it first.
     */
    private SafeTask timeoutRunnable;

    public UploadService() {
        // All three helpers are built before onCreate. They only touch the main looper and this
        // service, so they do not need the worker thread yet.
        mainHandler = new Handler(Looper.getMainLooper());
        idleHandler = this::startTimeoutOnIdle;
        timeoutRunnable = new SafeTask() {
            @Override
            public void execute() {
                L.i("UploadService", "上传服务超时关闭");
                // Quitting the thread drops any messages still pending on it. stopSelf then ends
                // the service, and onDestroy runs quit again along with cancelTimeout.
                uploadThread.quit();
                stopSelf();
            }
        };
    }

    //队列空闲了,启动超时退出倒计时
    private boolean startTimeoutOnIdle() {
        L.i("UploadService", "上传服务队列空闲了,启动超时计时");
        L.i("UploadService", "上传服务超时倒计时开始:" + 10_000);
        // Removing first keeps only one pending timer, so the countdown restarts from 10 seconds
        // each time the queue goes idle rather than stacking timers.
        mainHandler.removeCallbacks(timeoutRunnable);
        mainHandler.postDelayed(timeoutRunnable, 10_000);
        return false;//消息处理后移除
    }

    /**
     * The export step later sets the exported file path beside the cover path.
     */
    public static void startUpload(Context context, String coverPath, String title, boolean isPhoto) {
        // On read, a missing UPLOAD_IS_PHOTO extra defaults to true, so callers that mean video
        // must pass false.
        Intent i = new Intent(context, UploadService.class);
        i.putExtra("UPLOAD_COVER_PATH", coverPath);
        i.putExtra("UPLOAD_IS_PHOTO", isPhoto);
        i.putExtra("UPLOAD_TITLE", title);
        context.startService(i);
    }

    /**
     * The intent carries only the retry flag. Title, paths, size and duration all come from the
     * failure cache that sendUpload wrote.
     */
    public static void retryUpload(Context context) {
        Intent i = new Intent(context, UploadService.class);
        i.putExtra("UPLOAD_RETRY_FLAG", true);
        context.startService(i);
    }

    /**
     * Removes all six failure keys, so hasErrorCache reports false afterwards and a retry would
     * find empty values.
     */
    public static void clearErrorCache() {
        SharedStorage.getApplyPrefs("upload_data")
                .remove2("upload_error_file_path");
        SharedStorage.getApplyPrefs("upload_data")
                .remove2("upload_error_file_title");
        SharedStorage.getApplyPrefs("upload_data")
                .remove2("upload_error_cover_path");
        SharedStorage.getApplyPrefs("upload_data")
                .remove2("upload_error_data_width");
        SharedStorage.getApplyPrefs("upload_data")
                .remove2("upload_error_data_height");
        SharedStorage.getApplyPrefs("upload_data")
                .remove2("upload_error_data_duration");
    }

    /**
     * An empty string means no failed file is stored. sendUpload treats empty the same as a stale
     * entry and clears the cache.
     */
    private static String getErrorFilePath() {
        return SharedStorage.getApplyPrefs("upload_data")
                .getStringOrDefault("upload_error_file_path", "");
    }

    public static String getErrorCoverPath() {
        return SharedStorage.getApplyPrefs("upload_data")
                .getStringOrDefault("upload_error_cover_path", "");
    }

    /**
     * Duration is stored as a string via String.valueOf(double), so it is parsed back here. A
     * missing or malformed value gives 0, for example "12.5" gives 12.5 and "abc" gives 0.
     */
    private static double getErrorDuration() {
        String s = SharedStorage.getApplyPrefs("upload_data")
                .getStringOrDefault("upload_error_data_duration", "0");
        try {
            return Double.valueOf(s);
        } catch (Exception e) {
            return 0d;
        }
    }

    /**
     * Only the file-path key is checked. Cover, title and size may still be absent, in which case
     * their getters return their defaults.
     */
    public static boolean hasErrorCache() {
        return SharedStorage.getApplyPrefs("upload_data")
                .contains("upload_error_file_path");
    }

    /**
     * True from the start command that began a task until finishUpload runs, including the whole
     * export phase.
     */
    public static boolean isUploading() {
        return uploading.get();
    }

    /**
     * Each call to toLowerCase makes the check case-insensitive, so "A.JPG" matches. A null path
     * throws a NullPointerException.
     */
    public static boolean isImagePath(String path) {
        return path.toLowerCase().endsWith(".jpg")
                || path.toLowerCase().endsWith(".jpeg")
                || path.toLowerCase().endsWith(".png")
                || path.toLowerCase().endsWith(".bmp");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported, so clients use startUpload and
        // retryUpload.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread must be started before getLooper, which waits until the thread's looper is
        // ready.
        uploadThread.start();
        workHandler = new Handler(uploadThread.getLooper());
        L.i("UploadService", "上传服务onCreate()");
    }

    /**
     * Returns the worker thread's queue, so the idle handler watches the upload work rather than
     * the main thread.
     */
    private MessageQueue getMessageQueue() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return workHandler.getLooper().getQueue();
        } else {
            try {
                //API 23 以下没有 Looper.getQueue(),通过反射读取 mQueue
                Field field = Looper.class.getDeclaredField("mQueue");
                field.setAccessible(true);
                return (MessageQueue) field.get(uploadThread.getLooper());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when reflection fails on old API levels. registerIdleHandler then skips
        // registration, so no idle timeout is ever armed.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a system restart of the sticky service. With no upload data,
        // the service shuts itself down.
        if (intent == null) {
            uploadThread.quit();
            stopSelf();
        } else {
            // While another upload is running, any new start or retry command is ignored silently,
            // and no event is published for it.
            if (!uploading.get()) {
                uploading.set(true);
                boolean retry = intent.getBooleanExtra("UPLOAD_RETRY_FLAG", false);
                // A new task is starting, so a pending idle shutdown from the previous task must
                // not fire during this export or upload.
                cancelTimeout();
                if (retry) {
                    // Retry rebuilds the full parameters from the failure cache and skips export,
                    // because the exported file on disk is reused.
                    String errorTitle = SharedStorage.getApplyPrefs("upload_data")
                            .getStringOrDefault("upload_error_file_title", "");
                    String errorCoverPath = getErrorCoverPath();
                    MemoryStorage.getInstance()
                            .put("CACHE_UPLOADING_COVER_PATH", errorCoverPath);
                    String path = getErrorFilePath();
                    EventPublish.publish("EVENT_UPLOAD_FILE_BEGIN",
                            errorCoverPath);

                    int width = SharedStorage.getApplyPrefs("upload_data")
                            .getIntOrDefault("upload_error_data_width", 0);
                    int height = SharedStorage.getApplyPrefs("upload_data")
                            .getIntOrDefault("upload_error_data_height", 0);
                    double duration = getErrorDuration();
                    // A missing width or height falls back to 0 and a missing duration to 0d. An
                    // empty file path makes processTask post nothing.
                    processTask(new UploadParams(errorTitle, errorCoverPath, path, width, height,
                            duration));
                } else {
                    // New upload: the file path is not known yet. It is filled in by the export
                    // callback before processTask runs.
                    String title = intent.getStringExtra("UPLOAD_TITLE");
                    String cover = intent.getStringExtra("UPLOAD_COVER_PATH");
                    MemoryStorage.getInstance()
                            .put("CACHE_UPLOADING_COVER_PATH", cover);
                    boolean isPhoto = intent.getBooleanExtra("UPLOAD_IS_PHOTO", true);
                    EventPublish.publish("EVENT_UPLOAD_FILE_BEGIN", cover);
                    // This two-argument form leaves filePath unset. Both export branches set it
                    // from the renamed result file in onFinished.
                    UploadParams params = new UploadParams(title, cover);
                    if (isPhoto) {
                        PreviewController controller =
                                (PreviewController) MemoryStorage.getInstance()
                                        .get("CACHE_EDIT_SDK_CONTROLLER");
                        // With no cached controller, nothing is exported or posted: the upload ends.
                        if (controller != null) {
                            try {
                                // The whole photo export setup is inside the try. A source name
                                // without a dot makes substring(0, -1) throw, which ends in the
                                // catch path as a non-retry failure.
                                PreviewContainerView previewContainerView = controller.cropHolder;

                                File initFile = new File(controller.sourcePath);
                                String name = initFile.getName();
                                // Example: source "IMG_01.png" becomes "IMG_01_edit_result". The
                                // export target is then "finished_IMG_01_edit_result.jpg" in the
                                // result directory.
                                String finalName = name.substring(0, name.lastIndexOf("."));
                                finalName = finalName + "_edit_result";

                                File file = new File(CacheDirs.getResultDir(), "finished_"
                                        + finalName + ".jpg");
                                // Clears a leftover export from an earlier run of the same source,
                                // so the exporter writes a fresh file under that name.
                                if (file.exists()) {
                                    file.delete();
                                }
                                // The photo is exported at the preview container's measured size.
                                // That size is also reported as the upload width and height.
                                int exportWidth = previewContainerView.getMeasuredWidth();
                                int exportHeight = previewContainerView.getMeasuredHeight();

                                params.width = exportWidth;
                                params.height = exportHeight;

                                controller.exportWithSize(this, file, exportWidth, exportHeight,
                                        new ExportListenerAdapter() {

                                            @Override
                                            public void onProgress(ExportTask task,
                                                    double progress) {
                                                // The export progress is scaled to the 0–50 range.
                                                // For example, a value of 0.4 is published as 20.
                                                progress = progress * 50;
                                                L.i("UploadService", "图片导出进度:" + progress + "%");
                                                EventPublish.publish(
                                                        "EVENT_UPLOAD_FILE_PROGRESS_CHANGE",
                                                        new FloatHolder((float) progress));
                                            }

                                            @Override
                                            public void onError(ExportTask task) {
                                                L.i("UploadService", "图片导出失败");
                                                // Export failures publish the non-retry failure
                                                // event. finishUpload then clears the flag, releases
                                                // the controller and deletes any partial output.
                                                task.release();
                                                KwaiToast.error(UploadService.this,
                                                        R.string.toast_edit_save_failure_text)
                                                        .show();
                                                EventPublish.publish(
                                                        "EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY");
                                                finishUpload(file);
                                            }

                                            @Override
                                            public void onCancelled(ExportTask task) {
                                                L.i("UploadService", "图片导出取消");
                                                task.release();
                                                EventPublish.publish(
                                                        "EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY");
                                                finishUpload(file);
                                            }

                                            @Override
                                            public void onFinished(ExportTask task,
                                                    EditorSdk2.RenderRange[] acceptedRenderRanges) {
                                                L.i("UploadService", "图片导出成功");
                                                task.release();
                                                // The result file gets another "finished_" prefix.
                                                // Its path is what gets uploaded and, on a failed
                                                // upload, stored for retry.
                                                File renameFile = FileUtils2
                                                        .renameFile(file, "finished_" + file
                                                                .getName());
                                                params.filePath = renameFile
                                                        .getAbsolutePath();
                                                // The upload is queued on the worker thread before
                                                // the album save starts, so the two run separately.
                                                processTask(params);

                                                // Both reads use the same key. The album copy is
                                                // only made when the setting is present and true.
                                                if (SharedStorage.getInstance()
                                                        .getBooleanOrDefault(
                                                                "upload_save_to_album",
                                                                false)) {
                                                    if (SharedStorage.getInstance()
                                                            .getBoolean(
                                                                    "upload_save_to_album")) {
                                                        FileUtils2.BitmapUtils.loadBitmapAsync(
                                                                new File(renameFile
                                                                        .getAbsolutePath()),
                                                                new FileUtils2.BitmapUtils.Callback() {

                                                                    @Override
                                                                    public void onSuccess(
                                                                            Object result) {
                                                                        Bitmap oldBm = (Bitmap) result;//待保存的bitmap

                                                                        // The watermark is applied to the decoded bitmap
                                                                        // only. The file sent for upload stays unmarked.
                                                                        Bitmap newBm = WaterMarker.addWatermark(
                                                                                UploadService.this,
                                                                                oldBm);
                                                                        // The saved copy goes to the DCIM images directory
                                                                        // with a name built from the screen-size prefix and
                                                                        // the current time in milliseconds. Each save
                                                                        // therefore gets its own name.
                                                                        File newFile = new File(
                                                                                CacheDirs
                                                                                        .getDcimImagesDir(),
                                                                                ScreenSize.getFilePrefix() + "_"
                                                                                        + System
                                                                                        .currentTimeMillis()
                                                                                        + ".jpg");
                                                                        FileUtils2.BitmapUtils
                                                                                .saveBitmapAsync(
                                                                                        newBm,
                                                                                        newFile,
                                                                                        new FileUtils2.BitmapUtils.Callback() {

                                                                                            @Override
                                                                                            public void onSuccess(
                                                                                                    Object result) {
                                                                                                // Scanning the new file makes it appear in the
                                                                                                // device's media library and gallery apps.
                                                                                                MediaUtils.scanMediaFile(
                                                                                                        UploadService.this,
                                                                                                        newFile);
                                                                                            }

                                                                                            @Override
                                                                                            public void onError() {
                                                                                                KwaiToast.error(
                                                                                                        UploadService.this,
                                                                                                        R.string.toast_upload_save_to_local_failed)
                                                                                                        .show();
                                                                                            }
                                                                                        });
                                                                    }

                                                                    @Override
                                                                    public void onError() {
                                                                        KwaiToast.error(
                                                                                UploadService.this,
                                                                                R.string.toast_upload_save_to_local_failed)
                                                                                .show();
                                                                    }
                                                                });
                                                    }
                                                }
                                            }
                                        });
                            } catch (Exception e) {
                                // Any exception during photo setup or the export call gives a
                                // toast, a non-retry failure and finishUpload(null). No file is
                                // deleted, because the target may not exist yet.
                                e.printStackTrace();
                                KwaiToast.error(this, R.string.toast_edit_save_failure_text).show();
                                EventPublish.publish("EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY");
                                finishUpload(null);
                            }
                        } else {
                            EventPublish.publish("EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY");
                            finishUpload(null);
                        }
                    } else {
                        // Video export needs the encode config saved under "export_config".
                        // Without it, a toast is shown and the upload ends. A missing controller throws inside
                        // the try and goes through the catch path.
                        PreviewController controller =
                                (PreviewController) MemoryStorage.getInstance()
                                        .get("CACHE_EDIT_SDK_CONTROLLER");
                        try {
                            // The encode config is stored as JSON by the editor and parsed with
                            // Gson. The width, height and x264 settings of the export come from
                            // it.
                            if (SharedStorage.getApplyPrefs("encode_config")
                                    .contains("export_config")) {
                                Gson gson = new Gson();
                                EncodeConfig encodeConfig = gson.fromJson(SharedStorage
                                        .getApplyPrefs("encode_config")
                                        .getString("export_config"), EncodeConfig.class);
                                File initFile = new File(controller.sourcePath);
                                String name = initFile.getName();
                                // The base name drops the extension. For example, "clip.mp4" gives
                                // "clip", and a name without a dot throws into the catch.
                                String finalName = name.substring(0, name.lastIndexOf("."));
                                //同一个源文件,在裁剪不同片段时,文件名不同
                                EditorSdk2.TimeRange range = controller.getClipRange();
                                if (range != null) {
                                    // Appending the range id keeps exports of different clips from
                                    // the same source apart. For example, id 3 gives
                                    // "finished_clip_3.mp4".
                                    finalName = finalName + "_" + range.id;
                                }

                                File file = new File(CacheDirs.getResultDir(), "finished_"
                                        + finalName + ".mp4");
                                if (file.exists()) {
                                    file.delete();
                                }
                                L.i("UploadService", "export start");

                                EditorSdk2.ExportOptions exportOptions =
                                        EditorSdk2Utils.createDefaultExportOptions();
                                Pair<Integer, Integer> outDimension = EditorSdk2Utils.getExportSize(
                                        controller.project, encodeConfig.getWidth(),
                                        encodeConfig.getHeight());
                                // The reported upload size uses the SDK-computed export size when
                                // both sides are positive. Otherwise it falls back to the
                                // controller's output size.
                                if (outDimension.first > 0 && outDimension.second > 0) {
                                    params.width = outDimension.first;
                                    params.height = outDimension.second;
                                } else {
                                    params.width = controller.getOutputWidth();
                                    params.height = controller.getOutputHeight();
                                }
                                // Duration comes from the clip range, or from the whole video when
                                // no range is set, and is stored on failure, so a retry can send it
                                // again.
                                params.duration = range != null ? range.duration : controller.getDuration();

                                L.i("UploadService",
                                        "exportVideo :" + outDimension.first + ", "
                                                + outDimension.second + ", " + params.width + ", "
                                                + params.height + ", " + params.duration);
                                // The export options always take the computed size, even when it
                                // is not positive, while params may already hold the fallback
                                // size.
                                exportOptions.width = outDimension.first;
                                exportOptions.height = outDimension.second;
                                if (!TextUtils.isEmpty(encodeConfig.getX264Params())) {
                                    exportOptions.x264Params = encodeConfig.getX264Params();
                                }
                                if (!TextUtils.isEmpty(encodeConfig.getX264Preset())) {
                                    exportOptions.x264Preset = encodeConfig.getX264Preset();
                                }
                                // Set on every video export. It is passed to the editor SDK along
                                // with the size and the optional x264 settings above.
                                exportOptions.noFastStart = true;
                                controller.export(this, file, exportOptions,
                                        new ExportListenerAdapter() {

                                            @Override
                                            public void onProgress(ExportTask task,
                                                    double progress) {
                                                // The video export fills 0–80 of the progress bar,
                                                // leaving 80–100 for the network upload in
                                                // reportProgress. For example, 0.5 becomes 40.
                                                progress = progress * 80;
                                                L.i("UploadService", "视频导出进度:" + progress + "%");
                                                EventPublish.publish(
                                                        "EVENT_UPLOAD_FILE_PROGRESS_CHANGE",
                                                        new FloatHolder((float) progress));
                                            }

                                            @Override
                                            public void onError(ExportTask task) {
                                                task.release();
                                                L.i("UploadService", "视频导出失败");
                                                // The sticker cache is cleared when the video export
                                                // fails, is cancelled or finishes, and in the catch
                                                // path. It is not cleared when the encode config is
                                                // missing.
                                                FileUtils2.clearDir(
                                                        CacheDirs.getStickerDir()
                                                                .getAbsolutePath());
                                                KwaiToast.error(UploadService.this,
                                                        R.string.toast_edit_video_make_failure)
                                                        .show();
                                                EventPublish.publish(
                                                        "EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY");
                                                finishUpload(file);
                                            }

                                            @Override
                                            public void onCancelled(ExportTask task) {
                                                task.release();
                                                L.i("UploadService", "视频导出取消");
                                                FileUtils2.clearDir(
                                                        CacheDirs.getStickerDir()
                                                                .getAbsolutePath());
                                                EventPublish.publish(
                                                        "EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY");
                                                finishUpload(file);
                                            }

                                            @Override
                                            public void onFinished(ExportTask task,
                                                    EditorSdk2.RenderRange[] acceptedRenderRanges) {
                                                task.release();
                                                L.i("UploadService", "视频导出成功");
                                                FileUtils2.clearDir(CacheDirs.getStickerDir()
                                                        .getAbsolutePath());
                                                // As in the photo path, the renamed result becomes
                                                // the upload file. processTask later deletes it
                                                // through finishUpload after the upload attempt.
                                                File renameFile = FileUtils2
                                                        .renameFile(file, "finished_" + file
                                                                .getName());
                                                params.filePath = renameFile
                                                        .getAbsolutePath();
                                                processTask(params);
                                            }
                                        });
                            } else {
                                L.i("UploadService", "encodeConfig empty");
                                KwaiToast.error(UploadService.this,
                                        R.string.toast_edit_video_make_failure).show();
                                EventPublish.publish("EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY");
                                finishUpload(null);
                            }
                        } catch (Exception e) {
                            // This catches a null controller, a bad file name, a Gson parse
                            // failure or an export error thrown during setup. It clears stickers
                            // and ends as a non-retry failure.
                            e.printStackTrace();
                            FileUtils2.clearDir(CacheDirs.getStickerDir().getAbsolutePath());
                            L.i("UploadService", "视频导出 exception:" + e.getMessage());
                            KwaiToast.error(this, R.string.toast_edit_video_make_failure).show();
                            EventPublish.publish("EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY");
                            finishUpload(null);
                        }
                    }
                }
            }
        }
        // Returned for every command, including ignored ones and the null-intent shutdown.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Queues the upload on the worker thread and arms the idle timeout. For image paths, the cover
     * is replaced by the path itself. An empty path posts nothing and registers no idle handler.
     */
    protected final void processTask(UploadParams params) {
        // The worker task writes the absolute path and final cover back into params before
        // sendUpload reads them.
        String path = params.filePath;
        String cover = params.coverPath;
        L.i("UploadService", "开始准备上传服务:" + params.filePath);
        // For a photo upload, the exported image itself is sent as the cover. For example,
        // "…/finished_x.jpg" replaces the cover path.
        if (UploadService.isImagePath(path)) {
            cover = path;
        }
        // Cancelled again here because export callbacks can arrive after an idle timer from a
        // previous task was armed.
        cancelTimeout();
        if (!TextUtils.isEmpty(path)) {
            // The path in memory storage lets other screens see which file is uploading.
            // sendUpload removes it on both success and failure.
            MemoryStorage.getInstance().put("CACHE_UPLOADING_FILE_PATH", path);
            final String finalCover = cover;
            workHandler.post(new SafeTask() {
                @Override
                public void execute() {
                    // This runs on the worker thread, so the blocking network call in sendUpload
                    // stays off the main thread.
                    File file = new File(path);
                    boolean result = false;
                    try {
                        params.filePath = file.getAbsolutePath();
                        params.coverPath = finalCover;
                        result = sendUpload(UploadService.this, params);
                    } finally {
                        // The finally block makes sure the flag is cleared even if sendUpload
                        // throws. The file is deleted only after a successful upload, so a failed
                        // one stays on disk for retry.
                        if (result) {
                            finishUpload(file);
                        } else {
                            finishUpload(null);
                        }
                    }
                }
            });
            // Registered after posting, so the idle callback fires once the upload task has run
            // and the queue is empty.
            registerIdleHandler();
        }
    }

    static void finishUpload(File file) {
        // Clearing the flag lets the next startUpload or retryUpload run. It is called from the
        // worker thread and from export callbacks.
        uploading.set(false);
        PreviewController controller =
                (PreviewController) MemoryStorage.getInstance().get("CACHE_EDIT_SDK_CONTROLLER");
        // The cached editor controller is released here and removed, so the next photo or video
        // start needs a freshly cached one.
        if (controller != null) {
            controller.release();
            MemoryStorage.getInstance().remove("CACHE_EDIT_SDK_CONTROLLER");
        }
        // A null file means nothing is deleted. This is used for failures before any output
        // exists, and after a failed upload, to keep the retry file.
        if (file != null) {
            file.delete();
        }
    }

    /**
     * 上传进度
     */
    private static void reportProgress(AtomicLong mLastSend, long send, long total) {
        // Maps upload progress onto 80–100. For example, send=512 and total=1024 gives 0.5, then
        // 10, so 90 is published.
        float prog = send * 1.0f / total;
        prog = prog * 20;
        final float p = 80 + prog;
        L.i("UploadService", "上传服务进度:" + p + "% send:" + send + " ,total:" + total);
        // An event is published only when the sent byte count changed since the last call. The
        // first report with send 0 is skipped, because the counter starts at 0.
        if (mLastSend.get() != send) {
            EventPublish.publish("EVENT_UPLOAD_FILE_PROGRESS_CHANGE",
                    new FloatHolder(p));
        }
        mLastSend.set(send);
    }

    //注册Idle
    private void registerIdleHandler() {
        // A null queue means registration failed, so no idle timeout is armed.
        MessageQueue queue = getMessageQueue();
        if (queue != null) {
            L.i("UploadService", "上传服务观察队列空闲");
            // Removing first avoids adding the same handler twice when a second task is registered
            // before the first idle callback.
            queue.removeIdleHandler(idleHandler);
            queue.addIdleHandler(idleHandler);
        }
    }

    //发送上传的网络请求
    private static boolean sendUpload(UploadService service, UploadParams uploadParams) {
        // Logs the post event as started. Success and failure log the same event again with a
        // different status, and failure adds a result package.
        KwaiEvent.getIns().legacy().taskEvent().urlPackagePage(30229)
                .action2("POST_BUTTON")
                .status(1)
                .log();
        long start = SystemClock.elapsedRealtime();
        String file = uploadParams.filePath;
        String cover = uploadParams.coverPath;
        String title = uploadParams.title;
        IUploadArtifactService server =
                RpcServiceHelper.createService(service, IUploadArtifactService.class);
        L.i("UploadService", "上传服务发送数据:" + file);

        // A stale failure entry is dropped when it is for the same file now being sent, is empty,
        // or points to a missing file. A failed send writes it again.
        if (UploadService.hasErrorCache()) {
            String errorFileName = UploadService.getErrorFilePath();
            if (file.equals(errorFileName)
                    || TextUtils.isEmpty(errorFileName)
                    || !new File(errorFileName).exists()) {
                UploadService.clearErrorCache();
            }
        }

        // The type flag sent to the server is "2" for image extensions and "1" for everything
        // else.
        String type = "1";
        if (UploadService.isImagePath(file)) {
            type = "2";
        }
        // Holds the last reported byte count across progress callbacks of this one request, so
        // repeated counts are not published twice.
        AtomicLong mLastSend = new AtomicLong();
        com.android.kwai.foundation.network.SyncResult<UploadBean> upload =
                server.uploadArtifact(file, cover, title, type,
                        BizNetCommonParamInterceptor.getCommonParam(),
                        (long send, long total) -> reportProgress(mLastSend, send, total));
        // On success, the result is cached and a flag marks new upload data. The success event
        // carries the file path.
        if (upload.isSuccess()) {
            L.i("UploadService", "上传服务发送数据成功:" + file);
            UploadCache.cacheUploadSuccess(upload.getResult(), uploadParams);
            SharedStorage.getApplyPrefs("upload_data")
                    .putBoolean2("upload_success_new_data", true);
            EventPublish.publish("EVENT_UPLOAD_FILE_SUCCESS", file);
            KwaiEvent.getIns().legacy().taskEvent().urlPackagePage(30229)
                    .action2("POST_BUTTON")
                    .status(7)
                    .log();
            MemoryStorage.getInstance()
                    .remove("CACHE_UPLOADING_FILE_PATH");
            MemoryStorage.getInstance()
                    .remove("CACHE_UPLOADING_COVER_PATH");
            return true;
        } else {
            // On failure, everything retryUpload needs is saved, and the retryable failure event
            // is published. This differs from the non-retry event used for export failures.
            L.i("UploadService", "上传服务发送数据失败:" + file);
            SharedStorage.getApplyPrefs("upload_data")
                    .putString2("upload_error_file_path", file);
            SharedStorage.getApplyPrefs("upload_data")
                    .putString2("upload_error_file_title", title);
            SharedStorage.getApplyPrefs("upload_data")
                    .putString2("upload_error_cover_path", cover);

            SharedStorage.getApplyPrefs("upload_data")
                    .putInt2("upload_error_data_width", uploadParams.width);
            SharedStorage.getApplyPrefs("upload_data")
                    .putInt2("upload_error_data_height", uploadParams.height);
            SharedStorage.getApplyPrefs("upload_data")
                    .putString2("upload_error_data_duration",
                            String.valueOf(uploadParams.duration));
            EventPublish.publish("EVENT_UPLOAD_FILE_FAILURE", file);
            // A null result means the request produced no response body. The failure is then
            // logged with a fixed code and message in place of the server's.
            UploadBean result = upload.getResult();
            //上传失败
            long end = SystemClock.elapsedRealtime();
            EventProto.ResultPackage resultPackage = new EventProto.ResultPackage();
            if (result != null) {
                resultPackage.code = result.getResult();
                resultPackage.message = result.getErrorMessage();
                resultPackage.timeCost = end - start;
            } else {
                // Elapsed time comes from elapsedRealtime, which is not affected by wall-clock
                // changes.
                resultPackage.code = -999;
                resultPackage.message = "网络请求失败";
                resultPackage.timeCost = end - start;
            }
            KwaiEvent.getIns().legacy().taskEvent().urlPackagePage(30229)
                    .action2("POST_BUTTON")
                    .status(8)
                    .resultPackage(resultPackage)
                    .log();
            MemoryStorage.getInstance()
                    .remove("CACHE_UPLOADING_FILE_PATH");
            MemoryStorage.getInstance()
                    .remove("CACHE_UPLOADING_COVER_PATH");
            return false;
        }
    }

    /**
     * 取消超时倒计时
     */
    private void cancelTimeout() {
        L.i("UploadService", "上传服务取消超时倒计时");
        // Removes any pending shutdown. It is safe to call when none is scheduled, since
        // removeCallbacks then does nothing.
        mainHandler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the thread drops pending uploads, and cancelling stops a timer that would
        // otherwise call stopSelf on a destroyed service.
        uploadThread.quit();
        cancelTimeout();
        L.i("UploadService", "上传服务Destroy()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The app language is applied again after a configuration change, so later toasts use the
        // chosen locale.
        LanguageHelper.applyCurrentLanguage(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes resources, including toast strings, resolve in the app's
        // chosen language from the start.
        Context context = LanguageHelper.applyCurrentLanguage(newBase);
        super.attachBaseContext(context);
    }
}

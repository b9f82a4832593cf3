/*
 * Starts file uploads, picking FileUploadHelper for local files above a size threshold and
 * ResourceUploadHelper otherwise, and wraps the caller's listener in CallbackForwarder. It keeps
 * weak references to started tasks keyed by the source string, plus a per-message progress map
 * keyed by MessageUtils.buildMsgKey. The listener interfaces define success, error, start, finish
 * and progress callbacks.
 */
package com.kwai.imsdk.internal;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.internal.client.MessageSDKClient;
import com.kwai.imsdk.internal.util.FileUploadHelper;
import com.kwai.imsdk.internal.util.MessageUtils;
import com.kwai.imsdk.internal.util.ResourceUploadHelper;
import com.kwai.imsdk.msg.KwaiMsg;

import io.reactivex.functions.Cancellable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class UploadManager {
    /**
     * onStart has an empty default, so implementers only need to provide success and error.
     */
    public interface Listener<T> {

        void onSuccess(T data);

        void onError(int errorCode);

        default void onStart() {

        }
    }

    public interface FileListener extends Listener<String> {
        void onFinish();

        void onProgress(float progress);
    }

    /**
     * Weak references keyed by the source string. A second upload of the same src replaces the
     * entry, and the map does not keep the Cancellable reachable.
     */
    private static final Map<String, WeakReference<Cancellable>> pendingTasks = new HashMap<>();
    private static final UploadManager INSTANCE
            = new UploadManager();

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    private UploadManager() {

    }

    /**
     * Upload progress per message key, in a plain HashMap with no locking.
     */
    public final Map<String, Float> progressMap = new HashMap<>();

    public final void putProgress(KwaiMsg msg, float progress) {
        String key = MessageUtils.buildMsgKey(msg);
        progressMap.put(key, progress);
    }

    /**
     * Removes the entry only when the key is present.
     */
    public final void removeProgress(KwaiMsg msg) {
        String key = MessageUtils.buildMsgKey(msg);
        if (progressMap.containsKey(key)) {
            progressMap.remove(key);
        }
    }

    /**
     * Throws FileSizeExceedException when an existing file is larger than 4294967296 bytes (4
     * GiB); a null or missing file passes.
     */
    public static void checkFileSize(File originalFile) {
        if (originalFile != null) {
            if (originalFile.exists()) {
                if (originalFile.length() > 4294967296L) {
                    throw new FileSizeExceedException();
                }
            }
        }
    }

    static class FileSizeExceedException extends IllegalArgumentException {
        private FileSizeExceedException() {
            super(String.format("file bytes too much, limit=%s", 4294967296L));
        }
    }

    /**
     * Only sources with no scheme, or a scheme containing "file", and a non-empty path are
     * accepted; any other source gets onError(-100) at once. An existing file above the threshold
     * goes to FileUploadHelper; anything else, including a missing file, goes to
     * ResourceUploadHelper.
     */
    public static void startUpload(String subBiz, String target, int chatType, boolean isSuperGroup, String src, FileListener listener) {
        boolean largeFile = false;

        final Uri rawUri = Uri.parse(src);

        if ((rawUri.getScheme() == null || rawUri.getScheme().contains("file")) && !TextUtils.isEmpty(rawUri.getPath())) {
            File file = new File(rawUri.getPath());
            if (file.exists()) {
                long pendingSize = file.length();
                // The config's flags value serves as the byte threshold, falling back to 10485760
                // (10 MiB) when it is 0 or negative. For example, a 12,000,000-byte file with
                // flags 0 counts as large.
                int customThreshold = MessageSDKClient.getConfig().flags;
                if (customThreshold <= 0) {
                    customThreshold = 10485760;
                }
                if (pendingSize > customThreshold) {
                    largeFile = true;
                }
            }
        } else {
            //对于非本地文件
            listener.onError(-100);
            return;
        }

        if (largeFile) {
            MyLog.d("UploadManager", "pengding task putted.".concat(String.valueOf(src)));
            pendingTasks.put(src, new WeakReference<>(FileUploadHelper.upload(
                subBiz, target, chatType, isSuperGroup,
                src, new CallbackForwarder(listener, subBiz))));
        } else {
            pendingTasks.put(src, new WeakReference<>(ResourceUploadHelper.uploadFile(
                subBiz, target, chatType, isSuperGroup, src,
                new CallbackForwarder(listener, subBiz))));
        }
    }

    /**
     * Drops the stored reference for src; the Cancellable itself is not called here.
     */
    public static void cancelPendingTask(String src) {
        MyLog.d("UploadManager", "pengding task cleaned.".concat(String.valueOf(src)));
        pendingTasks.remove(src);
    }

    /**
     * Forwards success, progress, finish and error to the wrapped listener when it is non-null.
     * onStart is not forwarded and only records SystemClock.elapsedRealtime into startTime.
     */
    final static class CallbackForwarder implements FileListener {
        private long startTime;
        FileListener listener;
        private String subBiz;

        public CallbackForwarder(FileListener clientListener, String subBiz) {
            this.listener = clientListener;
            this.subBiz = subBiz;
        }

        @Override
        public final void onSuccess(String path) {
            if (listener != null) {
                listener.onSuccess(path);
            }
        }

        @Override
        public final void onProgress(float progress) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        @Override
        public final void onStart() {
            startTime = SystemClock.elapsedRealtime();
        }

        @Override
        public final void onFinish() {
            if (listener != null) {
                listener.onFinish();
            }

        }

        @Override
        public final void onError(int errorCode) {
            if (listener != null) {
                listener.onError(errorCode);
            }
        }
    }
}

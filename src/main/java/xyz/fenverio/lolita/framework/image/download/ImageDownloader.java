/*
 * Fetches the file behind a URI for a callback, and prefers a copy already in the download
 * directory. A cached match is reported at once; otherwise a cached-pool task issues a blocking
 * GET through the download RPC service. For a non-null URI, onStart and the result are both posted
 * to the main looper in that order, so callers see start before success or failure.
 */
package xyz.fenverio.lolita.framework.image.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.elnenia.android.lib.ContextProvider;

import com.android.kwai.foundation.network.SyncResult;
import com.kwai.android.foundation.concurrent.ThreadPools;
import com.velbeno.gifshow.log.utils.SafeTask;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import xyz.fenverio.lolita.framework.image.download.api.IDownloadService;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.file.CacheDirs;

public final class ImageDownloader {

    @Deprecated
    public static void download2(final Uri uri, final DownloadCallback callback) {
        // A null URI reports start and then failure synchronously on the calling thread, with
        // nothing posted.
        if (uri == null) {
            callback.onStart();
            callback.onFailure();

            return;
        }

        new Handler(Looper.getMainLooper()).post(callback::onStart);

        // a file of the same name in the download dir is used instead of downloading, the newest first
        final List<String> segments = uri.getPathSegments();
        if (segments != null && !segments.isEmpty()) {
            // The last path segment is the name to look for; for example, .../img/cat.png matches
            // a stored cat.png or CAT.PNG.
            final String name = segments.get(segments.size() - 1);
            final File dir = CacheDirs.getDownloadDir();

            if (dir.exists()) {
                final File[] files = dir.listFiles((rec, n) -> matchesFileName(name, rec, n));
                // With several matches the newest by modification time is used; a single match is
                // used as is.
                if (files != null && files.length > 1) {
                    Arrays.sort(files, (f1, f2) -> compareByModified(f1, f2));

                    final File file = files[0];
                    new Handler(Looper.getMainLooper()).post(() -> notifyFirstFile(callback, file));

                    return;
                } else if (files != null && files.length > 0) {
                    final File file = files[0];
                    new Handler(Looper.getMainLooper()).post(() -> notifyFile(callback, file));

                    return;
                }
            }
        }

        ThreadPools.submitToCached(new SafeTask() {
            @Override public final void execute() {
                // The authority keeps any port. The path and any query are passed separately as the request path.
                final String baseUrl = uri.getScheme() + "://" + uri.getAuthority() + "/";

                final String query = uri.getEncodedQuery();
                final String path = query == null ? uri.getPath() : uri.getPath() + "?" + query;

                // Runs inside the pooled task because this call blocks until the download
                // finishes.
                SyncResult<File> result = RpcServiceHelper.createService(ContextProvider.getContext(), IDownloadService.class, baseUrl)
                    .download(path);
                if (result.isSuccess()) {
                    final File file = result.getResult();
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(() -> notifyFile(callback, file));
                    }
                } else {
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(callback::onFailure);
                    }
                }
            }
        });
    }

    private static void notifyFile(final DownloadCallback callback, final File file) {
        callback.onSuccess(file);
    }

    private static void notifyFirstFile(final DownloadCallback callback, final File file) {
        callback.onSuccess(file);
    }

    /**
     * Sorts newest first: the later modification time compares as smaller.
     */
    private static int compareByModified(final File f1, final File f2) {
        if (f1.lastModified() > f2.lastModified()) {
            return -1;
        } else if (f1.lastModified() < f2.lastModified()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Matches the directory entry name against the target name, ignoring case.
     */
    private static boolean matchesFileName(final String name, final File rec, final String n) {
        if (n.equalsIgnoreCase(name)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives download outcomes; only onSuccess must be implemented, while start and failure
     * default to doing nothing.
     */
    public interface DownloadCallback {
        void onSuccess(File file);

        default void onFailure() {
        }

        default void onStart() {
        }
    }
}

/*
 * Blocking file helpers, plus a nested bitmap saver and loader. The top-level methods are static
 * synchronized, so across threads they run one at a time on the class lock, and nested calls such
 * as renameFile into copyFile re-enter it. Errors are mostly printed or ignored rather than
 * thrown, so callers see an empty string, a false, or a missing file instead of an exception.
 * BitmapUtils moves JPEG encoding and file decoding onto a shared two-thread pool and posts each
 * outcome to the main thread through a Callback.
 */
package xyz.fenverio.lolita.framework.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileUtils2 {

    /**
     * Decodes with the platform default charset, 1 KB at a time. A missing or unreadable file
     * yields whatever was read before the failure, usually an empty string; closing fis releases
     * the file.
     */
    public static synchronized String readFile(File file) {
        FileInputStream fis = null;
        StringBuilder sb = new StringBuilder("");

        try {
            fis = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(fis);
            char[] buffer = new char[1024];

            for (int len = reader.read(buffer); len > 0; len = reader.read(buffer)) {
                sb.append(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }

        }

        return sb.toString();
    }

    /**
     * A name without a dot keeps the source extension, so renaming "a.jpg" to "b" gives "b.jpg".
     * This is a copy then delete. copyFile reports no failure, so the source is deleted only when
     * the copy exists with the source's length.
     */
    public static synchronized File renameFile(File file, String name) {
        String suffix = name;
        // The extension comes from the last dot of the source name: renaming "x.tar.gz" to "y"
        // gives "y.gz", while "y.png" is used as given.
        if (name.lastIndexOf(".") == -1 && file.getName().lastIndexOf(".") != -1) {
            suffix = name + file.getName().substring(file.getName().lastIndexOf("."));
        }

        File result = new File(file.getParent(), suffix);
        copyFile(file.getAbsolutePath(), result.getAbsolutePath());
        if (result.exists() && result.length() == file.length()) {
            file.delete();
        }
        return result;
    }

    /**
     * Copies until end of stream, creating the file and its parents first; an existing file is
     * truncated. The return inside the loop still runs the finally that closes os, while in is
     * left open for the caller.
     */
    public static synchronized void writeStream(InputStream in, File file) {
        FileOutputStream os = null;

        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];

            while (true) {
                int len = in.read(buffer);
                if (len == -1) {
                    return;
                }

                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }

        }

    }

    /**
     * Deleting first turns the append into a replace, so the file ends up holding only result.
     */
    public static synchronized void writeString(String result, File file) {
        if (file.exists()) {
            file.delete();
        }

        appendString(result, file);
    }

    /**
     * Encodes with the platform default charset and writes at the current end of the file; "rwd"
     * mode makes each write reach the device synchronously. Every exception is ignored, so a
     * failed write leaves no sign.
     */
    private static synchronized void appendString(String result, File file) {
        RandomAccessFile raf = null;
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(result.getBytes());
        } catch (Exception ignored) {
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Empties dir but keeps it. True means only that nothing threw: a missing path still gives
     * true, because the return of clearChildren is discarded.
     */
    public static synchronized boolean clearDir(String dir) {
        boolean result;
        try {
            clearChildren(dir);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Returns whether dir itself was deleted after being emptied, so false if it does not exist or
     * a child could not be removed.
     */
    public static synchronized boolean deleteDir(String dir) {
        boolean result;
        try {
            clearChildren(dir);
            result = (new File(dir)).delete();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Byte copy in 1 KB chunks; an existing target is overwritten, and its parent must already
     * exist. Failures are only printed, which is why renameFile checks the copy's length itself.
     */
    public static synchronized void copyFile(String oldPath, String newPath) {
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;

        try {
            File source = new File(oldPath);
            File newFile = new File(newPath);
            inBuff = new BufferedInputStream(new FileInputStream(source));
            outBuff = new BufferedOutputStream(new FileOutputStream(newFile));
            byte[] b = new byte[1024];

            int len;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }

            outBuff.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inBuff != null) {
                    inBuff.close();
                }

                if (outBuff != null) {
                    outBuff.close();
                }
            } catch (IOException ignored) {

            }

        }

    }

    /**
     * Prints rather than propagates errors, so the caller's loop moves on to the next entry.
     */
    private static void removeDirQuietly(String dir) {
        try {
            clearChildren(dir);
            (new File(dir)).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Recursively deletes everything inside dir and leaves dir itself. Returns true only if at
     * least one subdirectory was found: a folder holding only files gives false, as do a missing
     * path and a plain file.
     */
    private static boolean clearChildren(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            return false;
        }

        if (file.isDirectory()) {
            String[] result = file.list();
            boolean removedDir = false;

            for (int i = 0; i < result.length; ++i) {
                File temp;
                // Avoids a doubled separator when dir already ends with one; the subdirectory
                // paths below always add one.
                if (dir.endsWith(File.separator)) {
                    temp = new File(dir + result[i]);
                } else {
                    temp = new File(dir + File.separator + result[i]);
                }

                if (temp.isFile()) {
                    temp.delete();
                }

                if (temp.isDirectory()) {
                    clearChildren(dir + File.separator + result[i]);
                    removeDirQuietly(dir + File.separator + result[i]);
                    removedDir = true;
                }
            }

            return removedDir;
        } else {
            return false;
        }
    }

    public final static class BitmapUtils {
        /**
         * Shared by saves and loads, so at most two run at once and later requests queue.
         */
        private static ExecutorService executor = Executors.newFixedThreadPool(2);

        /**
         * If submit throws, onError is posted to the main thread and no save runs.
         */
        public static void saveBitmapAsync(final Bitmap bitmap, final File file, final Callback callback) {
            try {
                executor.submit(() -> saveBitmapAndNotify(bitmap, file, callback));
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> notifyFailure(callback));
            }
        }

        /**
         * onSuccess is posted, always with a null result, when saveBitmap succeeds; onError otherwise.
         */
        private static void saveBitmapAndNotify(Bitmap bitmap, File file, Callback callback) {
            boolean saved = BitmapUtils.saveBitmap(bitmap, file);
            // With a null callback the file is still written and nothing is posted.
            if (callback != null) {
                if (saved) {
                    new Handler(Looper.getMainLooper()).post(() -> notifySaved(callback));
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> notifyFailure(callback));
                }
            }
        }

        private static void notifySaved(Callback callback) {
            callback.onSuccess(null);
        }

        private static void notifyFailure(Callback callback) {
            callback.onError();
        }

        /**
         * Returns false without touching disk for a null file or a null or recycled bitmap.
         * Otherwise the old file is deleted and the bitmap written at quality 100; true means only
         * that no exception was thrown, since the boolean from compress is not checked.
         */
        public static boolean compressBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
            boolean result = false;
            if (file == null) {
                return result;
            }

            if (bitmap == null || bitmap.isRecycled()) {
                return result;
            }

            if (file.exists()) {
                file.delete();
            }

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);
                bitmap.compress(format, 100, os);
                os.flush();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            return result;
        }

        /**
         * JPEG has no alpha channel, so transparent pixels are not kept.
         */
        public static boolean saveBitmap(Bitmap bitmap, File file) {
            return compressBitmap(bitmap, file, Bitmap.CompressFormat.JPEG);
        }

        public static void loadBitmapAsync(final File file, final Callback<Bitmap> callback) {
            try {
                executor.submit(() -> loadBitmapAndNotify(file, callback));
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> notifyLoadFailed(callback));
            }
        }

        /**
         * onSuccess is posted even when decoding fails, then with a null bitmap; onError is
         * reached only when submit throws.
         */
        private static void loadBitmapAndNotify(File file, Callback callback) {
            Bitmap bitmap = decodeBitmap(file);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> notifyLoaded(callback, bitmap));
            }
        }

        private static void notifyLoaded(Callback callback, Bitmap bitmap) {
            callback.onSuccess(bitmap);
        }

        private static void notifyLoadFailed(Callback callback) {
            callback.onError();
        }

        public static Bitmap decodeBitmap(File file) {
            Bitmap result = null;
            Uri uri = Uri.fromFile(file);
            InputStream is = null;

            try {
                URL url = new URL(uri.toString());
                URLConnection conn = url.openConnection();
                conn.connect();
                is = conn.getInputStream();
                result = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            return result;
        }

        /**
         * Both hooks are empty, so a subclass overrides only what it needs; this class invokes
         * them only through the main looper.
         */
        public abstract static class Callback<T> {
            public void onError() {
            }

            public void onSuccess(T result) {
            }
        }
    }
}

/*
 * Resolves the app's working directories on shared storage and creates any missing level each time
 * a getter is called. Each getter builds its path from a parent getter, so a caller gets a
 * directory that exists unless creation failed. Most trees hang off the cache directory: download,
 * then edit holding temp, font, result, sticker and frame, then imessage holding file and log. The
 * images and datas directories sit in an app-named folder at the storage root, and two more sit
 * under DCIM. Nearly every level gets a .nomedia marker through ensureNoMediaDir; the DCIM
 * directories get none.
 */
package xyz.fenverio.lolita.framework.file;

import android.content.Context;
import android.os.Environment;

import cn.elnenia.android.lib.ContextProvider;

import java.io.File;

import xyz.fenverio.lolita.framework.data.device.ScreenSize;

public final class CacheDirs {
    /**
     * Prefers getExternalCacheDir, which returns null when shared storage is unavailable; the
     * fallback builds the same layout under the primary storage path from the package name. The
     * first branch rechecks the marker on every call, but the fallback writes it only when it had
     * to create the directory.
     */
    public static File getCacheDir() {
        Context context = ContextProvider.getContext();
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            ensureNoMediaDir(cacheDir);
            return cacheDir.getAbsoluteFile();
        } else {
            cacheDir = new File("/storage/emulated/0/Android/data/" + context.getPackageName() + "/cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
                ensureNoMediaDir(cacheDir);
            }

            return cacheDir;
        }
    }

    /**
     * Creates dir with any missing parents and an empty .nomedia file in it, only when the marker
     * is absent. Failures are printed and swallowed, so callers continue unaware.
     */
    public static void ensureNoMediaDir(File dir) {
        File nomedia = new File(dir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                dir.mkdirs();
                nomedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static File getDownloadDir() {
        File cacheDir = getCacheDir();
        File downloadDir = new File(cacheDir, "download");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
            ensureNoMediaDir(downloadDir);
        }

        return downloadDir;
    }

    /**
     * Parent of temp, font, result, sticker and frame; its marker is written only by the call that
     * creates it.
     */
    private static File getEditDir() {
        File cacheDir = getCacheDir();
        File editDir = new File(cacheDir, "edit");
        if (!editDir.exists()) {
            editDir.mkdirs();
            ensureNoMediaDir(editDir);
        }

        return editDir;
    }

    public static File getTempDir() {
        File editDir = getEditDir();
        File tempDir = new File(editDir, "temp");
        // ensureNoMediaDir already ran mkdirs before writing the marker, so the directory normally
        // exists by this check and this mkdirs is a fallback.
        ensureNoMediaDir(tempDir);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        return tempDir;
    }

    public static File getFontDir() {
        File editDir = getEditDir();
        File fontDir = new File(editDir, "font");
        ensureNoMediaDir(fontDir);
        if (!fontDir.exists()) {
            fontDir.mkdirs();
        }

        return fontDir;
    }

    public static File getResultDir() {
        File editDir = getEditDir();
        File resultDir = new File(editDir, "result");
        ensureNoMediaDir(resultDir);
        if (!resultDir.exists()) {
            resultDir.mkdirs();
        }

        return resultDir;
    }

    public static File getStickerDir() {
        File editDir = getEditDir();
        // Here the marker goes into the edit directory, not into sticker itself.
        ensureNoMediaDir(editDir);
        File stickerDir = new File(editDir, "sticker");
        if (!stickerDir.exists()) {
            stickerDir.mkdirs();
        }

        return stickerDir;
    }

    /**
     * A direct child of the storage root named by ScreenSize.getAppName(); mkdir creates this
     * single level only.
     */
    private static File getAppDir() {
        File appDir;
        appDir = new File(Environment.getExternalStorageDirectory(), ScreenSize.getAppName());
        ensureNoMediaDir(appDir);
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        return appDir;
    }

    /**
     * mkdir creates one level, which works because getImessageDir has just made the parent.
     */
    public static File getFileDir() {
        File imsgDir = getImessageDir();
        File fileDir = new File(imsgDir, "file");
        ensureNoMediaDir(fileDir);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        return fileDir;
    }

    public static File getLogDir() {
        File imsgDir = getImessageDir();
        File logDir = new File(imsgDir, "log");
        ensureNoMediaDir(logDir);
        if (!logDir.exists()) {
            logDir.mkdir();
        }

        return logDir;
    }

    public static File getImessageDir() {
        File cacheDir = getCacheDir();
        File imsgDir = new File(cacheDir, "imessage");
        ensureNoMediaDir(imsgDir);
        if (!imsgDir.exists()) {
            imsgDir.mkdir();
        }

        return imsgDir;
    }

    public static File getImagesDir() {
        File imagesDir;
        File appDir = getAppDir();
        imagesDir = new File(appDir, "images");
        ensureNoMediaDir(imagesDir);
        if (!imagesDir.exists()) {
            imagesDir.mkdir();
        }

        return imagesDir;
    }

    /**
     * No .nomedia marker here, so saved images stay visible to the media scanner. The name is the
     * app name plus " Images"; mkdir returns false if DCIM itself is missing, and the File is
     * returned anyway.
     */
    public static File getDcimImagesDir() {
        final String DCIMPATH = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator;
        File appMediaDir;
        appMediaDir = new File(DCIMPATH, ScreenSize.getAppName() + " Images");
        if (!appMediaDir.exists()) {
            appMediaDir.mkdir();
        }

        return appMediaDir;
    }

    /**
     * Same as getDcimImagesDir, with the suffix " Videos".
     */
    public static File getDcimVideosDir() {
        final String DCIMPATH = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator;
        File appMediaDir;
        appMediaDir = new File(DCIMPATH, ScreenSize.getAppName() + " Videos");
        if (!appMediaDir.exists()) {
            appMediaDir.mkdir();
        }

        return appMediaDir;
    }

    public static File getDatasDir() {
        File datasDir;
        File appDir = getAppDir();
        datasDir = new File(appDir, "datas");
        ensureNoMediaDir(datasDir);
        if (!datasDir.exists()) {
            datasDir.mkdir();
        }

        return datasDir;
    }

    public static File getFrameDir() {
        File editDir = getEditDir();
        File frameDir = new File(editDir, "frame");
        ensureNoMediaDir(frameDir);
        if (!frameDir.exists()) {
            frameDir.mkdir();
        }

        return frameDir;
    }
}

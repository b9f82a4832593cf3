/*
 * Generates video thumbnails through the preview controller's thumbnail provider and caches them
 * as JPEG files so later requests can reuse them. Each public request passes the provider three
 * things: a listener that re-posts results to the main thread, a lookup callback that returns a
 * cached path or null, and a save callback that writes the rendered bitmap, recycles it and
 * returns the file's path. Frame files live under the frame cache dir, in one folder per source
 * file name plus a sub folder. Each file is named by index, total, size, computed project duration
 * and tag, and clearCache deletes that whole tree. A null controller yields a task whose only
 * action is an empty method.
 */
package xyz.fenverio.lolita.business.edit.video.frame;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.elnenia.android.lib.utils.L;

import com.kwai.android.foundation.crop.chain.ThumbnailGenerator2;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.ThumbnailGeneratorResult;

import java.io.File;
import java.util.List;

import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.file.FileUtils2;

/**
 * 帧预处理，使用SDK生成帧缓存并复用
 */
public final class FrameProcessor {

    /**
     * Bundles the parts of a frame file's key; the constructor order is index, total, width,
     * height, tag, subDir, and the callers below put their own tag into either slot.
     */
    static final class FrameSpec {
        int index;
        long total;
        int width;
        int height;
        String tag;

        public FrameSpec(int index, long total, int width, int height, String tag, String subDir) {
            this.index = index;
            this.total = total;
            this.width = width;
            this.height = height;
            this.tag = tag;
            this.subDir = subDir;
        }

        String subDir;
    }

    /**
     * Requests thumbnails at width x height. placeholder supplies null for every frame, and
     * rendered frames go to saveThumbnail, which writes into the result dir rather than the frame
     * cache.
     */
    public static ThumbnailGenerator2.ThumbnailTask requestThumbnail(final PreviewController controller, final int width,
                                                                     final int height, final String tag,
                                                                     final ThumbnailGenerator2.ThumbnailListener<String> listener) {

        // Without a controller nothing is requested.
        if (controller == null) {
            return () -> cancelThumbnail();
        }
        //预览图
        return controller.getThumbnailProvider().generate(width, height, new ThumbnailGenerator2.ThumbnailListener() {
            @Override
            public void onThumbnail(PreviewController e, Object frame, int index, long total, double ts) {
                // The cast requires the generator's frames to be String paths; any other type
                // throws ClassCastException here, before anything is posted.
                final String path = (String) frame;
                if (listener != null) {
                    // Posting onto the main looper lets the listener touch views; a new Handler is
                    // built for each callback.
                    new Handler(Looper.getMainLooper()).post(() -> listener.onThumbnail(e, path, index, total, ts));
                }
            }

            @Override
            public void onThumbnails(PreviewController e, List result, double ts) {
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(() -> listener.onThumbnails(e, result, ts));
                }
            }
        }, (e, index, total, ts) -> {
            return placeholder(e, index, total, ts);
        }, (e, thumbnail, index, total, ts) -> saveThumbnail(width, height, tag, e, thumbnail, index, total, ts));
    }

    private static void cancelThumbnail() {
    }

    private static String placeholder(PreviewController e, int index, long total, double ts) {
        return null;
    }

    private static String saveThumbnail(int width, int height, String tag, PreviewController e,
                                        ThumbnailGeneratorResult thumbnail, int index, long total, double ts) {

        Bitmap bitmap = thumbnail.getThumbnailBitmap();
        // A missing or recycled bitmap yields an empty path and writes no file.
        if (bitmap == null || bitmap.isRecycled()) {
            return "";
        }
        // The caller's tag lands in the subDir slot and the tag slot is empty, so frame 2 of 10 at
        // 120x68 is named 2_10_120_68_<duration>_.jpg.
        FrameSpec frameSpec = new FrameSpec(index, total, width, height, "", tag);

        // 缓存文件
        File file = new File(CacheDirs.getResultDir(),
                frameSpec.index + "_" + frameSpec.total + "_" + frameSpec.width + "_" + frameSpec.height + "_" + EditorSdk2Utils.getComputedDuration(e.project) + "_" + frameSpec.tag + ".jpg");

        FileUtils2.BitmapUtils.saveBitmap(bitmap, file);
        // Recycling right after saving frees the pixels; the bitmap must not be used afterwards,
        // and listeners only ever receive the path.
        bitmap.recycle();

        String path = file.getAbsolutePath();
        return path;
    }

    /**
     * Renders frames between start and end. findFrame returns a cached file when one exists;
     * otherwise saveFrameThumbnail writes the rendered frame to the same path, so a later call
     * with the same arguments finds it.
     */
    public static ThumbnailGenerator2.ThumbnailTask requestFrame(final PreviewController controller,
                                                                 double start, double end, final int width,
                                                                 final int height, final String tag, String subDir,
                                                                 final ThumbnailGenerator2.ThumbnailListener<String> listener) {
        if (controller == null) {
            return () -> cancelFrame();
        }
        return controller.getThumbnailProvider().generateByRange(start, end, width, height, new ThumbnailGenerator2.ThumbnailListener() {
            @Override
            public void onThumbnail(PreviewController e, Object frame, int index, long total, double ts) {
                final String path = (String) frame;
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(() -> listener.onThumbnail(e, path, index, total, ts));
                }
            }

            @Override
            public void onThumbnails(PreviewController e, List result, double ts) {
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(() -> listener.onThumbnails(e, result, ts));
                }
            }
        }, (e, index, total, ts) -> {
            return findFrame(width, height, tag, subDir, e, index, total, ts);
        }, (e, thumbnail, index, total, ts) ->
                saveFrameThumbnail(width, height, tag, subDir, e, thumbnail, index, total, ts));
    }

    private static void cancelFrame() {
    }

    private static String findFrame(int width, int height, String tag, String subDir, PreviewController controller, int index, long total, double ts) {
        // The name is used only for logging; the actual lookup key comes from getFrameFile.
        String name = new File(controller.sourcePath).getName();
        final String FILE_NAME = name.substring(0, name.lastIndexOf("."));
        FrameSpec frameSpec = new FrameSpec(index, total, width, height, tag, subDir);
        File thumbnailFile = getFrameFile(controller, frameSpec);
        // Returns the absolute path when the file exists, otherwise null.
        if (thumbnailFile.exists()) {
            L.i("FramePreProcessor", "name:" + FILE_NAME + " index:" + index + " total:" + total + " 存在");
            return thumbnailFile.getAbsolutePath();
        } else {
            L.i("FramePreProcessor", "name:" + FILE_NAME + " index:" + index + " total:" + total + " 不存在");
        }
        return null;
    }

    private static String saveFrameThumbnail(int width, int height, String tag, String subDir, PreviewController e,
                                             ThumbnailGeneratorResult thumbnail, int index, long total, double ts) {

        Bitmap bitmap = thumbnail.getThumbnailBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return "";
        }
        FrameSpec frameSpec = new FrameSpec(index, total, width, height, tag, subDir);
        File thumbnailFile = getFrameFile(e, frameSpec);
        FileUtils2.BitmapUtils.saveBitmap(bitmap, thumbnailFile);
        bitmap.recycle();
        return thumbnailFile.getAbsolutePath();
    }

    /**
     * Same lookup as findFrame, used by requestFrames.
     */
    private static String lookupFrame(int width, int height, String tag, String subDir, PreviewController controller, int index, long total, double ts) {
        String name = new File(controller.sourcePath).getName();
        final String FILE_NAME = name.substring(0, name.lastIndexOf("."));
        FrameSpec frameSpec = new FrameSpec(index, total, width, height, tag, subDir);
        File thumbnailFile = getFrameFile(controller, frameSpec);
        if (thumbnailFile.exists()) {
            L.i("FramePreProcessor", "name:" + FILE_NAME + " index:" + index + " total:" + total + " 存在");
            return thumbnailFile.getAbsolutePath();
        } else {
            L.i("FramePreProcessor", "name:" + FILE_NAME + " index:" + index + " total:" + total + " 不存在");
        }
        return null;
    }

    /**
     * Same save as saveFrameThumbnail, used by requestFrames.
     */
    private static String saveFrameThumbnailCopy(int width, int height, String tag, String subDir, PreviewController e,
                                                 ThumbnailGeneratorResult thumbnail, int index, long total, double ts) {

        Bitmap bitmap = thumbnail.getThumbnailBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return "";
        }
        FrameSpec frameSpec = new FrameSpec(index, total, width, height, tag, subDir);
        File thumbnailFile = getFrameFile(e, frameSpec);
        FileUtils2.BitmapUtils.saveBitmap(bitmap, thumbnailFile);
        bitmap.recycle();
        return thumbnailFile.getAbsolutePath();
    }

    public static void clearCache() {
        // Removes cached frames for every source at once; files that saveThumbnail wrote to the
        // result dir are left in place.
        FileUtils2.deleteDir(CacheDirs.getFrameDir().getAbsolutePath());
    }

    /**
     * 得到帧文件
     */
    private static File getFrameFile(PreviewController controller, FrameSpec frameSpec) {
        String name = new File(controller.sourcePath).getName();
        // The source file name must contain a dot, since lastIndexOf returns -1 otherwise and
        // substring throws; for example, /sdcard/clip.mp4 gives the folder frame_clip.
        final String FILE_NAME = name.substring(0, name.lastIndexOf("."));
        L.i("FramePostProcessor", "name:" + FILE_NAME + " index:" + frameSpec.index + " total:" + frameSpec.total);
        File recordDirectory = new File(CacheDirs.getFrameDir(), "frame_" + FILE_NAME);
        // Directories are created even on a plain lookup, so checking for a frame can leave empty
        // folders behind.
        if (!recordDirectory.exists()) recordDirectory.mkdirs();

        File subDir = new File(recordDirectory, frameSpec.subDir);
        if (!subDir.exists()) subDir.mkdirs();

        // Including the computed project duration means a project whose duration changed maps to
        // new names and does not pick up older frames.
        File thumbnailFile = new File(subDir,
                frameSpec.index + "_" + frameSpec.total + "_" + frameSpec.width + "_" + frameSpec.height + "_" +
                        EditorSdk2Utils.getComputedDuration(controller.project) + "_" + frameSpec.tag + ".jpg");
        return thumbnailFile;
    }

    /**
     * Generates count frames. tag becomes the sub folder and the file's tag stays empty, so with
     * tag "cover" and a reported total of 8, frame 0 at 100x100 is cached as
     * frame_<name>/cover/0_8_100_100_<duration>_.jpg.
     */
    public static ThumbnailGenerator2.ThumbnailTask requestFrames(final PreviewController controller, int count, final int width,
                                                                  final int height, final String tag,
                                                                  final ThumbnailGenerator2.ThumbnailListener<String> listener) {
        if (controller == null) {
            return () -> cancelFrames();
        }
        // ThumbnailListenerWrapper does the same main-thread re-posting as the anonymous listeners
        // above.
        return controller.getThumbnailProvider().generateByCount(count, 1.0, width, height, new ThumbnailListenerWrapper(listener), (e, index, total, ts) -> {
            return lookupFrame(width, height, "", tag, e, index, total, ts);
        }, (e, thumbnail, index, total, ts) -> saveFrameThumbnailCopy(width, height, "", tag, e, thumbnail, index, total, ts));
    }

    private static void cancelFrames() {
    }
}

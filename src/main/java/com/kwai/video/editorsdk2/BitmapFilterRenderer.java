/*
 * Applies beauty, color and enhance filters to an Android Bitmap in place through one native
 * method, which receives each filter setting as a serialized nano protobuf message. The
 * three-argument filterBitmap calls the native method directly on the caller's thread with
 * enhancement turned off. The four-argument one goes through filterBitmapInternal, which hands the
 * work to a static single-thread executor and blocks until it finishes. Null parameters are
 * replaced with default-constructed messages before serialization. On the executor path, a bitmap
 * that is not ARGB_8888 is filtered through a temporary ARGB_8888 copy, and the result is drawn
 * back onto it.
 */
package com.kwai.video.editorsdk2;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.protobuf.nano.MessageNano;
import com.kwai.video.editorsdk2.logger.EditorSdkLogger;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapFilterRenderer {

    /**
     * Used only by the error logs in filterBitmapInternal; the other logs use the "EditorSdk2"
     * tag.
     */
    private final String tag = "BitmapFilterRenderer";
    // A single thread executor runs all bitmap filter jobs one after another
    private static ExecutorService executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.DAYS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * Runs synchronously on the calling thread and bypasses the executor. Unlike the four-argument
     * overload, it does no ARGB_8888 conversion: the bitmap goes to the native call as it is.
     */
    public boolean filterBitmap(Bitmap bitmap, EditorSdk2.BeautyFilterParam beautyFilterParam,
                                EditorSdk2.ColorFilterParam colorFilterParam) {

        long startTime = System.currentTimeMillis();
        boolean ret;

        if (beautyFilterParam == null) {
            beautyFilterParam = new EditorSdk2.BeautyFilterParam();
        }
        if (colorFilterParam == null) {
            colorFilterParam = new EditorSdk2.ColorFilterParam();
        }
        // Always sends a fresh EnhanceFilterParam with enableEnhanceFilter false, so this overload
        // cannot turn enhancement on.
        EditorSdk2.EnhanceFilterParam enhanceFilterParam = new EditorSdk2.EnhanceFilterParam();
        enhanceFilterParam.enableEnhanceFilter = false;

        ret = filterBitmapNative(bitmap, bitmap.getWidth(), bitmap.getHeight(),
                MessageNano.toByteArray(beautyFilterParam),
                MessageNano.toByteArray(colorFilterParam),
                MessageNano.toByteArray(enhanceFilterParam));

        // The logged time covers the serialization and the native call only.
        long endTime = System.currentTimeMillis();
        EditorSdkLogger.i("EditorSdk2", "filterBitmap width=" + bitmap.getWidth() + " height="
                + bitmap.getHeight() + " time spent=" + (endTime - startTime));
        return ret;
    }

    /**
     * Only swaps null arguments for default messages, then delegates, so filterBitmapInternal
     * never receives null parameters from this path.
     */
    public boolean filterBitmap(Bitmap bitmap, EditorSdk2.BeautyFilterParam beautyFilterParam,
                                EditorSdk2.ColorFilterParam colorFilterParam,
                                EditorSdk2.EnhanceFilterParam enhanceFilterParam) {

        if (beautyFilterParam == null) {
            beautyFilterParam = new EditorSdk2.BeautyFilterParam();
        }

        if (colorFilterParam == null) {
            colorFilterParam = new EditorSdk2.ColorFilterParam();
        }

        if (enhanceFilterParam == null) {
            enhanceFilterParam = new EditorSdk2.EnhanceFilterParam();
        }

        return filterBitmapInternal(bitmap, beautyFilterParam, colorFilterParam, enhanceFilterParam);
    }

    /**
     * Blocks the caller on future.get() until the queued job runs. startTime is taken before
     * submission, so the logged time includes any wait behind earlier jobs in the shared queue.
     */
    public boolean filterBitmapInternal(final Bitmap source, final EditorSdk2.BeautyFilterParam beautyParam,
                             final EditorSdk2.ColorFilterParam colorParam,
                             final EditorSdk2.EnhanceFilterParam enhanceParam) {

        final long startTime = System.currentTimeMillis();

        Future<Boolean> future = executor.submit(
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // Renames the executor's one worker thread, and the name stays on that
                        // thread after the job ends.
                        Thread.currentThread().setName("EditorFilterBitmap");
                        Bitmap img = source;
                        
                        // Here let's do conversion first if the passing
                        // Bitmap source is not ARGB_8888
                        if (img.getConfig() != Bitmap.Config.ARGB_8888) {
                            EditorSdkLogger.w("BitmapFilterRenderer bitmap format isn't ARGB_8888");
                            // The temporary bitmap has the source's width and height, so
                            // copyBitmap's draw at (0,0) covers it exactly.
                            img = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                            copyBitmap(img, source);
                        }
                        
                        boolean result = filterBitmapNative(img, img.getWidth(), img.getHeight(),
                                MessageNano.toByteArray(beautyParam),
                                MessageNano.toByteArray(colorParam),
                                MessageNano.toByteArray(enhanceParam));
                                
                        long endTime = System.currentTimeMillis();
                        EditorSdkLogger.i("EditorSdk2", "filterBitmap width=" + img.getWidth() + " height="
                                + img.getHeight() + " time spent=" + (endTime - startTime));
                        
                        // Pass the filtered ARGB_8888 result back to
                        // the passed Bitmap source if needed 
                        if (source.getConfig() != Bitmap.Config.ARGB_8888) {
                            copyBitmap(source, img);
                        }

                        return result;
                    }
                });

        // Stays false when the wait is interrupted or the job throws, and in those cases the
        // bitmap may be left unfiltered.
        boolean result = false;
        try {
            result = future.get();
        } catch (InterruptedException e) {
            EditorSdkLogger.e(tag, "Unexpected InterrupptedException, the Bitmap is left unfiltered", e);
        } catch (ExecutionException e) {
            EditorSdkLogger.e(tag, "Unexpected ExecutionException, the Bitmap is left unfiltered", e);
        }
        return result;
    }

    /**
     * Draws from onto to at the origin with a null Paint. Both bitmaps here always have equal
     * dimensions, so the whole image is copied.
     */
    private static void copyBitmap(Bitmap to, Bitmap from) {
        // Create canvas attributed to the new Bitmap object
        Canvas canvas = new Canvas(to);
        // Copy source Bitmap object over
        canvas.drawBitmap(from, 0, 0, null);
    }

    /**
     * Takes the bitmap together with its width and height, plus the three serialized messages in
     * beauty, color, enhance order, and returns whether filtering succeeded.
     */
    private static native boolean filterBitmapNative(Bitmap bitmap, int width, int height,
                                                     byte[] beautyFliterParamBytes, byte[] colorFliterParamBytes,
                                                     byte[] enhanceFilterParamBytes);
}

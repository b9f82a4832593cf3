/*
 * Decodes an image file at a reduced sample size, turns it upright according to its EXIF
 * orientation tag, and re-encodes it to a target file. The output is PNG or WEBP when the source
 * is that type, and JPEG otherwise, at the caller's quality. All work runs on one background
 * HandlerThread owned by the singleton. compress only posts a job, so jobs run one at a time in
 * the order they were posted, and each job ends by calling the callback on that thread.
 */
package xyz.fenverio.lolita.framework.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;

public final class ImageCompressor {

    /**
     * Abstract base with an empty default, so callers override only onCompressed; it receives the
     * target file whether or not the job succeeded.
     */
    public static abstract class CompressCallback {
        public void onCompressed(File compressedImageFile) {}
    }

    /**
     * Bound to the looper of the thread started in the constructor; every compression job runs on
     * that single thread.
     */
    private Handler handler = null;

    private ImageCompressor() {
        HandlerThread thread = new HandlerThread("image_compressor_thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static final class SingletonHolder {
        /**
         * Created on first access to SingletonHolder through normal class initialization, which
         * also starts the background thread.
         */
        public static final ImageCompressor INSTANCE = new ImageCompressor();
    }

    public final void compress(
            File sourceImageFile,
            File compressedImageFile,
            int requestWidth,
            int requestHeight,
            int quality,
            CompressCallback callback) {

        if (handler == null) {
            new RuntimeException("handler is null");
            return;
        }

        // Returns at once; the arguments are captured by the lambda and used when the queued job
        // runs.
        handler.post(() -> compressInternal(sourceImageFile, compressedImageFile, requestWidth, requestHeight, quality, callback));
    }

    /**
     * Halves repeatedly while both half-dimensions still reach the request, so the decoded image
     * stays at least as large as requested. For example, 4000x3000 with a request of 1000x750
     * gives halves 2000x1500: 1 becomes 2, 2 becomes 4, and 2000/4 = 500 < 1000 stops, returning
     * 4. A zero request, or an image already within the request, gives 1, which means full size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int requestWidth, int requestHeight) {
        if (requestWidth == 0 || requestHeight == 0) return 1;

        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;
        if (height > requestHeight || width > requestWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= requestHeight && (halfWidth / inSampleSize) >= requestWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Prints and swallows close errors so that cleanup in a finally block continues to the next
     * step.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;

        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void compressInternal(File sourceImageFile,
                                       File compressedImageFile,
                                       int requestWidth,
                                       int requestHeight,
                                       int quality,
                                       CompressCallback callback) {
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        ByteArrayOutputStream bos = null;
        File result = null;

        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();

            // First pass only fills outWidth, outHeight and outMimeType without allocating pixels;
            // the sample size below depends on these values.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourceImageFile.getAbsolutePath(), options);

            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateInSampleSize(options, requestWidth, requestHeight);
            bitmap = BitmapFactory.decodeFile(sourceImageFile.getAbsolutePath(), options);

            // The format follows the decoded MIME type, so a PNG stays lossless and keeps
            // transparency.
            Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
            if ("image/png".equals(options.outMimeType.toLowerCase()))
                outputFormat = Bitmap.CompressFormat.PNG;
            else if ("image/webp".equals(options.outMimeType.toLowerCase()))
                outputFormat = Bitmap.CompressFormat.WEBP;

            Matrix matrix = new Matrix();

            // A missing orientation tag reads as ORIENTATION_NORMAL, so the bitmap is left
            // unrotated.
            int orientation = new ExifInterface(sourceImageFile.getAbsolutePath()).
                    getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                // A rotation of -90 degrees is the same turn as 270 degrees clockwise.
                matrix.postRotate(-90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // Encodes into memory first, so the target file is only opened after compression has
            // finished.
            bos = new ByteArrayOutputStream();

            bitmap.compress(outputFormat, quality, bos);
            fos = new FileOutputStream(compressedImageFile);

            fos.write(bos.toByteArray());
            fos.flush();
            // Set only after the write and flush succeed; the finally block uses a null value to
            // detect a failed job.
            result = compressedImageFile;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
            closeQuietly(bos);
            if (bitmap != null) bitmap.recycle();
            // A failed job deletes the target file, so no stale or partial file is left there.
            if (result == null) compressedImageFile.delete();
            // Runs on the compressor thread and is called even when an exception was caught, with
            // the same target file, which then no longer exists.
            if (callback != null) callback.onCompressed(compressedImageFile);
        }
    }

}

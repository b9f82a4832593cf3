package com.kwai.android.image.helper;

import android.graphics.Bitmap;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

/**
 * Data source helper
 */
public class DataSourceHelper {
    /**
     * Gets bitmap from closeable reference.
     *
     * @param result The result
     * @return A copy of the static bitmap in this result, or null if it holds no static bitmap
     */
    public static Bitmap getBitmapFromCloseableReference(final CloseableReference<CloseableImage> result) {
        CloseableImage image = getCloseableImageFromReference(result);
        Bitmap bitmap = null;
        // Only a CloseableStaticBitmap result gives a bitmap. Any other image, including animated ones, returns null.
        if (image instanceof CloseableStaticBitmap) {
            CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;
            Bitmap sourceBitmap = closeableStaticBitmap.getUnderlyingBitmap();
            // A scaled copy is returned instead of the source bitmap, so the bitmap the caller
            // gets does not depend on the reference staying open.
            bitmap = createBitmap(sourceBitmap);
        }
        return bitmap;
    }

    /**
     * Gets closeable image from reference; the reference must be valid.
     *
     * @param result The result
     * @return The closeable image
     */
    public static CloseableImage getCloseableImageFromReference(final CloseableReference<CloseableImage> result) {
        Preconditions.checkArgument(CloseableReference.isValid(result));
        return result.get();
    }


    /**
     * Creates a scaled copy of the bitmap, one pixel larger in each dimension;
     * if that fails, a copy at half size.
     *
     * @param bitmap the source bitmap
     * @return the new bitmap
     */
    private static Bitmap createBitmap(Bitmap bitmap) {
        Bitmap newBitmap;
        try {
            // For a 100x80 source this gives 101x81, and the fallback gives 50x40.
            newBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() + 1,
                    bitmap.getHeight() + 1, false);
        } catch (Throwable throwable) {
            newBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2,
                    bitmap.getHeight() / 2, false);
        }
        return newBitmap;
    }
}

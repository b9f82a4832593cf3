/*
 * Reads an image file's width and height without loading its pixels.
 */
package com.kwai.imsdk.internal.util;

import android.graphics.BitmapFactory;

/**
 * Image file helpers.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * The pixel size of the image file, read from its header; 0 x 0 when it cannot be decoded.
     */
    public static Dimension getImageDimension(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded; decodeFile then returns no bitmap and just fills outWidth
        // and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded leaves the sizes negative, and they are clamped to 0 here.
        return new Dimension(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }
}

/*
 * Saves a Bitmap as a JPEG file at quality 90, creating any missing parent folders first and
 * reporting every failure as an IOException.
 */
package com.android.kwai.foundation.share.impl.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class BitmapSaver {

    private BitmapSaver() {
    }

    /**
     * Writes the bitmap to path as a JPEG, creating the parent folders; throws when it can't.
     */
    public static void save(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists; a path with no parent folder skips this step.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // try-with-resources closes the stream even when compress fails or throws.
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot encode the bitmap to " + path);
            }
        }
    }
}

package com.kwai.video.editorsdk2;

import android.graphics.Bitmap;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) thumbnail result: a bitmap, or an error when
 * nothing could be drawn.
 */
public class ThumbnailGeneratorResult {
    private final Bitmap bitmap;

    ThumbnailGeneratorResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean hasError() {
        return bitmap == null;
    }

    public Bitmap getThumbnailBitmap() {
        return bitmap;
    }
}

/*
 * Fluent contract for collecting a title, text, files or a bitmap and then launching a share;
 * every setter returns the builder, and share reports the outcome through the nested callback.
 */
package com.android.kwai.foundation.share;

import android.graphics.Bitmap;

import java.io.File;

public interface ShareBuilder {

    ShareBuilder setTitle(String title);

    ShareBuilder setText(String shareText);

    ShareBuilder setFile(File file);

    ShareBuilder setBitmap(Bitmap bitmap);

    ShareBuilder replaceFile(File file);

    void share(ShareCallback callback);

    interface ShareCallback {
        void onSuccess();

        void onFailure();
    }
}

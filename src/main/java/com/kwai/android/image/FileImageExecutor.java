/*
 * Loads a local file by turning it into a file-scheme URI string for ImageExecutor.
 */
package com.kwai.android.image;

import android.net.Uri;

import java.io.File;

public class FileImageExecutor extends ImageExecutor {

    public FileImageExecutor(ImageConfig imageConfig,File file) {
        super(imageConfig,Uri.fromFile(file).toString());
    }

}

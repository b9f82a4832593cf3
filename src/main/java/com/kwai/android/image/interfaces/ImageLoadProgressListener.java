package com.kwai.android.image.interfaces;

/**
 * The interface for the image load progress listener
 */
public interface ImageLoadProgressListener {

    /**
     * The method when progress Changed
     *
     * @param progress the progress value
     */
    void onProgressChanged(int progress);
}

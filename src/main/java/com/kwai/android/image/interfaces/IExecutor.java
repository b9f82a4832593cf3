package com.kwai.android.image.interfaces;

import com.kwai.android.image.KwaiImageView;

/**
 * The Image Executor interface
 */
public interface IExecutor {
    /**
     * Loads the image into the given view.
     *
     * @param imageView the image view
     * @return a handle to cancel the load
     */
    ICancel into(KwaiImageView imageView);
}

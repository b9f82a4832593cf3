package com.kwai.android.image.interfaces;

/**
 * The Cancel interface
 */
public interface ICancel {
    /**
     * Stops the loading task wrapped in this Request.
     */
    void cancel();
}

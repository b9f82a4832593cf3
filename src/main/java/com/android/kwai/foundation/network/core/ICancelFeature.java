package com.android.kwai.foundation.network.core;

/**
 * Handle of an asynchronous call.
 */
public interface ICancelFeature {
    /**
     * Cancels the request; its callback then gets onFailure with an IOException "Canceled".
     */
    void cancel();
}

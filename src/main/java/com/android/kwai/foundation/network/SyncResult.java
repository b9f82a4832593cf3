/*
 * Immutable result of a Sync service method. A refused response gives false together with its
 * parsed bean. A thrown failure gives false with null.
 */
package com.android.kwai.foundation.network;

/**
 * Outcome of a {@link com.android.kwai.foundation.network.core.annotation.Sync} call: the success
 * flag and the deserialized bean (null when the request or the parsing failed).
 */
public class SyncResult<T> {

    private final boolean mSuccess;
    private final T mResult;

    public SyncResult(boolean success, T result) {
        mSuccess = success;
        mResult = result;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public T getResult() {
        return mResult;
    }
}

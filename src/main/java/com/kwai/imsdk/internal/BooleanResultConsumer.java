/*
 * Adapts a Boolean result from an RxJava stream to a RetryListener: true calls onRetry, false
 * reports error code -1 with "request failed", and a null listener makes it a no-op.
 */
package com.kwai.imsdk.internal;

import com.kwai.imsdk.RetryListener;

import io.reactivex.functions.Consumer;

public final class BooleanResultConsumer implements Consumer  {
    private final RetryListener callback;

    public BooleanResultConsumer(RetryListener callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object result) {
        Boolean bool = (Boolean) result;
        if (callback != null) {
            if (bool) {
                callback.onRetry();
            } else {
                callback.onError(-1, "request failed");
            }
        }
    }
}

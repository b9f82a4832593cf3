/*
 * Bridges an RxJava Consumer to a ValueCallback, so a stream's values can be passed straight to an
 * app callback. Because raw types are used, no value type is checked.
 */
package com.kwai.imsdk.internal;

import com.kwai.imsdk.ValueCallback;

import io.reactivex.functions.Consumer;

/**
 * Hands a loaded value to the ValueCallback's onResult; a null callback is ignored.
 */
public final class ValueCallbackConsumer implements Consumer {
    private final ValueCallback callback;

    public ValueCallbackConsumer(ValueCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object value) {
        if (callback != null) {
            callback.onResult(value);
        }
    }
}

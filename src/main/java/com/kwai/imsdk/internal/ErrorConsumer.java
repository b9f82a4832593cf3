/*
 * Logs a Throwable emitted by an RxJava stream and, when a ValueCallback was given, reports it to
 * that callback as error code -2 with the throwable's message.
 */
package com.kwai.imsdk.internal;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.ValueCallback;

import io.reactivex.functions.Consumer;

public final class ErrorConsumer implements Consumer {
    private ValueCallback callback;

    public ErrorConsumer(ValueCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object errObj) {
        Throwable t = (Throwable) errObj;
        MyLog.e(t);
        if (callback != null) {
            callback.onError(-2, t.getMessage());
        }
    }
}

/*
 * Logs a Throwable from an RxJava stream and forwards it to an optional RetryListener. A
 * MessageSDKException passes on its own errCode and errMsg, while any other throwable is reported
 * as code -2 with its message.
 */
package com.kwai.imsdk.internal;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.sdk.client.MessageSDKException;
import com.kwai.imsdk.RetryListener;

import io.reactivex.functions.Consumer;

public final class MessageErrorConsumer implements Consumer {
    private RetryListener callback;

    public MessageErrorConsumer(RetryListener callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object errObj) {
        Throwable t = (Throwable) errObj;
        MyLog.e(t);
        if (callback != null) {
            if (t instanceof MessageSDKException) {
                MessageSDKException ce = (MessageSDKException) t;
                callback.onError(ce.errCode, ce.errMsg);
            } else {
                callback.onError(-2, t.getMessage());
            }
        }
    }
}

/*
 * Handles a failed heartbeat stream, such as an error or a timeout, by logging it through
 * ThrowableLogConsumer. It then reports code -1 to a RetryListener when one is set. The
 * constructor sets callback to null, so as built only the log runs.
 */
package com.kwai.imsdk.internal;

import com.kwai.imsdk.RetryListener;
import com.kwai.imsdk.internal.util.ThrowableLogConsumer;

final class HeartbeatErrorConsumer extends ThrowableLogConsumer {

    final ImManagerInternal manager;
    final RetryListener callback;

    HeartbeatErrorConsumer(ImManagerInternal manager) {
        this.manager = manager;
        this.callback = null;
    }

    @Override
    public void accept(Throwable throwable) {
        logThrowable(throwable);
    }

    @Override
    public void logThrowable(Throwable throwable) {
        super.logThrowable(throwable);
        if (callback != null) {
            // A null throwable is reported with an empty message instead of dereferencing it.
            callback.onError(-1, throwable != null ? throwable.getMessage() : "");
        }
    }
}

/*
 * Error handler for KwaiIMManager.loadMessages: after the base class handles the throwable, it
 * reports code -2 and the throwable's message to the callback when one is set.
 */
package com.kwai.imsdk;

import com.kwai.imsdk.internal.util.ThrowableLogConsumer;

final class LoadErrorConsumer extends ThrowableLogConsumer {
    final KwaiIMManager manager;
    final MessageCallback callback;

    LoadErrorConsumer(KwaiIMManager manager, MessageCallback callback) {
        super();
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void accept(Throwable throwable) {
        super.accept(throwable);
        if (callback != null) {
            callback.onError(-2, throwable.getMessage());
        }
    }
}

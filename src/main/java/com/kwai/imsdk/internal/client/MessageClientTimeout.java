/*
 * Observes a Long stream tied to one sending message; when that stream completes, the message's
 * client seq is unmarked in SyncStateCache, and values, errors and the subscription itself are
 * ignored.
 */
package com.kwai.imsdk.internal.client;

import com.kwai.imsdk.internal.message.SyncStateCache;
import com.kwai.imsdk.msg.KwaiMsg;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Clears the message's sending mark only on completion; onError ignores it and leaves the mark
 * set.
 */
public final class MessageClientTimeout implements Observer<Long> {
    final MessageClient client;
    final KwaiMsg kwaiMsg;

    public MessageClientTimeout(MessageClient client, KwaiMsg kwaiMsg) {
        this.client = client;
        this.kwaiMsg = kwaiMsg;
    }

    @Override
    public void onComplete() {
        // Runs once per subscription, and only on normal completion.
        SyncStateCache.getInstance().unmark(kwaiMsg.getClientSeq());
    }

    @Override
    public void onError(Throwable paramThrowable) {}

    @Override
    public void onNext(Long paramLong) {}

    @Override
    public void onSubscribe(Disposable disposable) {}
}

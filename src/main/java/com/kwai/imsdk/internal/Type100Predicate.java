/*
 * Predicate that is true only for messages of type 100. MessageSyncListener uses it with
 * Observable.all to decide when a batch is reported as event 3.
 */
package com.kwai.imsdk.internal;

import com.kwai.imsdk.msg.KwaiMsg;

import io.reactivex.functions.Predicate;

final class Type100Predicate implements Predicate<KwaiMsg> {

    final MessageSyncListener listener;

    Type100Predicate(MessageSyncListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean test(KwaiMsg msg) {
        return msg.getMsgType() == 100;
    }
}

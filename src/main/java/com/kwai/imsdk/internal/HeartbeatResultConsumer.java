/*
 * Receives each heartbeat Result2 on the main thread and maps it onto a RetryListener: onRetry for
 * success, otherwise onError with the result's code and message. The constructor leaves callback
 * null, so as built nothing is forwarded.
 */
package com.kwai.imsdk.internal;

import com.kuaishou.protobuf.im.basic.channel.nano.ChannelHeartbeatResponse;
import com.kwai.imsdk.RetryListener;
import com.kwai.imsdk.internal.data.Result2;

import io.reactivex.functions.Consumer;

final class HeartbeatResultConsumer implements Consumer<Result2<ChannelHeartbeatResponse>> {

    final ImManagerInternal manager;
    final RetryListener callback;

    HeartbeatResultConsumer(ImManagerInternal manager) {
        this.manager = manager;
        this.callback = null;
    }

    @Override
    public void accept(Result2<ChannelHeartbeatResponse> result) {
        if (callback != null) {
            // Success needs both code 0 and a decoded value; a code 0 result with a null value
            // goes to onError with code 0.
            if (result.code == 0 && result.value != null) {
                callback.onRetry();
                return;
            }
            callback.onError(result.code, result.errorMsg);
        }
    }
}

/*
 * Adapts list-based MsgCallback results to the single-message SendCallback. Success and failure
 * pass the first message of the list, or null when it is null or empty. onUpdated and onInserted
 * read the first message but forward nothing. With a null callback every method does nothing.
 */
package com.kwai.imsdk.internal;

import com.kwai.imsdk.internal.util.CollectionUtils;
import com.kwai.imsdk.msg.KwaiMsg;
import com.kwai.imsdk.MsgCallback;
import com.kwai.imsdk.SendCallback;

import java.util.List;

public final class MessageCallbackAdapter extends MsgCallback {

    final ImManagerInternal manager;
    final SendCallback callback;

    public MessageCallbackAdapter(ImManagerInternal manager, SendCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(List<KwaiMsg> list) {
        if (callback != null) {
            callback.onSuccess(CollectionUtils.isEmpty(list) ? null : list.get(0));
        }
    }

    @Override
    public void onUpdated(List<KwaiMsg> list) {
        if (callback != null && !CollectionUtils.isEmpty(list)) {
            KwaiMsg msg = list.get(0);
        }
    }

    @Override
    public void onInserted(List<KwaiMsg> list) {
        if (callback != null && !CollectionUtils.isEmpty(list)) {
            KwaiMsg msg = list.get(0);
        }
    }

    @Override
    public void onFailure(List<KwaiMsg> list, int code, String reason) {
        if (callback != null) {
            // The failure code and reason are passed through unchanged.
            callback.onFailure(CollectionUtils.isEmpty(list) ? null : list.get(0), code, reason);
        }
    }
}

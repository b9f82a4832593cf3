/*
 * Resends a message through a KwaiChatManager when subscribed. A null message fails with code
 * -109. Otherwise the message is dropped from the manager's cache and sent again: through the
 * upload path when KwaiChatManager.isUploadInvalid holds, and as a plain send otherwise.
 */
package com.kwai.imsdk.internal;

import com.kwai.imsdk.msg.KwaiMsg;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

//缓存消息的拷贝
public final class CachedSendOnSubscribe implements ObservableOnSubscribe<MsgSendEvent> {
    final KwaiChatManager chatManager;
    final KwaiMsg message;

    public CachedSendOnSubscribe(KwaiChatManager chatManager, KwaiMsg message) {
        this.chatManager = chatManager;
        this.message = message;
    }

    @Override
    public void subscribe(ObservableEmitter<MsgSendEvent> emitter) {
        if (message == null) {
            emitter.onError(new KwaiChatManager.SendMsgThrowable(-109,
                    "msg is null"));
            return;
        }
        // Removed before re-sending so that insertMessage caches it afresh.
        chatManager.msgCache.removeMsg(message, true);
        if (KwaiChatManager.isUploadInvalid(message)) {
            KwaiChatManager.resendUploadMsg(chatManager, (UploadFileMsg) this.message, emitter);
        } else {
            KwaiChatManager.sendMsg(chatManager, message, emitter);
        }
    }
}

/*
 * Sends a new message through a KwaiChatManager when subscribed. A null message fails with -109. A
 * message that isUploadInvalid flags goes through sendUploadMsg, which uploads before sending, and
 * any other goes through sendMsg. Nothing is removed from the cache beforehand.
 */
package com.kwai.imsdk.internal;

import com.kwai.imsdk.msg.KwaiMsg;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class SendOnSubscribe implements ObservableOnSubscribe<MsgSendEvent> {
    final KwaiChatManager chatManager;
    final KwaiMsg message;

    public SendOnSubscribe(KwaiChatManager chatManager, KwaiMsg message) {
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
        if (KwaiChatManager.isUploadInvalid(message)) {
            KwaiChatManager.sendUploadMsg(chatManager, (UploadFileMsg) this.message, emitter);
        } else {
            KwaiChatManager.sendMsg(chatManager, message, emitter);
        }
    }
}

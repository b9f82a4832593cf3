/*
 * Forwards the SDK's reply to loadMessages into the waiting Flutter result, as an error or a list
 * of message maps.
 */
package com.android.kwai.foundation.im_plugin

import com.kwai.imsdk.MessageCallback
import com.kwai.imsdk.msg.KwaiMsg
import io.flutter.plugin.common.MethodChannel

class MessagesCallback(private val result: MethodChannel.Result) : MessageCallback {
    override fun onError(code: Int, message: String?) {
        result.error("callback error:$code", message, null)
    }

    override fun onSuccess(msgList: MutableList<KwaiMsg>?) {
        // A null list is answered with an empty list.
        result.success(msgList?.map { MessageCodec.kwaiMsgToMap(it) } ?: emptyList<Any>())
    }
}

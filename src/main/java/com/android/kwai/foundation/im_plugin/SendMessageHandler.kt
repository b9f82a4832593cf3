package com.android.kwai.foundation.im_plugin

import android.util.Log
import com.kwai.imsdk.KwaiIMManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class SendMessageHandler: AbstractChainHandler() {

    private val imManager = KwaiIMManager.getDefault()

    override fun handle(methodCall: MethodCall, result: MethodChannel.Result) {
        when (methodCall.method) {
            "sendMessage" -> {
                val msg = MessageCodec.parseKwaiMsg(methodCall)
                Log.i("implugin","msg send:${msg?.msgType}")
                // For a parsed message the reply is left to SendMessageCallback, which completes
                // the result when the SDK reports success or failure.
                if (msg == null) {
                    result.error("INVALID_MESSAGE", "message could not be parsed", null)
                } else {
                    imManager.sendMessage(msg, SendMessageCallback(result))
                }
            }
            else -> passToNext(methodCall, result)
        }
    }
}

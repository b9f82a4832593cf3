package com.android.kwai.foundation.im_plugin

import com.kwai.imsdk.KwaiIMManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DeleteMessageHandler : AbstractChainHandler() {

    private val imManager = KwaiIMManager.getInstance();

    override fun handle(methodCall: MethodCall, result: MethodChannel.Result) {
        // Only deleteMessage is handled here, and every other method is forwarded.
        when (methodCall.method) {
            "deleteMessage" -> {
                val kwaiMsg = MessageCodec.parseKwaiMsg(methodCall)
                // The result is answered once from the SDK callback, with either an error code or
                // success.
                imManager.a(kwaiMsg, object : com.kwai.imsdk.f {
                    override fun a(errorCode: Int, errorMessage: String) {
                        result.error("deleteMessage error:$errorCode", errorMessage, null)
                    }

                    override fun a() {
                        result.success(null)
                    }
                })
            }
            else -> passToNext(methodCall, result)
        }
    }

}

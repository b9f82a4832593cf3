/*
 * Handles "deleteMessage" by deleting the decoded message through the default KwaiIMManager
 * instance and passes any other method down the chain. A failure replies with the error code
 * "deleteMessage error:<code>" and the SDK message. The onRetry callback replies success with
 * null.
 */
package com.android.kwai.foundation.im_plugin

import com.kwai.imsdk.KwaiIMManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DeleteMessageHandler : AbstractChainHandler() {

    private val imManager = KwaiIMManager.getDefault();

    override fun handle(methodCall: MethodCall, result: MethodChannel.Result) {
        when (methodCall.method) {
            "deleteMessage" -> {
                val kwaiMsg = MessageCodec.parseKwaiMsg(methodCall)
                imManager.deleteMessage(kwaiMsg, object : com.kwai.imsdk.RetryListener {
                    override fun onError(errorCode: Int, errorMessage: String) {
                        result.error("deleteMessage error:$errorCode", errorMessage, null)
                    }

                    override fun onRetry() {
                        result.success(null)
                    }
                })
            }
            else -> passToNext(methodCall, result)
        }
    }

}

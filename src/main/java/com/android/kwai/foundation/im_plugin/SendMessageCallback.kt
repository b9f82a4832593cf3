/*
 * Completes a Flutter result once the SDK reports the outcome of a send, and logs that outcome.
 */
package com.android.kwai.foundation.im_plugin

import android.util.Log
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage
import com.kwai.imsdk.SendCallback
import com.kwai.imsdk.msg.KwaiMsg
import io.flutter.plugin.common.MethodChannel

class SendMessageCallback(private val result: MethodChannel.Result) : SendCallback() {
    override fun onSuccess(msg: KwaiMsg?) {
        Log.i("implugin","msg send success :${msg?.describe()}")
        // On success, records in the i_message preferences that a message has been sent.
        SharedStorage.getApplyPrefs("i_message").putBoolean("IM_EVER_SEND_FLAG", true)
        result.success(null)
    }

    override fun onFailure(msg: KwaiMsg?, code: Int, message: String?) {
        Log.i("implugin","msg send failed(${code}) : ${message} , ${msg?.describe()}")
        // On failure, the error uses the SDK code as its code and carries the failed message as a
        // map, or null.
        result.error(code.toString(), message, msg?.let { MessageCodec.kwaiMsgToMap(msg) })
    }
}

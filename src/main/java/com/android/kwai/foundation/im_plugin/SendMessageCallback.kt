package com.android.kwai.foundation.im_plugin

import android.util.Log
import com.kwai.imsdk.SendCallback
import com.kwai.imsdk.msg.KwaiMsg
import io.flutter.plugin.common.MethodChannel

class SendMessageCallback(private val result: MethodChannel.Result) : SendCallback() {
    override fun onSuccess(msg: KwaiMsg?) {
        Log.i("implugin","msg send success :${msg?.describe()}")
        result.success(null)
    }

    override fun onFailure(msg: KwaiMsg?, code: Int, message: String?) {
        Log.i("implugin","msg send failed(${code}) : ${message} , ${msg?.describe()}")
        // The SDK code becomes the Flutter error code, and the failed message, if any, goes back
        // as details.
        result.error(code.toString(), message, msg?.let { MessageCodec.kwaiMsgToMap(msg) })
    }
}

package com.android.kwai.foundation.im_plugin

import android.util.Log
import com.kwai.imsdk.o
import com.kwai.imsdk.msg.KwaiMsg
import io.flutter.plugin.common.MethodChannel

class SendMessageCallback(private val result: MethodChannel.Result) : o() {
    override fun a(msg: KwaiMsg?) {
        Log.i("implugin","msg send success :${msg?.describe()}")
        result.success(null)
    }

    override fun a(msg: KwaiMsg?, code: Int, message: String?) {
        Log.i("implugin","msg send failed(${code}) : ${message} , ${msg?.describe()}")
        // The SDK code becomes the Flutter error code, and the failed message, if any, goes back
        // as details.
        result.error(code.toString(), message, msg?.let { MessageCodec.kwaiMsgToMap(msg) })
    }
}

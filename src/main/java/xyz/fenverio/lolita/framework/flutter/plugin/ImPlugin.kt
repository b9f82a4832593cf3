/*
 * Handles calls from Flutter on the "xyz.lolita.business.im" channel; register creates the channel
 * and attaches a new handler. The only handled method, cancelNotificationByUserId, takes a userId
 * argument and asks ImPushMessageHelper to cancel notifications from that sender, then replies
 * success with null.
 */
package xyz.fenverio.lolita.framework.flutter.plugin

import cn.elnenia.android.lib.utils.L
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import xyz.fenverio.lolita.business.main.im.connect.ImPushMessageHelper

/**
 * IM 调原生插件
 *
 * method:
 * 1. 取消消息通知 cancelNotificationByUserId
 *
 */
class ImPlugin : MethodChannel.MethodCallHandler {
    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Method names other than cancelNotificationByUserId match no branch, and no reply is sent
        // on result.
        when (call.method) {
            "cancelNotificationByUserId" -> {
                val userId: String? = call.argument("userId")
                // A missing, empty or whitespace-only userId is answered with error code "-1" and
                // nothing is cancelled.
                if (userId.isNullOrBlank()) {
                    result.error("-1", "需要参数: userId", null)
                } else {
                    ImPushMessageHelper.cancelBySenderId(userId)
                    L.d("cancelNotificationByUserId $userId")
                    result.success(null)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun register(registrar: PluginRegistry.Registrar) {
            val channel = MethodChannel(registrar.messenger(), "xyz.lolita.business.im")
            val instance = ImPlugin()
            channel.setMethodCallHandler(instance)
        }
    }
}

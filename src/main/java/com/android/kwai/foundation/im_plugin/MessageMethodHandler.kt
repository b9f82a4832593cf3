/*
 * Serves message-reading calls from a Flutter method channel as one link of a handler chain, and
 * passes unknown method names on to the next link. getMessages reads synchronously and replies at
 * once. The two load calls hand the reply to a callback, which completes the result later.
 * Argument reads and casts sit inside try blocks, so a missing or mistyped argument becomes a
 * channel error instead of an uncaught exception.
 */
package com.android.kwai.foundation.im_plugin

import com.kwai.imsdk.KwaiIMManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MessageMethodHandler: AbstractChainHandler() {

    private val imManager = KwaiIMManager.getDefault()

    override fun handle(methodCall: MethodCall, result: MethodChannel.Result) {
        when (methodCall.method) {
            "getMessages" -> {
                try {
                    val msgList = imManager.getMessages(MethodCallChatTarget(methodCall))
                    result.success(msgList.map { MessageCodec.kwaiMsgToMap(it) })
                } catch (e: Exception) {
                    result.error("getMessages error", e.message, null)
                }
            }
            "loadCacheMessages" -> {
                try {
                    val target = MessageCodec.parseTarget(methodCall)
                    // seq is read as any Number, so either an Int or a Long from the channel
                    // converts to Long.
                    val seq = (methodCall.argument<Any>("seq") as Number).toLong()
                    val count = methodCall.argument<Any>("count") as Int
                    val pull = methodCall.argument<Any>("earlier") as Boolean
                    // A missing msgType selects index 0 of MstType; an out-of-range index throws
                    // and is reported by the catch.
                    val msgType = methodCall.argument<Int>("msgType").let { MstType.values()[it ?: 0] }
                    imManager.loadMessagesWithLimit(target, seq, count, pull, msgType.value, CacheMessagesCallback(result))
                } catch (e: Exception) {
                    result.error("loadCacheMessages error", e.message, null)
                }
            }
            "loadMessages" -> {
                try {
                    val target = MessageCodec.parseTarget(methodCall)
                    val seq = (methodCall.argument<Any>("seq") as Number).toLong()
                    val count = methodCall.argument<Any>("count") as Int
                    val pull = methodCall.argument<Any>("earlier") as Boolean
                    imManager.loadMessages(target, seq, count, pull,MessagesCallback(result))
                } catch (e: Exception) {
                    result.error("loadMessages error", e.message, null)
                }
            }
            else -> passToNext(methodCall, result)
        }
    }
}

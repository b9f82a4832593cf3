/*
 * Bridges Flutter method-channel calls to the IM SDK: it registers and removes per-key message
 * listeners, creates and clears conversations, returns download headers and maps a message's state
 * to the index Dart expects. Any other method name is passed to the next handler in the chain.
 * Listeners are kept in messageChangeListenerMap by the key Dart supplies. Each one turns SDK
 * message changes into maps through MessageCodec and pushes them to the plugin's event sink.
 * Asynchronous SDK calls answer the channel from their callbacks. onViewDestroy detaches every
 * stored listener and empties the map.
 */
package com.android.kwai.foundation.im_plugin

import com.kwai.imsdk.ConversationListener
import com.kwai.imsdk.KwaiIMManager
import com.kwai.imsdk.MessageInfo
import com.kwai.imsdk.RetryListener
import com.kwai.imsdk.ValueCallback
import com.kwai.imsdk.msg.KwaiMsg
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterNativeView

class ImMethodHandler(private val plugin: ImPlugin) : AbstractChainHandler() {
    /**
     * Holds at most one listener per Dart-supplied key and is the only record used later to detach
     * listeners from the IM manager.
     */
    private val messageChangeListenerMap: MutableMap<String, MessageChangeListener> =
        HashMap()

    override fun handle(methodCall: MethodCall, result: MethodChannel.Result) {
        when (methodCall.method) {
            "registerMessageChangeListener" -> {
                val uniqueKey = methodCall.arguments<String>()
                // Reusing the stored instance keeps one object per key, so the remove-then-add
                // below works on the same listener each time.
                var listener: MessageChangeListener? =
                    messageChangeListenerMap[uniqueKey]
                if (listener == null) {
                    listener = MessageChangeListener(uniqueKey)
                    messageChangeListenerMap[uniqueKey] = listener
                }
                // Removing before adding makes a repeated register for the same key leave the
                // listener attached only once, not twice.
                KwaiIMManager.getDefault().removeConversationListener(listener)
                KwaiIMManager.getDefault().addConversationListener(listener)
                result.success(null)
            }
            "unregisterMessageChangeListener" -> {
                val uniqueKeyToUnregister = methodCall.arguments<String>()
                // Dropping the entry here means onViewDestroy will not detach this listener a
                // second time.
                val listenerToUnregister: MessageChangeListener? =
                    messageChangeListenerMap.remove(uniqueKeyToUnregister)
                KwaiIMManager.getDefault().removeConversationListener(listenerToUnregister)
                result.success(null)
            }
            "createConversation" -> {
                // The target is built from the target, targetType and category arguments, and the
                // channel is answered only when CreateConversationCallback fires.
                KwaiIMManager.getDefault().createConversationAsync(
                    MessageCodec.parseTarget(methodCall),
                    CreateConversationCallback(result)
                )
            }
            "getDownloadHeader" -> {
                result.success(com.kwai.imsdk.internal.util.RequestHeaders.buildHeaders())
            }
            "getMessageState" -> {
                // If parseKwaiMsg returns null, which happens for any msgType other than text,
                // image or notice, the state falls back to 2 before the lookup below.
                val messageState = MessageCodec.parseKwaiMsg(methodCall)?.messageState ?: 2
                // Translates the SDK's state value into the enum ordinal sent to Dart; for
                // example, a message reporting SENT.value is answered with SENT.ordinal, and a
                // value matching none of the four states is answered with -1.
                when (messageState) {
                    MessageState.SENDING.value -> {
                        result.success(MessageState.SENDING.ordinal)
                    }
                    MessageState.SENT.value -> {
                        result.success(MessageState.SENT.ordinal)
                    }
                    MessageState.SEND_FAILED.value -> {
                        result.success(MessageState.SEND_FAILED.ordinal)
                    }
                    MessageState.RECEIVED.value -> {
                        result.success(MessageState.RECEIVED.ordinal)
                    }
                    else -> result.success(-1)
                }
            }
            "setMessageRead" -> {
                // Uses the same target parsing as createConversation and answers the channel from
                // SetReadCallback.
                KwaiIMManager.getDefault().clearConversationAsync(
                    MessageCodec.parseTarget(methodCall),
                    SetReadCallback(result)
                )
            }
            else -> passToNext(methodCall, result)
        }
    }


    /**
     * On success it answers with null and discards the returned MessageInfo; on failure it sends
     * an error code that embeds the SDK number, e.g. "callback error:42".
     */
    internal class CreateConversationCallback(private val result: MethodChannel.Result) :
        ValueCallback<MessageInfo?>() {
        override fun onResult(conversation: MessageInfo?) {
            result.success(null)
        }

        override fun onError(errorCode: Int, errorMessage: String?) {
            result.error("callback error:$errorCode", errorMessage, null)
        }

    }

    override fun onViewDestroy(view: FlutterNativeView?): Boolean {
        // Each stored listener is detached before the map is cleared, so none keep sending events
        // after the view is gone.
        for ((key, value) in messageChangeListenerMap) {
            KwaiIMManager.getDefault().removeConversationListener(value)
        }
        messageChangeListenerMap.clear()
        return super.onViewDestroy(view)
    }

    /**
     * Declared inner so it can reach plugin.eventSink. Each event carries uniqueKey so Dart can
     * route it to the matching registrant, plus changeType and the messages converted one by one
     * with MessageCodec.kwaiMsgToMap. While eventSink is null, events are dropped.
     */
    inner class MessageChangeListener(private val uniqueKey: String) : ConversationListener() {
        override fun onMessages(changeType: Int, msgList: List<KwaiMsg>) {
            val args: MutableMap<String, Any?> = HashMap()
            args["uniqueKey"] = uniqueKey
            args["changeType"] = changeType
            var msgMapList: MutableList<HashMap<String, Any?>> = ArrayList()
            for (kwaiMsg in msgList) {
                msgMapList.add(MessageCodec.kwaiMsgToMap(kwaiMsg))
            }
            args["msgList"] = msgMapList
            plugin.eventSink?.success(args)
        }
    }

    /**
     * Answers the channel with null from onRetry, or with "callback error:<code>" and the SDK
     * message from onError.
     */
    internal class SetReadCallback(private val result: MethodChannel.Result) : RetryListener {
        override fun onRetry() {
            result.success(null)
        }

        override fun onError(errorCode: Int, errorMessage: String?) {
            result.error("callback error:$errorCode", errorMessage, null)
        }

    }
}

/*
 * Instant messaging plugin: one instance serves the "im_plugin" method channel, the
 * "im_plugin_broadcast" event channel and view destruction. Its init links the handlers in list
 * order, and every method call enters at the first handler. Each handler either answers the call
 * or passes it to the next one. The event sink stays stored after a cancel.
 */
package com.android.kwai.foundation.im_plugin

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.flutter.view.FlutterNativeView

/**
 * 即时通信插件
 */
class ImPlugin : EventChannel.StreamHandler, MethodChannel.MethodCallHandler, PluginRegistry.ViewDestroyListener {
    /**
     * Set when Dart starts listening. onCancel does not clear it.
     */
    var eventSink: EventChannel.EventSink? = null
    private val handlers = mutableListOf<ChainLink>()

    companion object {
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            //创建通讯mc通道 im_plugin
            val method = MethodChannel(registrar.messenger(), "im_plugin")
            //创建广播通道 im_plugin_broadcast
            val event = EventChannel(registrar.messenger(), "im_plugin_broadcast")

            val imPlugin = ImPlugin()
            event.setStreamHandler(imPlugin)
            method.setMethodCallHandler(imPlugin)
            registrar.addViewDestroyListener(imPlugin)
        }
    }

    init {
        handlers.add(SendMessageHandler())
        handlers.add(MessageMethodHandler())
        handlers.add(DeleteMessageHandler())
        handlers.add(ImMethodHandler(this))

        // Links each handler to the one added after it: SendMessage to MessageMethod,
        // MessageMethod to DeleteMessage, DeleteMessage to ImMethod.
        var previous: ChainLink? = null
        handlers.forEach { handler ->
            previous?.apply {
                this.setNext(handler)
            }
            previous = handler
        }


    }

    /**
     * MethodChannel消息 责任链模式
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // The chain head; the init order decides which handler sees a method first.
        handlers[0].handle(call, result)
    }

    /**
     * 广播设置
     */
    override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
        eventSink = sink
    }

    /**
     * 广播取消
     */
    override fun onCancel(args: Any?) {
    }


    /**
     * 将视图销毁事件分发给所有处理器
     */
    override fun onViewDestroy(view: FlutterNativeView?): Boolean {
        handlers.forEach{
            it.onViewDestroy(view)
        }
        // Every handler is notified, and their return values are ignored.
        return false;
    }

}

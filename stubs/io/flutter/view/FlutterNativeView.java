// Stand-in for Flutter's v1 io.flutter.view.FlutterNativeView (Flutter engine, not on Maven
// Central). No Dart VM runs: it is the BinaryMessenger between the platform channels and a Dart
// side that tests (or other stand-ins) play through invokeFromDart and setDartMessageHandler. It
// owns the plugin registry of its view.
package io.flutter.view;

import android.content.Context;
import io.flutter.app.FlutterPluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlutterNativeView implements BinaryMessenger {
  private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
  private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
  private final FlutterPluginRegistry pluginRegistry;

  public FlutterNativeView(Context context) {
    pluginRegistry = new FlutterPluginRegistry(this, context);
  }

  public FlutterPluginRegistry getPluginRegistry() {
    return pluginRegistry;
  }

  @Override
  public void send(String channel, Object message) {
    send(channel, message, null);
  }

  /** Delivers to the Dart-side handler of channel; with none, the answer is null. */
  @Override
  public void send(String channel, Object message, BinaryReply callback) {
    BinaryMessageHandler handler = dartHandlers.get(channel);
    if (handler != null) {
      handler.onMessage(message, callback != null ? callback : reply -> { });
    } else if (callback != null) {
      callback.reply(null);
    }
  }

  @Override
  public void setMessageHandler(String channel, BinaryMessageHandler handler) {
    if (handler == null) {
      platformHandlers.remove(channel);
    } else {
      platformHandlers.put(channel, handler);
    }
  }

  /**
   * The Dart side's call of method on a method channel (or "listen"/"cancel" on an event
   * channel): the registered platform handler answers through result; a channel with no handler
   * answers notImplemented, as the engine does.
   */
  public void invokeFromDart(String channel, String method, Object arguments,
      final MethodChannel.Result result) {
    BinaryMessageHandler handler = platformHandlers.get(channel);
    BinaryReply reply = envelope -> MethodChannel.deliverReply(envelope, result);
    if (handler == null) {
      reply.reply(null);
    } else {
      handler.onMessage(new MethodCall(method, arguments), reply);
    }
  }

  /** The Dart side's handler for what the platform sends on channel (e.g. EventChannel events). */
  public void setDartMessageHandler(String channel, BinaryMessageHandler handler) {
    if (handler == null) {
      dartHandlers.remove(channel);
    } else {
      dartHandlers.put(channel, handler);
    }
  }

  /**
   * Unlike the engine, the view stays usable after destroy: handlers can be set again and send
   * still delivers to them.
   */
  public void destroy() {
    pluginRegistry.destroy();
    platformHandlers.clear();
    dartHandlers.clear();
  }
}

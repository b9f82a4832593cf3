// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel (Flutter engine, not on Maven
// Central): the named channel on a BinaryMessenger whose MethodCallHandler answers the calls Dart
// makes. Replies use the envelopes described in BinaryMessenger.
package io.flutter.plugin.common;

import android.util.Log;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MethodChannel {
  private final BinaryMessenger messenger;
  private final String name;

  public MethodChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(final MethodCallHandler handler) {
    messenger.setMessageHandler(name, handler == null ? null : new IncomingMethodCallHandler(handler));
  }

  /** Calls a method on the Dart side; with no Dart handler the result gets notImplemented. */
  public void invokeMethod(String method, Object arguments, final Result callback) {
    // The engine also has invokeMethod(method, arguments) with no callback; here callers pass null
    // instead, and the reply is dropped.
    messenger.send(name, new MethodCall(method, arguments),
        callback == null ? null : reply -> deliverReply(reply, callback));
  }

  /** Hands a reply envelope (see BinaryMessenger) to a Result. */
  public static void deliverReply(Object reply, Result result) {
    if (reply == null) {
      result.notImplemented();
    } else {
      List<?> envelope = (List<?>) reply;
      if (envelope.size() == 1) {
        result.success(envelope.get(0));
      } else {
        result.error((String) envelope.get(0), (String) envelope.get(1), envelope.get(2));
      }
    }
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }

  private final class IncomingMethodCallHandler implements BinaryMessenger.BinaryMessageHandler {
    private final MethodCallHandler handler;

    IncomingMethodCallHandler(MethodCallHandler handler) {
      this.handler = handler;
    }

    @Override
    public void onMessage(Object message, final BinaryMessenger.BinaryReply reply) {
      try {
        handler.onMethodCall((MethodCall) message, new Result() {
          @Override
          public void success(Object result) {
            reply.reply(Collections.singletonList(result));
          }

          @Override
          public void error(String errorCode, String errorMessage, Object errorDetails) {
            reply.reply(Arrays.asList(errorCode, errorMessage, errorDetails));
          }

          @Override
          public void notImplemented() {
            reply.reply(null);
          }
        });
      } catch (RuntimeException e) {
        Log.e("MethodChannel#" + name, "Failed to handle method call", e);
        reply.reply(Arrays.asList("error", e.getMessage(), null));
      }
    }
  }
}

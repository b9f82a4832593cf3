// Stand-in for Flutter's io.flutter.plugin.common.EventChannel (Flutter engine, not on Maven
// Central): Dart's "listen"/"cancel" method calls reach the StreamHandler; the EventSink sends
// each event to the Dart side as an envelope (see BinaryMessenger), null ending the stream.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;

public final class EventChannel {
  private final BinaryMessenger messenger;
  private final String name;

  public EventChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setStreamHandler(final StreamHandler handler) {
    messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
      MethodCall call = (MethodCall) message;
      // Unlike the engine, a second listen does not first cancel the earlier stream, a cancel with
      // no active stream still reaches onCancel, and a sink keeps sending after endOfStream or
      // cancel.
      if ("listen".equals(call.method)) {
        handler.onListen(call.arguments, new EventSink() {
          @Override
          public void success(Object event) {
            messenger.send(name, Collections.singletonList(event));
          }

          @Override
          public void error(String errorCode, String errorMessage, Object errorDetails) {
            messenger.send(name, Arrays.asList(errorCode, errorMessage, errorDetails));
          }

          @Override
          public void endOfStream() {
            messenger.send(name, null);
          }
        });
        reply.reply(Collections.singletonList(null));
      } else if ("cancel".equals(call.method)) {
        handler.onCancel(call.arguments);
        reply.reply(Collections.singletonList(null));
      } else {
        reply.reply(null);
      }
    });
  }

  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  public interface EventSink {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void endOfStream();
  }
}

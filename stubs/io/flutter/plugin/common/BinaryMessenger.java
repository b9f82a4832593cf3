// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (Flutter engine, not on Maven
// Central). No Dart VM runs here and no codec encodes bytes: messages and replies are the Java
// objects themselves. A method call is a MethodCall; a method reply is null (not implemented), a
// one-element list [result] (success) or a three-element list [code, message, details] (error);
// EventChannel events use the same envelope shapes.
package io.flutter.plugin.common;

public interface BinaryMessenger {

  /** Sends a message to the Dart side of the channel, with no answer expected. */
  void send(String channel, Object message);

  /** Sends a message to the Dart side of the channel; callback gets its answer. */
  void send(String channel, Object message, BinaryReply callback);

  /** Sets (or with null clears) the platform handler for messages that Dart sends on channel. */
  void setMessageHandler(String channel, BinaryMessageHandler handler);

  interface BinaryMessageHandler {
    void onMessage(Object message, BinaryReply reply);
  }

  interface BinaryReply {
    void reply(Object reply);
  }
}

/*
 * Push receiver contract: a command filter, isAcceptCmd, and a handler for a command's raw bytes.
 */
package com.kwai.chat.sdk.client;

public interface PushListener {

    void handlePush(String cmd, byte[] data);

    boolean isAcceptCmd(String cmd);
}

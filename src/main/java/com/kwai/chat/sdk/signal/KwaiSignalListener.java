/*
 * Single callback taking the target, the command name and the raw payload bytes.
 */
package com.kwai.chat.sdk.signal;

/**
 * Gets the raw signals of the commands it was registered for.
 */
public interface KwaiSignalListener {
    void onSignalReceive(String target, String cmd, byte[] data);
}

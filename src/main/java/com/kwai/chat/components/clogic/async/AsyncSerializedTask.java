package com.kwai.chat.components.clogic.async;

/**
 * A task posted to a serial worker thread.
 */
public abstract class AsyncSerializedTask implements Runnable {
}

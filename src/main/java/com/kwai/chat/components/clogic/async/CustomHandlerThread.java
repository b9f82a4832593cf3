/*
 * Wraps a HandlerThread started in the constructor and a Handler bound to its looper. Every
 * message sent through these methods is therefore processed on that one thread by the subclass's
 * processMessage.
 */
package com.kwai.chat.components.clogic.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A started HandlerThread whose messages are handed to processMessage, one at a time, in queue
 * order.
 */
public abstract class CustomHandlerThread {
    protected final HandlerThread mHandlerThread;
    protected final Handler mHandler;

    public CustomHandlerThread(String name) {
        mHandlerThread = new HandlerThread(name);
        // The thread must be started before getLooper, which waits for a started thread to create
        // its looper.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };
    }

    protected abstract void processMessage(Message msg);

    public Message obtainMessage() {
        return mHandler.obtainMessage();
    }

    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    public void sendMessageAtFrontOfQueue(Message msg) {
        mHandler.sendMessageAtFrontOfQueue(msg);
    }

    public void removeMessage(int what) {
        // Only queued messages with this what are dropped; a message already inside processMessage
        // is not stopped.
        mHandler.removeMessages(what);
    }
}

/*
 * Carries one batch of changed messages and its event code to the main thread, where run hands
 * them to ImManagerInternal.notifyMessageListeners for the listener's manager. MessageSyncListener
 * schedules it after routing the batch to the chat manager.
 */
package com.kwai.imsdk.internal;

import com.kwai.imsdk.msg.KwaiMsg;

import java.util.List;

final class DispatchMessagesTask implements Runnable {

    final MessageSyncListener listener;
    final int event;

    final List<KwaiMsg> messages;

    DispatchMessagesTask(MessageSyncListener listener, int event, List<KwaiMsg> messages) {
        this.listener = listener;
        this.event = event;
        this.messages = messages;
    }

    @Override
    public void run() {
        ImManagerInternal.notifyMessageListeners(listener.manager, event, messages);
    }
}

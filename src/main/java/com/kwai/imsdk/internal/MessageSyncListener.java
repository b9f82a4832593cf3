/*
 * Receives message changes from the client layer and picks the event code for UI listeners. It
 * swaps the messages through MessageUtils and routes them to the matching chat manager on the
 * calling thread. It then schedules listener notification on the main thread, so chat manager
 * caches are updated before listeners run.
 */
package com.kwai.imsdk.internal;

import com.kwai.imsdk.internal.client.MessageChangeListener;
import com.kwai.imsdk.internal.util.Schedulers;
import com.kwai.imsdk.internal.util.MessageUtils;
import com.kwai.imsdk.msg.KwaiMsg;

import io.reactivex.Observable;

import java.util.List;

final class MessageSyncListener implements MessageChangeListener {

    final ImManagerInternal manager;

    MessageSyncListener(ImManagerInternal manager) {
        this.manager = manager;
    }


    @Override
    public void onMessagesChanged(int changeType, List<KwaiMsg> msgs) {
        // 全部为 type 100 的消息按删除事件通知
        int chatEvent = changeType != 1 ? changeType == 3 ? 3
                : Observable.fromIterable(msgs).all(new Type100Predicate(this)).blockingGet() ? 3 : 2 : 1;

        final List<KwaiMsg> actualMsgs = MessageUtils.replaceMsgs(manager.instanceKey, msgs);
        MessageUtils.preprocessMessages(actualMsgs);

        final int event = chatEvent;

        // The chat manager receives the original change type, not the mapped event.
        ImManagerInternal.dispatchToChatManager(manager, changeType, actualMsgs);

        Schedulers.mainThread.scheduleDirect(new DispatchMessagesTask(this, event, actualMsgs));
    }


}

/*
 * Handles a read-state packet. Its bytes are parsed as a Record, and the record's name, kind and
 * timestamp go to the conversation manager for this subBiz as the new read seq. Only when that
 * call reports a change is a TargetSeqHolder, tagged with subBiz, posted on the default EventBus.
 * A packet that fails to parse is logged and dropped.
 */
package com.kwai.imsdk.internal.processor;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.kuaishou.content.proto.ContentProto.Record;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.internal.message.KwaiConversationManager;
import com.kwai.imsdk.internal.model.BaseHolder;
import com.kwai.imsdk.internal.model.TargetSeqHolder;

import org.greenrobot.eventbus.EventBus;

final class ReadMsgProcessor extends PacketProcessor {
    boolean isDiscussion = false;

    ReadMsgProcessor() {
    }

    @Override
    public final void process() {
        byte[] data = this.packet.getData();
        MyLog.v("processReadMsg data.length=" + data.length + ", isDiscussion=" + this.isDiscussion);
        try {
            Record record = Record.parseFrom(data);
            if (KwaiConversationManager.forAccount(this.subBiz).updateReadSeq(record.name, record.kind, record.timestamp)) {
                EventBus eventBus = EventBus.getDefault();
                BaseHolder holder = new TargetSeqHolder(record.name, record.kind, record.timestamp);
                holder.name = this.subBiz;
                eventBus.post(holder);
            }
        } catch (InvalidProtocolBufferNanoException e) {
            MyLog.e(e);
        }
    }
}

/*
 * Decodes a data update packet into a typed payload and acts on its type. Types 1 to 3 each decode
 * the inner bytes into a different message and post a TagHolder carrying that type and the decoded
 * tags. Type 4 updates a conversation's read seq and posts a TargetSeqHolder only when the update
 * took effect. Type 5 turns a receipt envelope into a task record, caches it in the receipt
 * manager and saves it. Any other type is ignored, and the tag and read events are named with the
 * packet's subBiz.
 */
package com.kwai.imsdk.internal.processor;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.internal.biz.ReceiptBiz;
import com.kwai.imsdk.internal.entity.TaskRecord;
import com.kwai.imsdk.internal.message.KwaiConversationManager;
import com.kwai.imsdk.internal.message.MessageReceiptManager;
import com.kwai.imsdk.internal.model.BaseHolder;
import com.kwai.imsdk.internal.model.TagHolder;
import com.kwai.imsdk.internal.model.TargetSeqHolder;
import com.kuaishou.content.proto.ContentProto.Envelope;
import com.kuaishou.content.proto.ContentProto.Label;
import com.kuaishou.content.proto.ContentProto.Name;
import com.kuaishou.content.proto.ContentProto.Payload;
import com.kuaishou.content.proto.ContentProto.Record;
import com.kuaishou.content.proto.ContentProto.Title;

import org.greenrobot.eventbus.EventBus;

final class DataUpdateProcessor extends PacketProcessor {
    @Override
    public final void process() {
        final byte[] data = packet.getData();
        if (data == null || data.length <= 0) {
            return;
        }
        final long time = System.currentTimeMillis();
        MyLog.v("start processDataUpdateMsg data.length=" + data.length + ", time=" + time);
        try {
            final Payload payload = MessageNano.mergeFrom(new Payload(), data);
            // A payload with no inner bytes is dropped before the type switch.
            if (payload == null || payload.data == null) {
                return;
            }
            switch (payload.type) {
                case 1: {
                    final Title title = MessageNano.mergeFrom(new Title(), payload.data);
                    // The holder's constructor argument repeats the payload type, so the three tag
                    // kinds stay distinguishable on the bus.
                    final TagHolder tagHolder = new TagHolder(1);
                    tagHolder.name = subBiz;
                    tagHolder.setTags(title.heading);
                    EventBus.getDefault().post(tagHolder);
                    break;
                }
                case 2: {
                    final Name nameMsg = MessageNano.mergeFrom(new Name(), payload.data);
                    final TagHolder tagHolder = new TagHolder(2);
                    tagHolder.name = subBiz;
                    tagHolder.setTags(nameMsg.value);
                    EventBus.getDefault().post(tagHolder);
                    break;
                }
                case 3: {
                    final Label label = MessageNano.mergeFrom(new Label(), payload.data);
                    final TagHolder tagHolder = new TagHolder(3);
                    tagHolder.name = subBiz;
                    tagHolder.setTags(label.text);
                    EventBus.getDefault().post(tagHolder);
                    break;
                }
                case 4: {
                    final byte[] data0 = payload.data;
                    MyLog.v("processReadMsg data.length=" + data0.length + ", isDiscussion=" + false);
                    // Parse failures here are caught inside the case and logged; parse failures in
                    // cases 1 to 3 go to the outer catch instead.
                    try {
                        final Record record = Record.parseFrom(data0);
                        // The record's timestamp is passed as the read seq, and posting is skipped
                        // whenever updateReadSeq returns false.
                        boolean updated = KwaiConversationManager.forAccount(subBiz).updateReadSeq(record.name, record.kind, record.timestamp);
                        if (updated) {
                            //通知读取进度更新
                            final BaseHolder holder = new TargetSeqHolder(record.name, record.kind, record.timestamp);
                            holder.name = subBiz;
                            EventBus.getDefault().post(holder);
                        }
                    } catch (InvalidProtocolBufferNanoException e) {
                        MyLog.e(e);
                    }
                    break;
                }
                case 5: {
                    final byte[] data0 = payload.data;
                    MyLog.v("processReceiptMsg data.length=" + data0.length + "");
                    try {
                        final Envelope envelope = MessageNano.mergeFrom(new Envelope(), data0);
                        final TaskRecord taskRecord = MessageReceiptManager.toEntityWithStatus(envelope.header, envelope.body);
                        final MessageReceiptManager receiptManager = MessageReceiptManager.getInstance();
                        // The cache key is built from the record's status, path and start offset.
                        // The record is then saved through the ReceiptBiz of the receipt manager's
                        // own subBiz, with the flag set to true.
                        receiptManager.receiptCache.put(MessageReceiptManager.buildCacheKey(taskRecord.status, taskRecord.path, taskRecord.startOffset), taskRecord);
                        ReceiptBiz.getInstance(receiptManager.subBiz).saveReceipt(taskRecord, true);
                    } catch (InvalidProtocolBufferNanoException e) {
                        MyLog.e(e);
                    }
                    break;
                }
            }

        } catch (InvalidProtocolBufferNanoException e) {
            MyLog.e(e);
        }
    }
}

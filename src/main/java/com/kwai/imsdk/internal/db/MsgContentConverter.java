/*
 * Stores a MsgContent column as a FlatBuffers MessageTable blob and rebuilds the object from it.
 * Message fields sit in table fields with unrelated names, and the encode and decode methods must
 * keep the same pairing: seq with createTime, clientSeq with updateTime, readStatus with status,
 * outboundStatus with subType, text with title, unknownTip with summary, contentBytes with tags,
 * sendTime with expireTime, extra with payload, target with owner, targetType with flags, and
 * receiptRequiredFlag with version. forward, attachmentFilePath and createTime have no slot, so
 * they come back at their defaults.
 */
package com.kwai.imsdk.internal.db;

import com.google.flatbuffers.FlatBufferBuilder;
import com.kwai.chat.components.utils.StringUtils;
import com.kwai.imsdk.internal.db.schema.MessageTable;
import com.kwai.imsdk.internal.db.schema.ReminderCodec;
import com.kwai.imsdk.internal.db.schema.ReminderTable;
import com.kwai.imsdk.internal.util.Optional;

import java.nio.ByteBuffer;
import java.util.Collections;

import org.greenrobot.greendao.converter.PropertyConverter;

public final class MsgContentConverter implements PropertyConverter<MsgContent, byte[]> {
  public static MsgContent decodeMsgContent(byte[] databaseValue) {
    // ByteBuffer.wrap shares the column's byte array without copying it.
    MessageTable messageTable = MessageTable.fromBuffer(ByteBuffer.wrap(databaseValue));
    MsgContent msgContent = new MsgContent();
    msgContent.msgId = messageTable.id();
    msgContent.sender = messageTable.name();
    msgContent.seq = messageTable.createTime();
    msgContent.clientSeq = messageTable.updateTime();
    msgContent.msgType = messageTable.type();
    msgContent.readStatus = messageTable.status();
    msgContent.outboundStatus = messageTable.subType();
    msgContent.text = messageTable.title();
    msgContent.unknownTip = messageTable.summary();
    // Each vector is copied into a new array sized by its length, so the returned object does not
    // refer to the column buffer.
    byte[] tmpByteArray = new byte[messageTable.tagsLength()];
    messageTable.tagsAsByteBuffer().get(tmpByteArray);
    msgContent.contentBytes = tmpByteArray;
    msgContent.sendTime = messageTable.expireTime();
    // The nested reminder is read into a new ReminderTable and converted back into a KwaiReminder
    // by ReminderCodec.
    msgContent.reminder = ReminderCodec.fromTable(messageTable.getReminder(new ReminderTable()));
    tmpByteArray = new byte[messageTable.payloadLength()];
    messageTable.payloadAsByteBuffer().get(tmpByteArray);
    msgContent.extra = tmpByteArray;
    msgContent.target = messageTable.owner();
    msgContent.targetType = messageTable.flags();
    msgContent.receiptRequiredFlag = messageTable.version();
    return msgContent;
  }

  public static byte[] encodeMsgContent(MsgContent msgContent) {
    // A starting capacity of 0 works because FlatBufferBuilder grows its buffer as needed.
    FlatBufferBuilder fbb = new FlatBufferBuilder(0);
    // Strings, vectors and the nested reminder are all built before start, because FlatBuffers
    // does not allow creating objects while a table is open.
    int name = fbb.createString(StringUtils.getStringNotNull(msgContent.getSender()));
    int title = fbb.createString(StringUtils.getStringNotNull(msgContent.getText()));
    int summary = fbb.createString(StringUtils.getStringNotNull(msgContent.getUnknownTips()));
    int owner = fbb.createString(StringUtils.getStringNotNull(msgContent.getTarget()));
    int payload = MessageTable.createPayloadVector(fbb, Optional.of(msgContent.getExtra()).or(new byte[0]));
    int tags = MessageTable.createTagsVector(fbb, Optional.of(msgContent.getContentBytes()).or(new byte[0]));
    // A missing reminder is encoded as a reminder table with an empty body list rather than being
    // left out.
    int reminders = ReminderCodec.writeBodies(fbb,
        msgContent.getReminder() == null ? Collections.emptyList() : msgContent.getReminder().remindBodies);
    int reminder = ReminderTable.createReminder(fbb, reminders);

    MessageTable.start(fbb);
    // getId boxes msgId, and the value is unboxed again here.
    MessageTable.addId(fbb, msgContent.getId());
    MessageTable.addName(fbb, name);
    MessageTable.addCreateTime(fbb, msgContent.getSeq());
    MessageTable.addUpdateTime(fbb, msgContent.getClientSeq());
    MessageTable.addType(fbb, msgContent.getMsgType());
    MessageTable.addStatus(fbb, msgContent.getReadStatus());
    MessageTable.addSubType(fbb, msgContent.getOutboundStatus());
    MessageTable.addTitle(fbb, title);
    MessageTable.addSummary(fbb, summary);
    MessageTable.addTags(fbb, tags);
    MessageTable.addExpireTime(fbb, msgContent.getSentTime());
    MessageTable.addReminder(fbb, reminder);
    MessageTable.addPayload(fbb, payload);
    MessageTable.addOwner(fbb, owner);
    MessageTable.addFlags(fbb, msgContent.getTargetType());
    MessageTable.addVersion(fbb, msgContent.receiptRequiredFlag);
    int messageTable = MessageTable.endMessage(fbb);
    // sizedByteArray copies just the finished bytes out of the builder, which fills its buffer
    // from the end.
    fbb.finish(messageTable);
    return fbb.sizedByteArray();
  }

  @Override
  public MsgContent convertToEntityProperty(byte[] databaseValue) {
    return decodeMsgContent(databaseValue);
  }

  @Override
  public byte[] convertToDatabaseValue(MsgContent entityProperty) {
    return encodeMsgContent(entityProperty);
  }
}

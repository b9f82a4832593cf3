/*
 * Encodes one session entry of fifteen fields: ints and longs, two strings, a boolean mute flag,
 * an optional nested ReadTarget and two repeated nested lists, reminders and messages. writeTo
 * emits the fields in field-number order, skipping defaults and null list slots;
 * computeSerializedSize mirrors it test for test, which keeps the length prefix correct when this
 * message is nested. mergeFrom overwrites scalars, merges into an existing readTarget and appends
 * to both lists, so parsing into a reused object accumulates list entries.
 */
package com.kuaishou.im.proto.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.im.proto.basic.ReadTarget;

import java.io.IOException;

/**
 * One conversation of the session list with its latest messages.
 */
public final class SessionPush extends MessageNano {
    public int targetType = 0;
    public int type = 0;
    public String target = "";
    /**
     * Null means absent; mergeFrom creates it lazily when tag 34 arrives.
     */
    public ReadTarget readTarget = null;
    public int unreadCount = 0;
    public String draft = "";
    public long updatedTime = 0L;
    public int priority = 0;
    public int accountType = 0;
    public long sortTime = 0L;
    public boolean mute = false;
    /**
     * Initialised empty; the three methods also tolerate null, treating it as an empty list.
     */
    public RemindInfo[] reminders = new RemindInfo[0];
    public ForwardMessage[] messages = new ForwardMessage[0];
    /**
     * readSeq and maxSeq are separate fields; nothing here checks readSeq <= maxSeq or relates
     * either to unreadCount.
     */
    public long readSeq = 0L;
    public long maxSeq = 0L;

    public SessionPush() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.targetType != 0) {
            output.writeInt32(1, this.targetType);
        }
        if (this.type != 0) {
            output.writeInt32(2, this.type);
        }
        if (this.target != null && !this.target.equals("")) {
            output.writeString(3, this.target);
        }
        if (this.readTarget != null) {
            output.writeMessage(4, this.readTarget);
        }
        if (this.unreadCount != 0) {
            output.writeInt32(5, this.unreadCount);
        }
        // draft is omitted when null or "", so merging a cleared draft into a reused object leaves
        // the old draft in place.
        if (this.draft != null && !this.draft.equals("")) {
            output.writeString(6, this.draft);
        }
        if (this.updatedTime != 0) {
            output.writeInt64(7, this.updatedTime);
        }
        if (this.priority != 0) {
            output.writeInt32(8, this.priority);
        }
        if (this.accountType != 0) {
            output.writeInt32(9, this.accountType);
        }
        if (this.sortTime != 0) {
            output.writeInt64(10, this.sortTime);
        }
        // Written only when true, as field 11 with a one-byte value; computeBoolSize(11, true) is
        // two bytes. False and absent decode the same.
        if (this.mute) {
            output.writeBool(11, this.mute);
        }
        // Each non-null reminder is its own field-12 record, so array order is wire order; null
        // slots vanish from the output.
        for (RemindInfo v : this.reminders != null ? this.reminders : new RemindInfo[0]) {
            if (v != null) {
                output.writeMessage(12, v);
            }
        }
        for (ForwardMessage v : this.messages != null ? this.messages : new ForwardMessage[0]) {
            if (v != null) {
                output.writeMessage(13, v);
            }
        }
        // Fields 14 and 15 follow the repeated lists in output; mergeFrom matches by tag, so their
        // position in the input does not matter.
        if (this.readSeq != 0) {
            output.writeInt64(14, this.readSeq);
        }
        if (this.maxSeq != 0) {
            output.writeInt64(15, this.maxSeq);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.targetType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.targetType);
        }
        if (this.type != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.type);
        }
        if (this.target != null && !this.target.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.target);
        }
        if (this.readTarget != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, this.readTarget);
        }
        if (this.unreadCount != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, this.unreadCount);
        }
        if (this.draft != null && !this.draft.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.draft);
        }
        if (this.updatedTime != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(7, this.updatedTime);
        }
        if (this.priority != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(8, this.priority);
        }
        if (this.accountType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(9, this.accountType);
        }
        if (this.sortTime != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(10, this.sortTime);
        }
        if (this.mute) {
            size += CodedOutputByteBufferNano.computeBoolSize(11, this.mute);
        }
        for (RemindInfo v : this.reminders != null ? this.reminders : new RemindInfo[0]) {
            if (v != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(12, v);
            }
        }
        for (ForwardMessage v : this.messages != null ? this.messages : new ForwardMessage[0]) {
            if (v != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(13, v);
            }
        }
        if (this.readSeq != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(14, this.readSeq);
        }
        if (this.maxSeq != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(15, this.maxSeq);
        }
        return size;
    }

    @Override
    public SessionPush mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 8) {
                this.targetType = input.readInt32();
            } else if (tag == 16) {
                this.type = input.readInt32();
            } else if (tag == 26) {
                this.target = input.readString();
            } else if (tag == 34) {
                if (this.readTarget == null) {
                    this.readTarget = new ReadTarget();
                }
                input.readMessage(this.readTarget);
            } else if (tag == 40) {
                this.unreadCount = input.readInt32();
            } else if (tag == 50) {
                this.draft = input.readString();
            } else if (tag == 56) {
                this.updatedTime = input.readInt64();
            } else if (tag == 64) {
                this.priority = input.readInt32();
            } else if (tag == 72) {
                this.accountType = input.readInt32();
            } else if (tag == 80) {
                this.sortTime = input.readInt64();
            } else if (tag == 88) {
                // Tag 88 is field 11 as a varint; readBool treats any non-zero varint as true.
                this.mute = input.readBool();
            } else if (tag == 98) {
                // Tags 98 and 106 are fields 12 and 13 length-delimited; each record becomes a new
                // object appended to its list, copying the array once per record.
                RemindInfo v = new RemindInfo();
                input.readMessage(v);
                this.reminders = this.reminders == null ? new RemindInfo[1] : java.util.Arrays.copyOf(this.reminders, this.reminders.length + 1);
                this.reminders[this.reminders.length - 1] = v;
            } else if (tag == 106) {
                ForwardMessage v = new ForwardMessage();
                input.readMessage(v);
                this.messages = this.messages == null ? new ForwardMessage[1] : java.util.Arrays.copyOf(this.messages, this.messages.length + 1);
                this.messages[this.messages.length - 1] = v;
            } else if (tag == 112) {
                // Tags 112 and 120 are varint fields 14 and 15; with field numbers up to 15, every
                // tag in this message fits in one byte.
                this.readSeq = input.readInt64();
            } else if (tag == 120) {
                this.maxSeq = input.readInt64();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    /**
     * Parses a complete byte array into a new instance; malformed input throws
     * InvalidProtocolBufferNanoException instead of returning a partial object.
     */
    public static SessionPush parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SessionPush(), data);
    }
}

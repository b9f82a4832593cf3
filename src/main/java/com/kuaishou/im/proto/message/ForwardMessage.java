/*
 * A full IM message record with 19 optional fields. They cover server and client sequence ids, a
 * timestamp and content type, sender and receiver identities, a string target, text, opaque
 * content and extra bytes, a reminder list, three flags, and further ints and strings. writeTo
 * emits the set fields in field-number order, computeSerializedSize sums the same fields under the
 * same tests, and mergeFrom decodes tags in any order. Embedded messages merge into existing
 * instances across repeated occurrences, while scalars keep the last value read. The recall and
 * quote content messages embed this class.
 */
package com.kuaishou.im.proto.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.im.proto.basic.ReadTarget;
import com.kuaishou.proto.im.message.RemindList;

import java.io.IOException;

/**
 * An IM message on the wire, sent by the client and pushed or pulled back from the server.
 */
public final class ForwardMessage extends MessageNano {
    /**
     * seqId, clientSeqId and timestamp are int64 varints; each is left out when zero, and a
     * negative value costs 10 bytes.
     */
    public long seqId = 0L;
    public long clientSeqId = 0L;
    public long timestamp = 0L;
    public int contentType = 0;
    /**
     * Null means absent; parsing allocates a ReadTarget only when field 5 or 6 appears in the
     * input.
     */
    public ReadTarget fromUser = null;
    public ReadTarget toUser = null;
    public String strTarget = "";
    public String text = "";
    /**
     * Opaque payload bytes that this class never inspects. An empty array is treated like null and
     * skipped.
     */
    public byte[] content = WireFormatNano.EMPTY_BYTES;
    public byte[] extra = WireFormatNano.EMPTY_BYTES;
    public RemindList reminder = null;
    /**
     * Booleans are written only when true, so false and absent both parse back as false.
     */
    public boolean receiptRequired = false;
    public boolean notCreateSession = false;
    public boolean notImpactUnread = false;
    public String unknownTips = "";
    public int accountType = 0;
    public int priority = 0;
    public int categoryId = 0;
    public String summary = "";

    public ForwardMessage() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.seqId != 0) {
            output.writeInt64(1, this.seqId);
        }
        if (this.clientSeqId != 0) {
            output.writeInt64(2, this.clientSeqId);
        }
        if (this.timestamp != 0) {
            output.writeInt64(3, this.timestamp);
        }
        if (this.contentType != 0) {
            output.writeInt32(4, this.contentType);
        }
        // writeMessage prefixes the nested message with its length, taken from the child's own
        // size computation. If the child's write and size methods disagree, the bytes that follow
        // are misframed.
        if (this.fromUser != null) {
            output.writeMessage(5, this.fromUser);
        }
        if (this.toUser != null) {
            output.writeMessage(6, this.toUser);
        }
        if (this.strTarget != null && !this.strTarget.equals("")) {
            output.writeString(7, this.strTarget);
        }
        if (this.text != null && !this.text.equals("")) {
            output.writeString(8, this.text);
        }
        if (this.content != null && this.content.length > 0) {
            output.writeBytes(9, this.content);
        }
        if (this.extra != null && this.extra.length > 0) {
            output.writeBytes(10, this.extra);
        }
        if (this.reminder != null) {
            output.writeMessage(11, this.reminder);
        }
        if (this.receiptRequired) {
            output.writeBool(12, this.receiptRequired);
        }
        if (this.notCreateSession) {
            output.writeBool(13, this.notCreateSession);
        }
        if (this.notImpactUnread) {
            output.writeBool(14, this.notImpactUnread);
        }
        if (this.unknownTips != null && !this.unknownTips.equals("")) {
            output.writeString(15, this.unknownTips);
        }
        // Fields 16 to 19 need a two-byte tag because their tag values reach 128 or more. For
        // example, field 16 as a varint has tag 128, encoded as 0x80 0x01.
        if (this.accountType != 0) {
            output.writeInt32(16, this.accountType);
        }
        if (this.priority != 0) {
            output.writeInt32(17, this.priority);
        }
        if (this.categoryId != 0) {
            output.writeInt32(18, this.categoryId);
        }
        if (this.summary != null && !this.summary.equals("")) {
            output.writeString(19, this.summary);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Each test here mirrors the matching test in writeTo. Adding a field means changing this
        // method, writeTo and mergeFrom together.
        if (this.seqId != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, this.seqId);
        }
        if (this.clientSeqId != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.clientSeqId);
        }
        if (this.timestamp != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, this.timestamp);
        }
        if (this.contentType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.contentType);
        }
        if (this.fromUser != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, this.fromUser);
        }
        if (this.toUser != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(6, this.toUser);
        }
        if (this.strTarget != null && !this.strTarget.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.strTarget);
        }
        if (this.text != null && !this.text.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(8, this.text);
        }
        if (this.content != null && this.content.length > 0) {
            size += CodedOutputByteBufferNano.computeBytesSize(9, this.content);
        }
        if (this.extra != null && this.extra.length > 0) {
            size += CodedOutputByteBufferNano.computeBytesSize(10, this.extra);
        }
        if (this.reminder != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(11, this.reminder);
        }
        if (this.receiptRequired) {
            size += CodedOutputByteBufferNano.computeBoolSize(12, this.receiptRequired);
        }
        if (this.notCreateSession) {
            size += CodedOutputByteBufferNano.computeBoolSize(13, this.notCreateSession);
        }
        if (this.notImpactUnread) {
            size += CodedOutputByteBufferNano.computeBoolSize(14, this.notImpactUnread);
        }
        if (this.unknownTips != null && !this.unknownTips.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(15, this.unknownTips);
        }
        if (this.accountType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(16, this.accountType);
        }
        if (this.priority != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(17, this.priority);
        }
        if (this.categoryId != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(18, this.categoryId);
        }
        if (this.summary != null && !this.summary.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(19, this.summary);
        }
        return size;
    }

    @Override
    public ForwardMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag 0 marks the end of the input; the message is returned with whatever fields were
            // read.
            if (tag == 0) {
                return this;
            } else if (tag == 8) {
                this.seqId = input.readInt64();
            } else if (tag == 16) {
                this.clientSeqId = input.readInt64();
            } else if (tag == 24) {
                this.timestamp = input.readInt64();
            } else if (tag == 32) {
                this.contentType = input.readInt32();
            } else if (tag == 42) {
                if (this.fromUser == null) {
                    this.fromUser = new ReadTarget();
                }
                input.readMessage(this.fromUser);
            } else if (tag == 50) {
                if (this.toUser == null) {
                    this.toUser = new ReadTarget();
                }
                input.readMessage(this.toUser);
            } else if (tag == 58) {
                this.strTarget = input.readString();
            } else if (tag == 66) {
                this.text = input.readString();
            } else if (tag == 74) {
                // Replaces any earlier content rather than concatenating; the same holds for extra
                // under tag 82.
                this.content = input.readBytes();
            } else if (tag == 82) {
                this.extra = input.readBytes();
            } else if (tag == 90) {
                if (this.reminder == null) {
                    this.reminder = new RemindList();
                }
                input.readMessage(this.reminder);
            } else if (tag == 96) {
                this.receiptRequired = input.readBool();
            } else if (tag == 104) {
                this.notCreateSession = input.readBool();
            } else if (tag == 112) {
                this.notImpactUnread = input.readBool();
            } else if (tag == 122) {
                this.unknownTips = input.readString();
            } else if (tag == 128) {
                this.accountType = input.readInt32();
            } else if (tag == 136) {
                this.priority = input.readInt32();
            } else if (tag == 144) {
                this.categoryId = input.readInt32();
            } else if (tag == 154) {
                this.summary = input.readString();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    /**
     * Malformed or truncated input raises InvalidProtocolBufferNanoException instead of returning
     * a partial message.
     */
    public static ForwardMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ForwardMessage(), data);
    }
}

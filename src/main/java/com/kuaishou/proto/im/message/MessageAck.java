/*
 * Describes one entry with three int64 fields (clientSeq, seqId, sentTime) and three int32 fields
 * (accountType, priority, categoryId), numbered 1 to 6. Each is written as a varint only when
 * non-zero, and mergeFrom reads them back by tag in any order. BatchSendResponse carries a list of
 * these, so every instance's computed size feeds one of that list's length prefixes.
 */
package com.kuaishou.proto.im.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * One message of a forward batch as the server stored it.
 */
public final class MessageAck extends MessageNano {
    public long clientSeq = 0L;
    public long seqId = 0L;
    public long sentTime = 0L;
    public int accountType = 0;
    public int priority = 0;
    public int categoryId = 0;

    public MessageAck() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Zero is the default for every field, so an all-zero ack serializes to no bytes at all.
        if (this.clientSeq != 0) {
            output.writeInt64(1, this.clientSeq);
        }
        if (this.seqId != 0) {
            output.writeInt64(2, this.seqId);
        }
        if (this.sentTime != 0) {
            output.writeInt64(3, this.sentTime);
        }
        if (this.accountType != 0) {
            output.writeInt32(4, this.accountType);
        }
        if (this.priority != 0) {
            output.writeInt32(5, this.priority);
        }
        if (this.categoryId != 0) {
            output.writeInt32(6, this.categoryId);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.clientSeq != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, this.clientSeq);
        }
        if (this.seqId != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.seqId);
        }
        // Example: sentTime 1000 costs 3 bytes, tag 24 plus a two-byte varint. Values up to 127
        // take one varint byte and values up to 16383 take two.
        if (this.sentTime != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, this.sentTime);
        }
        // A negative int32 is sign-extended to a 10-byte varint, so a negative accountType,
        // priority or categoryId costs 11 bytes.
        if (this.accountType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.accountType);
        }
        if (this.priority != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, this.priority);
        }
        if (this.categoryId != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(6, this.categoryId);
        }
        return size;
    }

    @Override
    public MessageAck mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // All tags use wire type 0 and equal the field number times 8: 8, 16 and 24 for the
            // int64 fields, and 32, 40 and 48 for the int32 fields.
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 8) {
                this.clientSeq = input.readInt64();
            } else if (tag == 16) {
                this.seqId = input.readInt64();
            } else if (tag == 24) {
                this.sentTime = input.readInt64();
            } else if (tag == 32) {
                this.accountType = input.readInt32();
            } else if (tag == 40) {
                this.priority = input.readInt32();
            } else if (tag == 48) {
                this.categoryId = input.readInt32();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                // Unknown tags are skipped and not kept; only an end-group tag stops the loop
                // early.
                return this;
            }
        }
    }

    public static MessageAck parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new MessageAck(), data);
    }
}

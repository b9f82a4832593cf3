/*
 * Encodes three 64-bit values, time, seq and updateTime, and three ints, kind, status and flags,
 * as protobuf fields 1 to 6. Each is written only when non-zero, and computeSerializedSize applies
 * the identical tests so the computed length matches the bytes writeTo produces. mergeFrom reads
 * the fields in any order, keeps the last value of a repeated field and leaves absent ones as they
 * are, so parsing into a new instance yields zero for anything the sender left out.
 */
package com.kuaishou.im.proto.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Answer to a send: the client seq, the seq given by the server and the stored send time.
 */
public final class SendResponse extends MessageNano {
    public long time = 0L;
    public long seq = 0L;
    public long updateTime = 0L;
    public int kind = 0;
    /**
     * A kind, status or flags of 0 is never sent, so on decoding it cannot be told apart from an
     * absent field.
     */
    public int status = 0;
    public int flags = 0;

    public SendResponse() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Example: time = 1 costs two bytes, tag 8 and varint 1; larger values grow by one byte
        // per seven bits of magnitude.
        if (this.time != 0) {
            output.writeInt64(1, this.time);
        }
        if (this.seq != 0) {
            output.writeInt64(2, this.seq);
        }
        if (this.updateTime != 0) {
            output.writeInt64(3, this.updateTime);
        }
        if (this.kind != 0) {
            output.writeInt32(4, this.kind);
        }
        // A negative status or flags value is sign-extended and takes ten varint bytes; example:
        // status = -1 costs 11 bytes in total, as computeInt32Size(5, -1) reports.
        if (this.status != 0) {
            output.writeInt32(5, this.status);
        }
        if (this.flags != 0) {
            output.writeInt32(6, this.flags);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.time != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, this.time);
        }
        if (this.seq != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.seq);
        }
        if (this.updateTime != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, this.updateTime);
        }
        if (this.kind != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.kind);
        }
        if (this.status != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, this.status);
        }
        if (this.flags != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(6, this.flags);
        }
        return size;
    }

    @Override
    public SendResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Exits only on tag 0 (end of input) or an end-group tag from parseUnknownField; fields
        // not listed here are skipped without error.
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 8) {
                this.time = input.readInt64();
            } else if (tag == 16) {
                this.seq = input.readInt64();
            } else if (tag == 24) {
                this.updateTime = input.readInt64();
            } else if (tag == 32) {
                this.kind = input.readInt32();
            } else if (tag == 40) {
                this.status = input.readInt32();
            } else if (tag == 48) {
                this.flags = input.readInt32();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static SendResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SendResponse(), data);
    }
}

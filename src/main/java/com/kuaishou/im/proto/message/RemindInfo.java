/*
 * Encodes six fields, type, targetId, startIndex, length, targetName and msgId, as protobuf fields
 * 1 to 6. writeTo skips any field at its default (zero or empty string), computeSerializedSize
 * adds the same fields under the same tests, and mergeFrom reads them back, leaving a field
 * untouched when absent from the input. Since defaults are never written, an instance with every
 * field at default serializes to zero bytes.
 */
package com.kuaishou.im.proto.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * One @-mention inside a message text.
 */
public final class RemindInfo extends MessageNano {
    public int type = 0;
    public long targetId = 0L;
    /**
     * startIndex and length are plain ints with no range check here; negative values are encoded
     * like any other int32, in ten varint bytes.
     */
    public int startIndex = 0;
    public int length = 0;
    public String targetName = "";
    public long msgId = 0L;

    public RemindInfo() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.type != 0) {
            output.writeInt32(1, this.type);
        }
        if (this.targetId != 0) {
            output.writeInt64(2, this.targetId);
        }
        // A startIndex of 0 is not written, so after a round trip it is indistinguishable from an
        // absent one; both decode to 0.
        if (this.startIndex != 0) {
            output.writeInt32(3, this.startIndex);
        }
        if (this.length != 0) {
            output.writeInt32(4, this.length);
        }
        // Written as UTF-8 with a varint byte-length prefix; example: "abc" under field 5 costs
        // one tag byte, one length byte and three data bytes, five in all.
        if (this.targetName != null && !this.targetName.equals("")) {
            output.writeString(5, this.targetName);
        }
        if (this.msgId != 0) {
            output.writeInt64(6, this.msgId);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.type != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
        }
        if (this.targetId != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.targetId);
        }
        if (this.startIndex != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.startIndex);
        }
        if (this.length != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.length);
        }
        if (this.targetName != null && !this.targetName.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.targetName);
        }
        if (this.msgId != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(6, this.msgId);
        }
        return size;
    }

    @Override
    public RemindInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 8) {
                this.type = input.readInt32();
            } else if (tag == 16) {
                this.targetId = input.readInt64();
            } else if (tag == 24) {
                this.startIndex = input.readInt32();
            } else if (tag == 32) {
                this.length = input.readInt32();
            } else if (tag == 42) {
                this.targetName = input.readString();
            } else if (tag == 48) {
                this.msgId = input.readInt64();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static RemindInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new RemindInfo(), data);
    }
}

/*
 * Holds a target id string and an int target type, and converts them to and from protobuf nano
 * wire bytes. writeTo and computeSerializedSize must skip exactly the same default values, because
 * a parent that nests this message uses the computed size as its length prefix. mergeFrom reads
 * tags until the input runs out, and parseFrom runs it over a fresh instance.
 */
package com.kuaishou.im.proto.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A conversation key: target id and target type.
 */
public final class Timestamp extends MessageNano {
    public String targetId = "";
    public int targetType = 0;

    public Timestamp() {
        // -1 marks the size as not yet computed, so the first getCachedSize call works it out from
        // computeSerializedSize.
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.targetId != null && !this.targetId.equals("")) {
            output.writeString(1, this.targetId);
        }
        if (this.targetType != 0) {
            output.writeInt32(2, this.targetType);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.targetId != null && !this.targetId.equals("")) {
            // Example: targetId "ab" adds 4 bytes: tag 10, length 2, then the two UTF-8 bytes.
            size += CodedOutputByteBufferNano.computeStringSize(1, this.targetId);
        }
        if (this.targetType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.targetType);
        }
        return size;
    }

    @Override
    public Timestamp mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag 0 means the input is used up. Each tag is the field number shifted left three
            // bits plus the wire type, so 10 is field 1 length-delimited and 16 is field 2 as a
            // varint.
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                this.targetId = input.readString();
            } else if (tag == 16) {
                this.targetType = input.readInt32();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static Timestamp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new Timestamp(), data);
    }
}

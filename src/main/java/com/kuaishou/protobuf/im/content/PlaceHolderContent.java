/*
 * Encodes and decodes a protobuf-nano message holding two int64 fields, minSeq as field 1 and
 * maxSeq as field 2. Each is written only when nonzero, and computeSerializedSize applies the same
 * tests, so its result matches writeTo. mergeFrom overwrites each field whenever its tag appears,
 * so the last occurrence wins.
 */
package com.kuaishou.protobuf.im.content;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Content of a type-100 message: a seq range with no visible messages.
 */
public final class PlaceHolderContent extends MessageNano {
    public long minSeq = 0L;
    public long maxSeq = 0L;

    public PlaceHolderContent() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // A negative value is written as a sign-extended varint and so takes ten bytes; zero takes
        // none, since it is omitted.
        if (this.minSeq != 0) {
            output.writeInt64(1, this.minSeq);
        }
        if (this.maxSeq != 0) {
            output.writeInt64(2, this.maxSeq);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.minSeq != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, this.minSeq);
        }
        if (this.maxSeq != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.maxSeq);
        }
        return size;
    }

    @Override
    public PlaceHolderContent mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 8) {
                this.minSeq = input.readInt64();
            } else if (tag == 16) {
                this.maxSeq = input.readInt64();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static PlaceHolderContent parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PlaceHolderContent(), data);
    }
}

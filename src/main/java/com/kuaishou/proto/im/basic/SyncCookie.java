/*
 * Stores one int64 syncOffset as field 1 of a protobuf nano message, written as a varint only when
 * non-zero. parseFrom builds a fresh instance and feeds the whole byte array through mergeFrom,
 * which stops at the end of input.
 */
package com.kuaishou.proto.im.basic;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Incremental sync position kept by the client and echoed by the server.
 */
public final class SyncCookie extends MessageNano {
    public long syncOffset = 0L;

    public SyncCookie() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.syncOffset != 0) {
            // An offset of 0 produces an empty message of 0 bytes, which parses back to 0.
            output.writeInt64(1, this.syncOffset);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.syncOffset != 0) {
            // Varint size grows with the value: an offset of 1 fits in one byte, so the field
            // costs 2 bytes. A negative offset takes the full 10-byte varint plus the tag.
            size += CodedOutputByteBufferNano.computeInt64Size(1, this.syncOffset);
        }
        return size;
    }

    @Override
    public SyncCookie mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 8) {
                // Tag 8 is field 1 as a varint, and a later field 1 overwrites an earlier one.
                this.syncOffset = input.readInt64();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static SyncCookie parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SyncCookie(), data);
    }
}

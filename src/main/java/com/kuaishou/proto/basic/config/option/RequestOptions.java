/*
 * Carries a single int32 timeout as field 1 of a protobuf nano message, written only when
 * non-zero. PassThroughMessage nests it as its field 3. writeTo and computeSerializedSize follow
 * the same skip-default rule, so the nested length prefix matches the bytes actually written.
 */
package com.kuaishou.proto.basic.config.option;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Options of a pass-through request.
 */
public final class RequestOptions extends MessageNano {
    public int timeout = 0;

    public RequestOptions() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.timeout != 0) {
            // A timeout of 0 is dropped on the wire and reads back as 0, the field default.
            output.writeInt32(1, this.timeout);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.timeout != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.timeout);
        }
        return size;
    }

    @Override
    public RequestOptions mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 8) {
                this.timeout = input.readInt32();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                // Unknown fields are skipped rather than stored, so re-serializing a parsed
                // instance drops them.
                return this;
            }
        }
    }

    public static RequestOptions parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new RequestOptions(), data);
    }
}

/*
 * Encodes and decodes a protobuf-nano message carrying one bytes field, number 1. Serializing and
 * sizing skip the field under the same condition, and mergeFrom replaces the array each time the
 * field is read, so the last occurrence wins.
 */
package com.kuaishou.protobuf.im.basic.channel.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The data of a channel event.
 */
public final class ChannelEventData extends MessageNano {
    /**
     * Starts as the library's shared empty array rather than null, so a fresh instance reads as
     * empty.
     */
    public byte[] data = WireFormatNano.EMPTY_BYTES;

    public ChannelEventData() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // A null or zero-length array is omitted, so after a round trip both come back as the
        // empty default array, not null.
        if (this.data != null && this.data.length > 0) {
            output.writeBytes(1, this.data);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.data != null && this.data.length > 0) {
            size += CodedOutputByteBufferNano.computeBytesSize(1, this.data);
        }
        return size;
    }

    @Override
    public ChannelEventData mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                this.data = input.readBytes();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static ChannelEventData parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ChannelEventData(), data);
    }
}

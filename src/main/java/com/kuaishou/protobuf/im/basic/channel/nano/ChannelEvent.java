/*
 * Encodes and decodes a protobuf-nano message with a single string field, number 1. writeTo and
 * computeSerializedSize share the same skip rule so the computed size matches the bytes written,
 * and mergeFrom overwrites the field each time it appears.
 */
package com.kuaishou.protobuf.im.basic.channel.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A channel event pushed to the client.
 */
public final class ChannelEvent extends MessageNano {
    public String channelId = "";

    public ChannelEvent() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Null and the empty string are both left out, so either one reads back as "" after a
        // round trip.
        if (this.channelId != null && !this.channelId.equals("")) {
            output.writeString(1, this.channelId);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.channelId != null && !this.channelId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.channelId);
        }
        return size;
    }

    @Override
    public ChannelEvent mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                this.channelId = input.readString();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static ChannelEvent parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ChannelEvent(), data);
    }
}

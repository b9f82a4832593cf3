/*
 * Encodes and decodes a protobuf-nano message with one repeated string field, number 1. Each
 * element is written as its own tag-10 entry, and mergeFrom appends every such entry in wire order
 * through a private copy-and-grow helper, keeping elements already present. The sizing loop
 * mirrors writeTo's null handling, so the computed length matches the bytes written.
 */
package com.kuaishou.protobuf.im.basic.channel.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The channels the user has left.
 */
public final class ChannelHeartbeatResponse extends MessageNano {
    public String[] quitChannelIds = WireFormatNano.EMPTY_STRING_ARRAY;

    public ChannelHeartbeatResponse() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // A null array and null elements are both skipped instead of throwing; a null element
        // therefore vanishes on a round trip.
        for (String v : this.quitChannelIds != null ? this.quitChannelIds : WireFormatNano.EMPTY_STRING_ARRAY) {
            if (v != null) {
                output.writeString(1, v);
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        for (String v : this.quitChannelIds != null ? this.quitChannelIds : WireFormatNano.EMPTY_STRING_ARRAY) {
            if (v != null) {
                size += CodedOutputByteBufferNano.computeStringSize(1, v);
            }
        }
        return size;
    }

    @Override
    public ChannelHeartbeatResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                // Each entry produces a new array one longer than the last; the field is
                // reassigned because append returns a new array rather than changing the old one.
                this.quitChannelIds = append(this.quitChannelIds, input.readString());
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static ChannelHeartbeatResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ChannelHeartbeatResponse(), data);
    }

    private static String[] append(String[] array, String value) {
        int n = array == null ? 0 : array.length;
        String[] result = n == 0 ? new String[1] : java.util.Arrays.copyOf(array, n + 1);
        result[n] = value;
        return result;
    }
}

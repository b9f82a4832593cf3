/*
 * Pairs an int32 attempt counter with raw data bytes as fields 1 and 2 of a protobuf nano message.
 * An attempt of zero and empty or null data are left off the wire; they read back as 0 and the
 * empty array. writeTo and computeSerializedSize apply matching tests, so a parent's length prefix
 * for this message stays correct.
 */
package com.kuaishou.proto.basic.passthrough.payload;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The app data of a pass-through message, with the delivery attempt.
 */
public final class PassThroughPayload extends MessageNano {
    public int attempt = 0;
    public byte[] data = WireFormatNano.EMPTY_BYTES;

    public PassThroughPayload() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.attempt != 0) {
            output.writeInt32(1, this.attempt);
        }
        // Example: attempt 1 with 3 data bytes serializes to 7 bytes: 8, 1, then 18, 3 and the
        // three data bytes.
        if (this.data != null && this.data.length > 0) {
            output.writeBytes(2, this.data);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.attempt != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.attempt);
        }
        if (this.data != null && this.data.length > 0) {
            size += CodedOutputByteBufferNano.computeBytesSize(2, this.data);
        }
        return size;
    }

    @Override
    public PassThroughPayload mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 8) {
                this.attempt = input.readInt32();
            } else if (tag == 18) {
                // A second field 2 replaces the data read before it rather than adding to it.
                this.data = input.readBytes();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static PassThroughPayload parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PassThroughPayload(), data);
    }
}

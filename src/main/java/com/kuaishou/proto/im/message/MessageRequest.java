/*
 * Carries one command string as field 1 of a protobuf nano message. PassThroughMessage nests it as
 * its field 1, so the size computed here must match what writeTo emits.
 */
package com.kuaishou.proto.im.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Request part of a pass-through packet.
 */
public final class MessageRequest extends MessageNano {
    public String command = "";

    public MessageRequest() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Null and empty commands are both left out, and after a round trip either becomes the
        // empty string.
        if (this.command != null && !this.command.equals("")) {
            output.writeString(1, this.command);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.command != null && !this.command.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.command);
        }
        return size;
    }

    @Override
    public MessageRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                // readString decodes UTF-8, and when field 1 repeats the last value wins.
                this.command = input.readString();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static MessageRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new MessageRequest(), data);
    }
}

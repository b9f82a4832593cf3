/*
 * Holds a list of ForwardMessage entries and converts it to and from the protobuf wire format as
 * repeated field 1. writeTo and computeSerializedSize walk the same array and skip the same null
 * slots, so the reported size always equals the bytes written. mergeFrom appends each decoded
 * entry to whatever the array already holds.
 */
package com.kuaishou.im.proto.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Forwards several messages to one conversation.
 */
public final class ForwardRequest extends MessageNano {
    /**
     * Treated as empty when null: writeTo and computeSerializedSize substitute an empty array, and
     * mergeFrom starts a fresh one-slot array.
     */
    public ForwardMessage[] messages = new ForwardMessage[0];

    public ForwardRequest() {
        // -1 marks the size as not yet computed, so the library calls computeSerializedSize the
        // first time the size is needed.
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Each non-null element becomes its own length-prefixed record under field 1; a null slot
        // is dropped, so decoding the output yields fewer elements than the array had.
        for (ForwardMessage v : this.messages != null ? this.messages : new ForwardMessage[0]) {
            if (v != null) {
                output.writeMessage(1, v);
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        for (ForwardMessage v : this.messages != null ? this.messages : new ForwardMessage[0]) {
            if (v != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, v);
            }
        }
        return size;
    }

    @Override
    public ForwardRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                ForwardMessage v = new ForwardMessage();
                input.readMessage(v);
                // Grows the array by exactly one per record and copies it each time, so parsing
                // into an already filled object appends rather than replaces.
                this.messages = this.messages == null ? new ForwardMessage[1] : java.util.Arrays.copyOf(this.messages, this.messages.length + 1);
                this.messages[this.messages.length - 1] = v;
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static ForwardRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ForwardRequest(), data);
    }
}

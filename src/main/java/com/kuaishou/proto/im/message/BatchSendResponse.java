/*
 * Holds a repeated list of MessageAck entries as field 1, each written as its own length-delimited
 * record in array order. writeTo and computeSerializedSize treat a null array as empty and skip
 * null elements. mergeFrom appends every parsed entry to the end of the array, so acks keep their
 * wire order.
 */
package com.kuaishou.proto.im.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Answer to a forward batch: one ack per message.
 */
public final class BatchSendResponse extends MessageNano {
    /**
     * Starts as an empty array rather than null, and parsing extends it one slot at a time.
     */
    public MessageAck[] acks = new MessageAck[0];

    public BatchSendResponse() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Null elements are dropped, so a parsed copy can be shorter than the array that was
        // written.
        for (MessageAck v : this.acks != null ? this.acks : new MessageAck[0]) {
            if (v != null) {
                output.writeMessage(1, v);
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        for (MessageAck v : this.acks != null ? this.acks : new MessageAck[0]) {
            if (v != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, v);
            }
        }
        return size;
    }

    @Override
    public BatchSendResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                // Each record gets a fresh MessageAck, so repeated entries are never merged
                // together.
                MessageAck v = new MessageAck();
                input.readMessage(v);
                // Each entry grows the array by exactly one slot. Example: with 2 acks held,
                // copyOf gives length 3 and the new ack goes to index 2.
                this.acks = this.acks == null ? new MessageAck[1] : java.util.Arrays.copyOf(this.acks, this.acks.length + 1);
                this.acks[this.acks.length - 1] = v;
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static BatchSendResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new BatchSendResponse(), data);
    }
}

/*
 * Wraps one ForwardMessage as field 1 of a protobuf nano message. A null message writes nothing
 * and adds nothing to the size. On reading, the nested message is created the first time field 1
 * is seen, and later occurrences merge into it. The nested size comes from ForwardMessage's own
 * serialized size, so its writeTo and size must agree for this wrapper to encode correctly.
 */
package com.kuaishou.proto.im.content;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.im.proto.message.ForwardMessage;

import java.io.IOException;

/**
 * Content of a message that replaces an earlier one.
 */
public final class ReplaceMessage extends MessageNano {
    public ForwardMessage message = null;

    public ReplaceMessage() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.message != null) {
            output.writeMessage(1, this.message);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.message != null) {
            // computeMessageSize counts the tag, the length varint and the nested message's bytes.
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.message);
        }
        return size;
    }

    @Override
    public ReplaceMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                // Because an existing instance is reused, calling mergeFrom on an already
                // populated ReplaceMessage merges fields into it instead of replacing the whole
                // message.
                if (this.message == null) {
                    this.message = new ForwardMessage();
                }
                input.readMessage(this.message);
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static ReplaceMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ReplaceMessage(), data);
    }
}

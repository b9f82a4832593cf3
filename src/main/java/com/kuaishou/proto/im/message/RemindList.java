/*
 * Holds a text string (field 1) and a list of RemindInfo messages (field 2, one wire entry per
 * item), and converts them to and from the protobuf wire format. writeTo and computeSerializedSize
 * share the same skip rules, and mergeFrom appends each item it decodes.
 */
package com.kuaishou.proto.im.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.im.proto.message.RemindInfo;

import java.io.IOException;

/**
 * The @-mentions of a message.
 */
public final class RemindList extends MessageNano {
    public String text = "";
    public RemindInfo[] remindInfos = new RemindInfo[0];

    public RemindList() {
        // -1 marks the serialized size as not yet computed.
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.text != null && !this.text.equals("")) {
            output.writeString(1, this.text);
        }
        // A null array counts as empty and null items are skipped, so [a, null, b] writes two
        // entries.
        for (RemindInfo v : this.remindInfos != null ? this.remindInfos : new RemindInfo[0]) {
            if (v != null) {
                output.writeMessage(2, v);
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.text != null && !this.text.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.text);
        }
        for (RemindInfo v : this.remindInfos != null ? this.remindInfos : new RemindInfo[0]) {
            if (v != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, v);
            }
        }
        return size;
    }

    @Override
    public RemindList mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // A tag is field << 3 | wire type: 10 is field 1 and 18 is field 2, both
            // length-delimited, and 0 means the input has ended.
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                this.text = input.readString();
            } else if (tag == 18) {
                RemindInfo v = new RemindInfo();
                input.readMessage(v);
                // Grows the array by one slot per item, in wire order and after any items already
                // held, so merging into a filled instance appends to it.
                this.remindInfos = this.remindInfos == null ? new RemindInfo[1] : java.util.Arrays.copyOf(this.remindInfos, this.remindInfos.length + 1);
                this.remindInfos[this.remindInfos.length - 1] = v;
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static RemindList parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new RemindList(), data);
    }
}

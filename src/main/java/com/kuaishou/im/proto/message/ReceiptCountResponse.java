/*
 * Holds a list of Metadata records as repeated protobuf field 1 and converts it to and from the
 * wire. writeTo and computeSerializedSize walk the same array and skip the same null slots,
 * keeping the reported size equal to the bytes written. mergeFrom decodes each record into a fresh
 * Metadata and appends it.
 */
package com.kuaishou.im.proto.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Receipt counts, one item per asked seq.
 */
public final class ReceiptCountResponse extends MessageNano {
    public Metadata[] items = new Metadata[0];

    public ReceiptCountResponse() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Each non-null item is its own length-prefixed record; an item with all four values zero
        // still costs two bytes, the tag and a zero length.
        for (Metadata v : this.items != null ? this.items : new Metadata[0]) {
            if (v != null) {
                output.writeMessage(1, v);
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        for (Metadata v : this.items != null ? this.items : new Metadata[0]) {
            if (v != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, v);
            }
        }
        return size;
    }

    @Override
    public ReceiptCountResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                // A fresh Metadata per record keeps decoded items independent; they land in wire
                // order after any items already present.
                Metadata v = new Metadata();
                input.readMessage(v);
                this.items = this.items == null ? new Metadata[1] : java.util.Arrays.copyOf(this.items, this.items.length + 1);
                this.items[this.items.length - 1] = v;
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static ReceiptCountResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ReceiptCountResponse(), data);
    }
}

/*
 * Protocol buffer nano message with int fields 1 and 2 and a string field 3. writeTo and
 * computeSerializedSize skip the same default values (0, and null or empty text), so the computed
 * size always matches the bytes written. mergeFrom reads the fields back and skips unknown ones.
 */
package com.kwai.imsdk.internal.data;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A span of a notice text: start, end and the kind of link it carries.
 */
public final class NoticeSpan extends MessageNano {
    public int key = 0;
    public int value = 0;
    public String kind = "";

    public NoticeSpan() {
        // -1 marks the serialized size as not computed yet, so MessageNano computes it on first
        // request.
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.key != 0) {
            output.writeInt32(1, this.key);
        }
        if (this.value != 0) {
            output.writeInt32(2, this.value);
        }
        // A null kind is handled like the empty default and is not written.
        if (this.kind != null && !this.kind.equals("")) {
            output.writeString(3, this.kind);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.key != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.key);
        }
        if (this.value != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.value);
        }
        if (this.kind != null && !this.kind.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.kind);
        }
        return size;
    }

    @Override
    public NoticeSpan mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Tags combine field number and wire type as number times 8 plus type: 8 is field 1
        // varint, 16 is field 2 varint, and 26 is field 3 length-delimited. A field repeated in
        // the input keeps its last value, and fields absent from the input keep their current
        // values.
        while (true) {
            int tag = input.readTag();
            // A tag of 0 means the input is exhausted.
            if (tag == 0) {
                return this;
            } else if (tag == 8) {
                this.key = input.readInt32();
            } else if (tag == 16) {
                this.value = input.readInt32();
            } else if (tag == 26) {
                this.kind = input.readString();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static NoticeSpan parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new NoticeSpan(), data);
    }
}

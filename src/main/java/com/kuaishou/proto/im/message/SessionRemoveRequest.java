/*
 * Encodes and decodes a request made of a string target id, two int32 values and a boolean, as
 * protobuf fields 1-4. writeTo and computeSerializedSize use matching skip-if-default tests, so
 * the computed size equals the bytes written. mergeFrom reads tags until the input ends.
 */
package com.kuaishou.proto.im.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Removes a conversation from the user's session list.
 */
public final class SessionRemoveRequest extends MessageNano {
    public String targetId = "";
    public int targetType = 0;
    public int subBiz = 0;
    public boolean keepMessages = false;

    public SessionRemoveRequest() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Default values (a null or empty id, zero ints, false) are left off the wire and decode
        // back as "", 0 and false, so a reader cannot tell them from absent fields.
        if (this.targetId != null && !this.targetId.equals("")) {
            output.writeString(1, this.targetId);
        }
        // A negative int32 is sign-extended to a ten-byte varint, so -1 costs 11 bytes with its
        // tag while 1 costs 2.
        if (this.targetType != 0) {
            output.writeInt32(2, this.targetType);
        }
        if (this.subBiz != 0) {
            output.writeInt32(3, this.subBiz);
        }
        if (this.keepMessages) {
            output.writeBool(4, this.keepMessages);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.targetId != null && !this.targetId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.targetId);
        }
        if (this.targetType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.targetType);
        }
        if (this.subBiz != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.subBiz);
        }
        if (this.keepMessages) {
            size += CodedOutputByteBufferNano.computeBoolSize(4, this.keepMessages);
        }
        return size;
    }

    @Override
    public SessionRemoveRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tags 10, 16, 24 and 32 are fields 1-4 (field << 3 | wire type). A repeated field
            // overwrites the earlier value.
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                this.targetId = input.readString();
            } else if (tag == 16) {
                this.targetType = input.readInt32();
            } else if (tag == 24) {
                this.subBiz = input.readInt32();
            } else if (tag == 32) {
                this.keepMessages = input.readBool();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static SessionRemoveRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SessionRemoveRequest(), data);
    }
}

/*
 * Encodes a read-position update of an optional nested ReadTarget, a string target, an int
 * targetType and a 64-bit readSeq, as protobuf fields 1 to 4. Defaults (null, empty string, zero)
 * are left off the wire by writeTo and out of the total by computeSerializedSize, which must agree
 * so an enclosing message gets the right length. mergeFrom decodes a stream into this object,
 * overwriting scalars and merging into an existing readTarget.
 */
package com.kuaishou.im.proto.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.im.proto.basic.ReadTarget;

import java.io.IOException;

/**
 * Marks a conversation read up to readSeq.
 */
public final class ReadMessageRequest extends MessageNano {
    /**
     * Encoded independently of target and targetType, so a request may carry the nested form, the
     * string form, both or neither.
     */
    public ReadTarget readTarget = null;
    public String target = "";
    public int targetType = 0;
    public long readSeq = 0L;

    public ReadMessageRequest() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.readTarget != null) {
            output.writeMessage(1, this.readTarget);
        }
        // Null and "" both omit field 2; a receiver decoding into a reused object then keeps its
        // old target.
        if (this.target != null && !this.target.equals("")) {
            output.writeString(2, this.target);
        }
        if (this.targetType != 0) {
            output.writeInt32(3, this.targetType);
        }
        // Example: readSeq = 1 costs two bytes, tag 32 and varint 1; the value grows by one byte
        // per seven bits of magnitude.
        if (this.readSeq != 0) {
            output.writeInt64(4, this.readSeq);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.readTarget != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.readTarget);
        }
        if (this.target != null && !this.target.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.target);
        }
        if (this.targetType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.targetType);
        }
        if (this.readSeq != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(4, this.readSeq);
        }
        return size;
    }

    @Override
    public ReadMessageRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                // Created lazily so an unset field stays null, which writeTo treats as absent; an
                // existing instance is merged into.
                if (this.readTarget == null) {
                    this.readTarget = new ReadTarget();
                }
                input.readMessage(this.readTarget);
            } else if (tag == 18) {
                this.target = input.readString();
            } else if (tag == 24) {
                // Tags 24 and 32 are varint fields 3 and 4 ((3 << 3) and (4 << 3)).
                this.targetType = input.readInt32();
            } else if (tag == 32) {
                this.readSeq = input.readInt64();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static ReadMessageRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ReadMessageRequest(), data);
    }
}

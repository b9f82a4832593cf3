/*
 * Encodes a pull request of an optional nested ReadTarget, a string strTarget, a minSeq and maxSeq
 * pair and a count, as protobuf fields 1 to 5. Each field is written only when it differs from its
 * default (null, empty string or zero), and computeSerializedSize mirrors writeTo test for test so
 * an outer length prefix stays correct. mergeFrom fills the fields from a stream, overwriting
 * scalars and merging into an existing target instead of replacing it.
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
 * Pulls messages of a conversation with seq up to maxSeq, newest first.
 */
public final class PullOldRequest extends MessageNano {
    /**
     * Null means absent: nothing is written for field 1, and mergeFrom creates the object the
     * first time field 1 appears.
     */
    public ReadTarget target = null;
    public String strTarget = "";
    /**
     * No check here relates minSeq to maxSeq; each is written on its own and omitted when zero.
     */
    public long minSeq = 0L;
    public long maxSeq = 0L;
    public int count = 0;

    public PullOldRequest() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.target != null) {
            output.writeMessage(1, this.target);
        }
        // Both null and "" count as unset and omit field 2, so a receiver cannot tell them apart.
        if (this.strTarget != null && !this.strTarget.equals("")) {
            output.writeString(2, this.strTarget);
        }
        if (this.minSeq != 0) {
            output.writeInt64(3, this.minSeq);
        }
        if (this.maxSeq != 0) {
            output.writeInt64(4, this.maxSeq);
        }
        // count is a signed int32: a negative value is sign-extended and costs ten varint bytes
        // plus one tag byte, as computeInt32Size reports.
        if (this.count != 0) {
            output.writeInt32(5, this.count);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.target != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.target);
        }
        if (this.strTarget != null && !this.strTarget.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.strTarget);
        }
        if (this.minSeq != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, this.minSeq);
        }
        if (this.maxSeq != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(4, this.maxSeq);
        }
        if (this.count != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, this.count);
        }
        return size;
    }

    @Override
    public PullOldRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                // Reusing an existing target means a second field-1 record, or parsing into a
                // pre-filled object, merges into the old values instead of discarding them.
                if (this.target == null) {
                    this.target = new ReadTarget();
                }
                input.readMessage(this.target);
            } else if (tag == 18) {
                this.strTarget = input.readString();
            } else if (tag == 24) {
                this.minSeq = input.readInt64();
            } else if (tag == 32) {
                this.maxSeq = input.readInt64();
            } else if (tag == 40) {
                this.count = input.readInt32();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static PullOldRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PullOldRequest(), data);
    }
}

/*
 * Holds the parameters of a pull as fields 1 to 4 of a protobuf nano message: a nested ReadTarget,
 * a target id string, an int32 count and an int64 minSeq. Each field is written only when it
 * differs from its default of null, empty or zero. computeSerializedSize repeats those checks so
 * that nested length prefixes stay right. mergeFrom accepts the fields in any order and merges a
 * repeated field 1 into the existing ReadTarget.
 */
package com.kuaishou.proto.im.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.im.proto.basic.ReadTarget;

import java.io.IOException;

/**
 * Pulls the messages of a conversation with seq at or above minSeq.
 */
public final class PullNewRequest extends MessageNano {
    public ReadTarget user = null;
    public String targetId = "";
    public int count = 0;
    public long minSeq = 0L;

    public PullNewRequest() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.user != null) {
            output.writeMessage(1, this.user);
        }
        if (this.targetId != null && !this.targetId.equals("")) {
            output.writeString(2, this.targetId);
        }
        if (this.count != 0) {
            // A count of 0 is not sent and parses back as 0, so a receiver cannot tell 0 from
            // unset.
            output.writeInt32(3, this.count);
        }
        if (this.minSeq != 0) {
            // A minSeq of 0 is likewise left out; any other value goes out as an int64 varint.
            output.writeInt64(4, this.minSeq);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.user != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.user);
        }
        if (this.targetId != null && !this.targetId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.targetId);
        }
        if (this.count != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.count);
        }
        if (this.minSeq != 0) {
            // Example: minSeq 300 adds 3 bytes, tag 32 plus the two-byte varint for 300.
            size += CodedOutputByteBufferNano.computeInt64Size(4, this.minSeq);
        }
        return size;
    }

    @Override
    public PullNewRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tags 10 and 18 are the length-delimited fields 1 and 2; tags 24 and 32 are the
            // varint fields 3 and 4.
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                // user stays null after parsing unless field 1 appears, so readers must null-check
                // it.
                if (this.user == null) {
                    this.user = new ReadTarget();
                }
                input.readMessage(this.user);
            } else if (tag == 18) {
                this.targetId = input.readString();
            } else if (tag == 24) {
                this.count = input.readInt32();
            } else if (tag == 32) {
                this.minSeq = input.readInt64();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                // An end-group tag stops parsing here, and MessageNano.mergeFrom then rejects the
                // input as invalid.
                return this;
            }
        }
    }

    public static PullNewRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PullNewRequest(), data);
    }
}

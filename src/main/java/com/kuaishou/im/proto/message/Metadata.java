/*
 * Carries four 64-bit values, seqId, endOffset, totalBytes and downloadedBytes, as protobuf varint
 * fields 1 to 4. A zero field is neither written nor counted, and on decoding an absent field
 * keeps its current value, so a new instance reads as all zeros. writeTo and computeSerializedSize
 * must test the same conditions, because an enclosing message uses the computed size as the length
 * prefix for these bytes.
 */
package com.kuaishou.im.proto.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Receipt state of one message: read and unread counts and the update time.
 */
public final class Metadata extends MessageNano {
    public long seqId = 0L;
    public long endOffset = 0L;
    public long totalBytes = 0L;
    public long downloadedBytes = 0L;

    public Metadata() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Example: seqId = 300 writes tag byte 8 then the varint bytes 0xAC 0x02, three bytes in
        // all, matching computeInt64Size(1, 300); any negative value takes ten varint bytes plus
        // the tag.
        if (this.seqId != 0) {
            output.writeInt64(1, this.seqId);
        }
        if (this.endOffset != 0) {
            output.writeInt64(2, this.endOffset);
        }
        if (this.totalBytes != 0) {
            output.writeInt64(3, this.totalBytes);
        }
        if (this.downloadedBytes != 0) {
            output.writeInt64(4, this.downloadedBytes);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.seqId != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, this.seqId);
        }
        if (this.endOffset != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.endOffset);
        }
        if (this.totalBytes != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, this.totalBytes);
        }
        if (this.downloadedBytes != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(4, this.downloadedBytes);
        }
        return size;
    }

    @Override
    public Metadata mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Returns on tag 0 (end of input) or when parseUnknownField reports an end-group tag;
        // other unknown fields are skipped.
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 8) {
                this.seqId = input.readInt64();
            } else if (tag == 16) {
                this.endOffset = input.readInt64();
            } else if (tag == 24) {
                this.totalBytes = input.readInt64();
            } else if (tag == 32) {
                this.downloadedBytes = input.readInt64();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static Metadata parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new Metadata(), data);
    }
}

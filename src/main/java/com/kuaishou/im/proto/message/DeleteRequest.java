/*
 * A request that names a conversation by an int type and a string target, plus a list of message
 * seq numbers. seqs are written unpacked, as one tag-24 varint per value. mergeFrom accepts both
 * that form and the packed form under tag 26, appending in wire order, so order and duplicates are
 * kept.
 */
package com.kuaishou.im.proto.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Deletes messages of a conversation by seq.
 */
public final class DeleteRequest extends MessageNano {
    public int targetType = 0;
    public String target = "";
    /**
     * Parsing never sets this to null; a null set by a caller is treated as empty when writing and
     * sizing.
     */
    public long[] seqs = WireFormatNano.EMPTY_LONG_ARRAY;

    public DeleteRequest() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.targetType != 0) {
            output.writeInt32(1, this.targetType);
        }
        if (this.target != null && !this.target.equals("")) {
            output.writeString(2, this.target);
        }
        // Each value repeats the one-byte tag, so the seqs 1, 2, 3 cost 6 bytes in total.
        for (long v : this.seqs != null ? this.seqs : WireFormatNano.EMPTY_LONG_ARRAY) {
            output.writeInt64(3, v);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.targetType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.targetType);
        }
        if (this.target != null && !this.target.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.target);
        }
        for (long v : this.seqs != null ? this.seqs : WireFormatNano.EMPTY_LONG_ARRAY) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, v);
        }
        return size;
    }

    @Override
    public DeleteRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 8) {
                this.targetType = input.readInt32();
            } else if (tag == 18) {
                this.target = input.readString();
            } else if (tag == 24) {
                this.seqs = append(this.seqs, input.readInt64());
            } else if (tag == 26) {
                int limit = input.pushLimit(input.readRawVarint32());
                while (input.getBytesUntilLimit() > 0) {
                    this.seqs = append(this.seqs, input.readInt64());
                }
                input.popLimit(limit);
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static DeleteRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new DeleteRequest(), data);
    }

    /**
     * Copies into an array one slot longer for every value, so reading n seqs allocates n arrays.
     * A null or empty input starts a fresh one-element array.
     */
    private static long[] append(long[] array, long value) {
        int n = array == null ? 0 : array.length;
        long[] result = n == 0 ? new long[1] : java.util.Arrays.copyOf(array, n + 1);
        result[n] = value;
        return result;
    }
}

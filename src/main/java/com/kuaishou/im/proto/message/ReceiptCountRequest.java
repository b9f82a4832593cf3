/*
 * Encodes an optional nested Timestamp as field 1 and a list of 64-bit seqs as repeated field 2.
 * writeTo emits the seqs unpacked, one tag per value, while mergeFrom accepts both that form and
 * the packed form, appending through the private append helper. computeSerializedSize counts
 * exactly what writeTo emits so the length prefix used by an enclosing message matches.
 */
package com.kuaishou.im.proto.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Asks the receipt counts of messages of one conversation.
 */
public final class ReceiptCountRequest extends MessageNano {
    public Timestamp target = null;
    public long[] seqs = WireFormatNano.EMPTY_LONG_ARRAY;

    public ReceiptCountRequest() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.target != null) {
            output.writeMessage(1, this.target);
        }
        // Unlike scalar fields elsewhere, zero is not skipped here: every element, including 0,
        // gets its own tag 16 record.
        for (long v : this.seqs != null ? this.seqs : WireFormatNano.EMPTY_LONG_ARRAY) {
            output.writeInt64(2, v);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.target != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.target);
        }
        for (long v : this.seqs != null ? this.seqs : WireFormatNano.EMPTY_LONG_ARRAY) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, v);
        }
        return size;
    }

    @Override
    public ReceiptCountRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                if (this.target == null) {
                    this.target = new Timestamp();
                }
                input.readMessage(this.target);
            } else if (tag == 16) {
                this.seqs = append(this.seqs, input.readInt64());
            } else if (tag == 18) {
                // pushLimit caps reading at the packed length and returns the outer limit, which
                // popLimit restores; without it the loop would run into the next field. Example:
                // length 4 holding 1, 2 and 300 (one, one and two bytes) appends three values.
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

    public static ReceiptCountRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ReceiptCountRequest(), data);
    }

    /**
     * Returns a new array one longer with value at the end; null and empty inputs both give a
     * one-element array. Example: [5, 7] plus 9 gives [5, 7, 9]. Each call copies the whole array.
     */
    private static long[] append(long[] array, long value) {
        int n = array == null ? 0 : array.length;
        long[] result = n == 0 ? new long[1] : java.util.Arrays.copyOf(array, n + 1);
        result[n] = value;
        return result;
    }
}

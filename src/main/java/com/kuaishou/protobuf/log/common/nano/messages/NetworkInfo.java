/*
 * Carries a detail string, an int type and an operator string, and encodes them with the nano
 * protobuf runtime as fields 1, 2 and 3. clear() fixes the defaults. writeTo() and
 * computeSerializedSize() skip fields at their defaults using identical tests, so the reported
 * size matches the bytes written. mergeFrom() reads tags until the input is exhausted.
 */
package com.kuaishou.protobuf.log.common.nano.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Network part of the legacy common package.
 */
public final class NetworkInfo extends MessageNano {
    private static volatile NetworkInfo[] _emptyArray;
    public String detail;
    public int type;
    public String operator;

    public static NetworkInfo[] emptyArray() {
        if (NetworkInfo._emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (NetworkInfo._emptyArray == null) {
                    NetworkInfo._emptyArray = new NetworkInfo[0];
                }
            }
        }
        return NetworkInfo._emptyArray;
    }

    public NetworkInfo() {
        this.clear();
    }

    /**
     * cachedSize -1 marks the stored size as stale, so the runtime recomputes it before framing
     * this message.
     */
    public final NetworkInfo clear() {
        this.detail = "";
        this.type = 0;
        this.operator = "";
        this.cachedSize = -1;
        return this;
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        if (this.detail != null && !this.detail.equals("")) {
            output.writeString(1, this.detail);
        }
        // A type of 0 is omitted, so 0 and an unset type cannot be told apart after a round trip.
        if (this.type != 0) {
            output.writeInt32(2, this.type);
        }
        if (this.operator != null && !this.operator.equals("")) {
            output.writeString(3, this.operator);
        }
        super.writeTo(output);
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.detail != null && !this.detail.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.detail);
        }
        // int32 is sign-extended to 64 bits on the wire. Type 5 costs 1 tag byte plus 1 byte, but
        // type -1 costs 1 plus 10 bytes.
        if (this.type != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.type);
        }
        if (this.operator != null && !this.operator.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.operator);
        }
        return size;
    }

    @Override
    public final NetworkInfo mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            // A tag is the field number shifted left by 3 plus the wire type: 10 is field 1
            // length-delimited, 16 is field 2 varint, and 26 is field 3 length-delimited. Tag 0
            // means the input is exhausted.
            switch (tag) {
                case 0: {
                    return this;
                }
                case 10: {
                    this.detail = input.readString();
                    continue;
                }
                case 16: {
                    this.type = input.readInt32();
                    continue;
                }
                case 26: {
                    this.operator = input.readString();
                    continue;
                }
                default: {
                    // Unknown fields are skipped and dropped. False comes back on an end-group
                    // tag, which ends this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                }
            }
        }
    }

    public static NetworkInfo parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new NetworkInfo(), data);
    }

    public static NetworkInfo parseFrom(final CodedInputByteBufferNano input) throws IOException {
        return new NetworkInfo().mergeFrom(input);
    }
}

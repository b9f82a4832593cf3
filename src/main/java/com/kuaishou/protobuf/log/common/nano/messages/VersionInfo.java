/*
 * Holds a lastLogId long and a versionName string, and encodes them as fields 1 and 2 with the
 * nano protobuf runtime. writeTo() and computeSerializedSize() apply the same default-skipping
 * tests, so the size reported for framing matches the bytes written. mergeFrom() reads tags until
 * the input ends.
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
 * Version part of the legacy common package.
 */
public final class VersionInfo extends MessageNano {
    private static volatile VersionInfo[] _emptyArray;
    public long lastLogId;
    public String versionName;

    /**
     * A shared zero-length array, built once under the common nano lock and published through the
     * volatile field.
     */
    public static VersionInfo[] emptyArray() {
        if (VersionInfo._emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (VersionInfo._emptyArray == null) {
                    VersionInfo._emptyArray = new VersionInfo[0];
                }
            }
        }
        return VersionInfo._emptyArray;
    }

    public VersionInfo() {
        this.clear();
    }

    public final VersionInfo clear() {
        this.lastLogId = 0L;
        this.versionName = "";
        this.cachedSize = -1;
        return this;
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        // lastLogId 0 is omitted, so zero cannot be told apart from absent after decoding.
        if (this.lastLogId != 0L) {
            output.writeInt64(1, this.lastLogId);
        }
        if (this.versionName != null && !this.versionName.equals("")) {
            output.writeString(2, this.versionName);
        }
        super.writeTo(output);
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // int64 varint size: lastLogId 1 costs 1 tag byte plus 1 byte, 2 in all, while 2^35 needs
        // 6 payload bytes.
        if (this.lastLogId != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, this.lastLogId);
        }
        if (this.versionName != null && !this.versionName.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.versionName);
        }
        return size;
    }

    @Override
    public final VersionInfo mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            switch (tag) {
                case 0: {
                    return this;
                }
                // Tag 8 is field 1 as a varint and 18 is field 2 length-delimited. Any other tag
                // goes to the default branch and is discarded.
                case 8: {
                    this.lastLogId = input.readInt64();
                    continue;
                }
                case 18: {
                    this.versionName = input.readString();
                    continue;
                }
                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                }
            }
        }
    }

    public static VersionInfo parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new VersionInfo(), data);
    }

    /**
     * Reading stops at the stream's end or its current limit, so a nested use must set the limit
     * first.
     */
    public static VersionInfo parseFrom(final CodedInputByteBufferNano input) throws IOException {
        return new VersionInfo().mergeFrom(input);
    }
}

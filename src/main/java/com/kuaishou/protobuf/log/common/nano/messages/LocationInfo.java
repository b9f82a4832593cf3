/*
 * Declares a message with no fields. writeTo() and computeSerializedSize() add only what the
 * MessageNano base contributes, and mergeFrom() reads and discards every field it meets until the
 * input ends. It can still be nested as a present-but-empty value in an enclosing message.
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
 * Location part of the legacy common package; LogManager always sends it empty.
 */
public final class LocationInfo extends MessageNano {
    private static volatile LocationInfo[] _emptyArray;

    /**
     * Lazily creates one shared zero-length array under the common nano lock. The volatile field
     * and the second check publish only one instance.
     */
    public static LocationInfo[] emptyArray() {
        if (LocationInfo._emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (LocationInfo._emptyArray == null) {
                    LocationInfo._emptyArray = new LocationInfo[0];
                }
            }
        }
        return LocationInfo._emptyArray;
    }

    public LocationInfo() {
        this.clear();
    }

    /**
     * With no fields to reset, only the size cache is cleared, set to -1 so it is recomputed.
     */
    public final LocationInfo clear() {
        this.cachedSize = -1;
        return this;
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        super.writeTo(output);
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        return size;
    }

    /**
     * Every tag falls to the default branch, where parseUnknownField skips the field's bytes. It
     * returns false on an end-group tag, which also stops the loop, so unknown data is never kept
     * and cannot be re-serialized.
     */
    @Override
    public final LocationInfo mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            switch (tag) {
                case 0: {
                    return this;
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

    public static LocationInfo parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new LocationInfo(), data);
    }

    public static LocationInfo parseFrom(final CodedInputByteBufferNano input) throws IOException {
        return new LocationInfo().mergeFrom(input);
    }
}

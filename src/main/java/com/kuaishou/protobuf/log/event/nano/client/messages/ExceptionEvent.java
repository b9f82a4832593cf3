/*
 * Defines a fieldless message that the nano runtime can still write, size and parse. writeTo() and
 * computeSerializedSize() contribute only what MessageNano does, and mergeFrom() skips every
 * incoming field. EventPackage field 7 holds it, where an empty instance still encodes as present.
 */
package com.kuaishou.protobuf.log.event.nano.client.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Legacy exception event (no fields are set by the app yet).
 */
public final class ExceptionEvent extends MessageNano {
    private static volatile ExceptionEvent[] _emptyArray;

    /**
     * Double-checked lazy initialisation of a single shared zero-length array under the lock all
     * nano messages use.
     */
    public static ExceptionEvent[] emptyArray() {
        if (ExceptionEvent._emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (ExceptionEvent._emptyArray == null) {
                    ExceptionEvent._emptyArray = new ExceptionEvent[0];
                }
            }
        }
        return ExceptionEvent._emptyArray;
    }

    public ExceptionEvent() {
        this.clear();
    }

    public final ExceptionEvent clear() {
        this.cachedSize = -1;
        return this;
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        super.writeTo(output);
    }

    @Override
    public final int computeSerializedSize() {
        // There is nothing of its own to add, so when nested in EventPackage its payload length is
        // 0 and the member costs 2 bytes: tag 58 and a zero length.
        int size = super.computeSerializedSize();
        return size;
    }

    @Override
    public final ExceptionEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        // Loops until readTag() returns 0 at the end of input or an end-group tag stops
        // parseUnknownField. Every field in between is skipped and not retained.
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

    public static ExceptionEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ExceptionEvent(), data);
    }

    public static ExceptionEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
        return new ExceptionEvent().mergeFrom(input);
    }
}

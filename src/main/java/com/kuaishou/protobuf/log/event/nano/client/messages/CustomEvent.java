/*
 * Declares a message with no fields of its own. Serializing emits only the base class's
 * contribution, and parsing consumes and discards every field until the input ends. Inside
 * EventPackage, an empty instance still marks that member as present.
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
 * Legacy custom event (no fields are set by the app yet).
 */
public final class CustomEvent extends MessageNano {
    private static volatile CustomEvent[] _emptyArray;

    /**
     * Lazily builds one shared zero-length array. The second check inside the lock stops two
     * threads from creating separate ones.
     */
    public static CustomEvent[] emptyArray() {
        if (CustomEvent._emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (CustomEvent._emptyArray == null) {
                    CustomEvent._emptyArray = new CustomEvent[0];
                }
            }
        }
        return CustomEvent._emptyArray;
    }

    public CustomEvent() {
        this.clear();
    }

    /**
     * Only the size cache needs resetting, set to -1 so it is recomputed.
     */
    public final CustomEvent clear() {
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

    @Override
    public final CustomEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        // Any field found is skipped by parseUnknownField and lost. Bytes written by a richer
        // definition of this message therefore do not survive a parse and re-serialize.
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

    public static CustomEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new CustomEvent(), data);
    }

    public static CustomEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
        return new CustomEvent().mergeFrom(input);
    }
}

/*
 * Holds one pair of strings and converts it to and from protobuf wire bytes: field 1 carries key
 * and field 2 carries value, and each is written only when it is non-null and non-empty.
 * computeSerializedSize and writeTo apply the same skip rules, so the computed length matches the
 * bytes actually written. mergeFrom reads tags until the input ends and overwrites either string
 * whenever its tag appears.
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
 * Legacy key/value event.
 */
public final class KeyValueEvent extends MessageNano {
    /**
     * A single zero-length array is created once under the library's lazy-init lock. The field is
     * volatile so that the double-checked null test sees a fully published array.
     */
    private static volatile KeyValueEvent[] _emptyArray;
    public String key;
    public String value;

    public static KeyValueEvent[] emptyArray() {
        if (KeyValueEvent._emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (KeyValueEvent._emptyArray == null) {
                    KeyValueEvent._emptyArray = new KeyValueEvent[0];
                }
            }
        }
        return KeyValueEvent._emptyArray;
    }

    public KeyValueEvent() {
        this.clear();
    }

    /**
     * Resets both strings to empty rather than null, and sets cachedSize to -1 so the next size
     * query recomputes instead of reusing a stale length.
     */
    public final KeyValueEvent clear() {
        this.key = "";
        this.value = "";
        this.cachedSize = -1;
        return this;
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        if (this.key != null && !this.key.equals("")) {
            output.writeString(1, this.key);
        }
        if (this.value != null && !this.value.equals("")) {
            output.writeString(2, this.value);
        }
        super.writeTo(output);
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.key != null && !this.key.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
        }
        if (this.value != null && !this.value.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
        }
        return size;
    }

    @Override
    public final KeyValueEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            switch (tag) {
                case 0: {
                    return this;
                }
                // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), and 18 is field 2 built the
                // same way. A repeated tag overwrites the earlier value, so the last occurrence
                // wins.
                case 10: {
                    this.key = input.readString();
                    continue;
                }
                case 18: {
                    this.value = input.readString();
                    continue;
                }
                // Unknown fields are skipped and not stored, so they are lost if this object is
                // written back out. A false return means an end-group tag, which ends the message.
                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                }
            }
        }
    }

    public static KeyValueEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new KeyValueEvent(), data);
    }

    public static KeyValueEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
        return new KeyValueEvent().mergeFrom(input);
    }
}

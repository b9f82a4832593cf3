/*
 * Holds two strings, osVersion and model, and converts them to and from the protobuf wire format
 * through the nano runtime. The constructor calls clear() to set the defaults. writeTo() and
 * computeSerializedSize() skip any field still at its default, and mergeFrom() reads tagged fields
 * back until the input ends. computeSerializedSize() must test exactly the same conditions as
 * writeTo(), because the runtime frames this message with the size it reports.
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
 * Device part of the legacy common package.
 */
public final class DeviceInfo extends MessageNano {
    private static volatile DeviceInfo[] _emptyArray;
    public String osVersion;
    public String model;

    /**
     * Returns one shared zero-length array, created lazily under the lock that every nano message
     * shares. The volatile field and the second null check ensure only one instance is ever
     * published.
     */
    public static DeviceInfo[] emptyArray() {
        if (DeviceInfo._emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (DeviceInfo._emptyArray == null) {
                    DeviceInfo._emptyArray = new DeviceInfo[0];
                }
            }
        }
        return DeviceInfo._emptyArray;
    }

    public DeviceInfo() {
        this.clear();
    }

    /**
     * Resets both strings to the empty string rather than null, which is also what an absent field
     * decodes to. cachedSize -1 tells the runtime to recompute the size on next use.
     */
    public final DeviceInfo clear() {
        this.osVersion = "";
        this.model = "";
        this.cachedSize = -1;
        return this;
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        // A null or empty value is not written at all, so both read back as the empty string.
        if (this.osVersion != null && !this.osVersion.equals("")) {
            output.writeString(1, this.osVersion);
        }
        if (this.model != null && !this.model.equals("")) {
            output.writeString(2, this.model);
        }
        super.writeTo(output);
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.osVersion != null && !this.osVersion.equals("")) {
            // String size is tag plus length prefix plus UTF-8 bytes: osVersion "10" gives 1 + 1 +
            // 2 = 4 bytes.
            size += CodedOutputByteBufferNano.computeStringSize(1, this.osVersion);
        }
        if (this.model != null && !this.model.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.model);
        }
        return size;
    }

    @Override
    public final DeviceInfo mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            switch (tag) {
                case 0: {
                    return this;
                }
                // Tag 10 is field 1 with wire type 2 (length-delimited), and 18 is field 2. A
                // repeated occurrence overwrites the earlier value.
                case 10: {
                    this.osVersion = input.readString();
                    continue;
                }
                case 18: {
                    this.model = input.readString();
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

    public static DeviceInfo parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new DeviceInfo(), data);
    }

    public static DeviceInfo parseFrom(final CodedInputByteBufferNano input) throws IOException {
        return new DeviceInfo().mergeFrom(input);
    }
}

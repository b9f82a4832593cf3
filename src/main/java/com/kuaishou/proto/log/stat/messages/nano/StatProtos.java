/*
 * Defines three protobuf nano message classes for device statistics: DeviceStat holds device,
 * screen, battery, audio and storage readings plus an optional nested PermissionInfo, which holds
 * a repeated list of PermissionState name/state pairs. Each class follows one pattern: clear()
 * resets every field to its default, writeTo() emits only non-default fields in field-number
 * order, computeSerializedSize() sums the sizes of exactly those fields, and mergeFrom()
 * dispatches on raw wire tags until input ends. Writing recurses from DeviceStat into
 * PermissionInfo and then into each PermissionState, and parsing follows the same nesting.
 */
package com.kuaishou.proto.log.stat.messages.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Legacy device statistics collected by DeviceInfoCollector.
 */
public interface StatProtos {
    /**
     * Flat message with twenty numbered fields; field numbers run 1 to 20 in declaration order,
     * and the same numbers must be used in writeTo, computeSerializedSize and the tag constants of
     * mergeFrom.
     */
    final class DeviceStat extends MessageNano {
        /**
         * Lazily created shared zero-length array; volatile so the double-checked initialisation
         * in emptyArray() publishes a fully built array to other threads.
         */
        private static volatile DeviceStat[] _emptyArray;
        public String osVersion;
        public String model;
        public int cpuCores;
        public int totalMemory;
        public int densityDpi;
        public int screenWidth;
        public int screenHeight;
        public int temperature;
        public double cpuUsage;
        public double availableMemoryRatio;
        public int batteryLevel;
        public boolean charging;
        public float volume;
        public float brightness;
        public boolean wiredHeadsetOn;
        public int dataTotalSize;
        public int dataFreeSize;
        public int eventType;
        public String storageInfo;
        /**
         * Null means the nested message is absent and is neither written nor counted; parsing
         * allocates it on first sight of field 20.
         */
        public PermissionInfo permissionInfo;

        /**
         * Double-checked locking on the library-wide lock: the unsynchronised first read skips
         * locking once the array exists, and the second read inside the lock stops two threads
         * from each creating one.
         */
        public static DeviceStat[] emptyArray() {
            if (DeviceStat._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (DeviceStat._emptyArray == null) {
                        DeviceStat._emptyArray = new DeviceStat[0];
                    }
                }
            }
            return DeviceStat._emptyArray;
        }

        /**
         * Every field starts from its default through clear(), so a fresh instance serializes to
         * zero bytes.
         */
        public DeviceStat() {
            this.clear();
        }

        /**
         * Returns this so a reset can be chained, for example reusing one instance as the target
         * of mergeFrom.
         */
        public final DeviceStat clear() {
            this.osVersion = "";
            this.model = "";
            this.cpuCores = 0;
            this.totalMemory = 0;
            this.densityDpi = 0;
            this.screenWidth = 0;
            this.screenHeight = 0;
            this.temperature = 0;
            this.cpuUsage = 0D;
            this.availableMemoryRatio = 0D;
            this.batteryLevel = 0;
            this.charging = false;
            this.volume = 0F;
            this.brightness = 0F;
            this.wiredHeadsetOn = false;
            this.dataTotalSize = 0;
            this.dataFreeSize = 0;
            this.eventType = 0;
            this.storageInfo = "";
            this.permissionInfo = null;
            // A cached size of -1 marks the serialized size as not yet computed, so a size cached
            // before the reset is not reused.
            this.cachedSize = -1;
            return this;
        }

        /**
         * Any condition or field number changed here must be mirrored in computeSerializedSize,
         * because the length prefix written for a nested message is taken from that computed size
         * and a mismatch corrupts the encoding.
         */
        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Null and empty strings are both skipped, so after a round trip a null string comes
            // back as the empty string set by clear().
            if (this.osVersion != null && !this.osVersion.equals("")) {
                output.writeString(1, this.osVersion);
            }
            if (this.model != null && !this.model.equals("")) {
                output.writeString(2, this.model);
            }
            if (this.cpuCores != 0) {
                output.writeInt32(3, this.cpuCores);
            }
            if (this.totalMemory != 0) {
                output.writeInt32(4, this.totalMemory);
            }
            if (this.densityDpi != 0) {
                output.writeInt32(5, this.densityDpi);
            }
            if (this.screenWidth != 0) {
                output.writeInt32(6, this.screenWidth);
            }
            if (this.screenHeight != 0) {
                output.writeInt32(7, this.screenHeight);
            }
            if (this.temperature != 0) {
                // A negative int32 such as a temperature of -5 is sign-extended and written as a
                // 10-byte varint, while 5 takes one byte; computeInt32Size accounts for the same
                // 10 bytes.
                output.writeInt32(8, this.temperature);
            }
            // Comparing raw bits rather than using == means -0.0 and NaN differ from 0.0 and are
            // written, while only positive zero is treated as the default and skipped.
            if (Double.doubleToLongBits(this.cpuUsage) != Double.doubleToLongBits(0D)) {
                output.writeDouble(9, this.cpuUsage);
            }
            if (Double.doubleToLongBits(this.availableMemoryRatio) != Double.doubleToLongBits(0D)) {
                output.writeDouble(10, this.availableMemoryRatio);
            }
            if (this.batteryLevel != 0) {
                output.writeInt32(11, this.batteryLevel);
            }
            if (this.charging) {
                output.writeBool(12, this.charging);
            }
            if (Float.floatToIntBits(this.volume) != Float.floatToIntBits(0F)) {
                output.writeFloat(13, this.volume);
            }
            if (Float.floatToIntBits(this.brightness) != Float.floatToIntBits(0F)) {
                output.writeFloat(14, this.brightness);
            }
            if (this.wiredHeadsetOn) {
                output.writeBool(15, this.wiredHeadsetOn);
            }
            if (this.dataTotalSize != 0) {
                output.writeInt32(16, this.dataTotalSize);
            }
            if (this.dataFreeSize != 0) {
                output.writeInt32(17, this.dataFreeSize);
            }
            if (this.eventType != 0) {
                output.writeInt32(18, this.eventType);
            }
            if (this.storageInfo != null && !this.storageInfo.equals("")) {
                output.writeString(19, this.storageInfo);
            }
            if (this.permissionInfo != null) {
                // Writes the tag, then the nested message's size as a length prefix, then its
                // fields.
                output.writeMessage(20, this.permissionInfo);
            }
            // Appends whatever the MessageNano base class writes after the declared fields.
            super.writeTo(output);
        }

        /**
         * Starts from the base class's size and adds only the fields writeTo emits, under
         * identical conditions, so the total equals the bytes writeTo produces.
         */
        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.osVersion != null && !this.osVersion.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.osVersion);
            }
            if (this.model != null && !this.model.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.model);
            }
            if (this.cpuCores != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.cpuCores);
            }
            if (this.totalMemory != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.totalMemory);
            }
            if (this.densityDpi != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.densityDpi);
            }
            if (this.screenWidth != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, this.screenWidth);
            }
            if (this.screenHeight != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(7, this.screenHeight);
            }
            if (this.temperature != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(8, this.temperature);
            }
            if (Double.doubleToLongBits(this.cpuUsage) != Double.doubleToLongBits(0D)) {
                size += CodedOutputByteBufferNano.computeDoubleSize(9, this.cpuUsage);
            }
            if (Double.doubleToLongBits(this.availableMemoryRatio) != Double.doubleToLongBits(0D)) {
                size += CodedOutputByteBufferNano.computeDoubleSize(10, this.availableMemoryRatio);
            }
            if (this.batteryLevel != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(11, this.batteryLevel);
            }
            if (this.charging) {
                size += CodedOutputByteBufferNano.computeBoolSize(12, this.charging);
            }
            if (Float.floatToIntBits(this.volume) != Float.floatToIntBits(0F)) {
                size += CodedOutputByteBufferNano.computeFloatSize(13, this.volume);
            }
            if (Float.floatToIntBits(this.brightness) != Float.floatToIntBits(0F)) {
                size += CodedOutputByteBufferNano.computeFloatSize(14, this.brightness);
            }
            if (this.wiredHeadsetOn) {
                size += CodedOutputByteBufferNano.computeBoolSize(15, this.wiredHeadsetOn);
            }
            if (this.dataTotalSize != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(16, this.dataTotalSize);
            }
            if (this.dataFreeSize != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(17, this.dataFreeSize);
            }
            if (this.eventType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(18, this.eventType);
            }
            if (this.storageInfo != null && !this.storageInfo.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(19, this.storageInfo);
            }
            if (this.permissionInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(20, this.permissionInfo);
            }
            return size;
        }

        /**
         * Reads tags in a loop and assigns each recognised field; a field seen twice keeps the
         * last value, except the nested PermissionInfo, which is merged into.
         */
        @Override
        public final DeviceStat mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    // Tag 0 is what readTag returns at the end of the input, which ends a
                    // top-level or length-limited nested parse.
                    case 0: {
                        return this;
                    }
                    // Each case value is the field number shifted left by three bits, ORed with
                    // the wire type: field 1 with length-delimited type 2 gives 1*8+2 = 10, and
                    // field 3 with varint type 0 gives 24.
                    case 10: {
                        this.osVersion = input.readString();
                        continue;
                    }
                    case 18: {
                        this.model = input.readString();
                        continue;
                    }
                    case 24: {
                        this.cpuCores = input.readInt32();
                        continue;
                    }
                    case 32: {
                        this.totalMemory = input.readInt32();
                        continue;
                    }
                    case 40: {
                        this.densityDpi = input.readInt32();
                        continue;
                    }
                    case 48: {
                        this.screenWidth = input.readInt32();
                        continue;
                    }
                    case 56: {
                        this.screenHeight = input.readInt32();
                        continue;
                    }
                    case 64: {
                        this.temperature = input.readInt32();
                        continue;
                    }
                    // Field 9 with 64-bit wire type 1 gives 9*8+1 = 73; field 10 likewise gives
                    // 81.
                    case 73: {
                        this.cpuUsage = input.readDouble();
                        continue;
                    }
                    case 81: {
                        this.availableMemoryRatio = input.readDouble();
                        continue;
                    }
                    case 88: {
                        this.batteryLevel = input.readInt32();
                        continue;
                    }
                    case 96: {
                        this.charging = input.readBool();
                        continue;
                    }
                    // Field 13 with 32-bit wire type 5 gives 13*8+5 = 109; field 14 gives 117.
                    case 109: {
                        this.volume = input.readFloat();
                        continue;
                    }
                    case 117: {
                        this.brightness = input.readFloat();
                        continue;
                    }
                    case 120: {
                        this.wiredHeadsetOn = input.readBool();
                        continue;
                    }
                    // From field 16 on, the tag 16*8 = 128 no longer fits in one varint byte, so
                    // these tags take two bytes on the wire.
                    case 128: {
                        this.dataTotalSize = input.readInt32();
                        continue;
                    }
                    case 136: {
                        this.dataFreeSize = input.readInt32();
                        continue;
                    }
                    case 144: {
                        this.eventType = input.readInt32();
                        continue;
                    }
                    case 154: {
                        this.storageInfo = input.readString();
                        continue;
                    }
                    // Field 20, length-delimited, gives 162; reusing an existing instance means
                    // repeated occurrences are merged field by field instead of replacing earlier
                    // values.
                    case 162: {
                        if (this.permissionInfo == null) {
                            this.permissionInfo = new PermissionInfo();
                        }
                        input.readMessage(this.permissionInfo);
                        continue;
                    }
                    // Unrecognised fields are skipped and their data dropped; parseUnknownField
                    // returns false on an end-group tag, which ends this message's parse.
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a fresh instance; malformed or truncated input
         * surfaces as InvalidProtocolBufferNanoException.
         */
        public static DeviceStat parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new DeviceStat(), data);
        }

        /**
         * Reads from the stream's current position until end of input or an end-group tag, so a
         * caller with a shared stream must limit it to this message's bytes.
         */
        public static DeviceStat parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new DeviceStat().mergeFrom(input);
        }
    }

    /**
     * Nested message with a notification state and a repeated list of PermissionState entries in
     * field 2.
     */
    final class PermissionInfo extends MessageNano {
        private static volatile PermissionInfo[] _emptyArray;
        public int notificationState;
        /**
         * Never null after clear(), which installs the shared empty array; parsing replaces it
         * with a new, larger array rather than growing it in place.
         */
        public PermissionState[] permissions;

        public static PermissionInfo[] emptyArray() {
            if (PermissionInfo._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (PermissionInfo._emptyArray == null) {
                        PermissionInfo._emptyArray = new PermissionInfo[0];
                    }
                }
            }
            return PermissionInfo._emptyArray;
        }

        public PermissionInfo() {
            this.clear();
        }

        /**
         * Uses the shared empty array so a cleared instance allocates nothing for its list.
         */
        public final PermissionInfo clear() {
            this.notificationState = 0;
            this.permissions = PermissionState.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.notificationState != 0) {
                output.writeInt32(1, this.notificationState);
            }
            // Each element is written as its own field-2 entry, and null slots are skipped here
            // and in computeSerializedSize alike.
            if (this.permissions != null && this.permissions.length > 0) {
                for (final PermissionState element : this.permissions) {
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.notificationState != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.notificationState);
            }
            if (this.permissions != null && this.permissions.length > 0) {
                for (final PermissionState element : this.permissions) {
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                }
            }
            return size;
        }

        @Override
        public final PermissionInfo mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 8: {
                        this.notificationState = input.readInt32();
                        continue;
                    }
                    // Field 2, length-delimited, gives tag 18; a run of consecutive entries is
                    // read in one pass and appended after any entries already present.
                    case 18: {
                        // Counts how many consecutive tag-18 entries start at the current position
                        // and rewinds, so the entries are then read normally; the count includes
                        // the entry whose tag was just read.
                        final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = this.permissions == null ? 0 : this.permissions.length;
                        final PermissionState[] newArray = new PermissionState[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.permissions, 0, newArray, 0, i);
                        }
                        // All but the last entry are read here, each followed by readTag to
                        // consume the next entry's tag; for example with one existing entry and
                        // three incoming, the array has length 4, slot 0 is copied, and slots 1
                        // and 2 are filled here.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new PermissionState();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last entry is read without consuming a following tag, so the outer
                        // loop's readTag sees whatever field comes next.
                        newArray[i] = new PermissionState();
                        input.readMessage(newArray[i]);
                        this.permissions = newArray;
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

        /**
         * Same contract as DeviceStat.parseFrom(byte[]): a fresh instance filled from the whole
         * array, with malformed input reported by exception.
         */
        public static PermissionInfo parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PermissionInfo(), data);
        }

        /**
         * Starts from a cleared instance, so the permission list holds only entries read from this
         * input.
         */
        public static PermissionInfo parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new PermissionInfo().mergeFrom(input);
        }
    }

    /**
     * Leaf message pairing a name string (field 1) with an int state (field 2); it is used only as
     * an element of PermissionInfo.permissions.
     */
    final class PermissionState extends MessageNano {
        private static volatile PermissionState[] _emptyArray;
        public String name;
        public int state;

        public static PermissionState[] emptyArray() {
            if (PermissionState._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (PermissionState._emptyArray == null) {
                        PermissionState._emptyArray = new PermissionState[0];
                    }
                }
            }
            return PermissionState._emptyArray;
        }

        public PermissionState() {
            this.clear();
        }

        public final PermissionState clear() {
            this.name = "";
            this.state = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // As in DeviceStat, a null or empty name and a zero state are omitted, so an
            // all-default entry encodes as zero bytes but is still written as an empty field-2
            // entry by PermissionInfo.
            if (this.name != null && !this.name.equals("")) {
                output.writeString(1, this.name);
            }
            if (this.state != 0) {
                output.writeInt32(2, this.state);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.name != null && !this.name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
            }
            if (this.state != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.state);
            }
            return size;
        }

        /**
         * Called through readMessage, which limits the input to this entry's length prefix, so tag
         * 0 here marks the end of the entry rather than the whole buffer.
         */
        @Override
        public final PermissionState mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    // Tag 10 is field 1 as length-delimited, and tag 16 is field 2 as varint
                    // (2*8+0).
                    case 10: {
                        this.name = input.readString();
                        continue;
                    }
                    case 16: {
                        this.state = input.readInt32();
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

        /**
         * A fresh instance filled from the whole array, with malformed input reported by
         * exception.
         */
        public static PermissionState parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PermissionState(), data);
        }

        /**
         * Reads one entry from the stream's current position until its end or an end-group tag.
         */
        public static PermissionState parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new PermissionState().mergeFrom(input);
        }
    }
}

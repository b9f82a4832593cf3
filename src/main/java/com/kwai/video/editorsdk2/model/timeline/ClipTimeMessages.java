/*
 * Nano protobuf messages that describe a clip's timing. One is a list of time-map entries, each a
 * type code with optional TimeMapParams; another is a list of speed ranges, each a TimeRange with
 * a speed, under an overall TimeRange. Every message uses the same pattern: clear restores
 * defaults, writeTo and computeSerializedSize skip fields still at their default, and mergeFrom
 * reads tags until the input ends, skipping unknown fields. When a message is merged more than
 * once, its repeated fields are appended to rather than replaced.
 */
package com.kwai.video.editorsdk2.model.timeline;

import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

public interface ClipTimeMessages {

    /**
     * Wrapper message whose only field, number 1, is the repeated TimeMapEntry list.
     */
    final class TimeMapList extends com.google.protobuf.nano.MessageNano {

        public TimeMapEntry[] items;

        public TimeMapList() {
            clear();
        }

        /**
         * Resets items to the shared empty array rather than null, and sets cachedSize to -1 so
         * the size is computed again before it is next used.
         */
        public TimeMapList clear() {
            items = TimeMapEntry.emptyArray();
            cachedSize = -1;
            return this;
        }

        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // Null elements are skipped, so they are neither written here nor counted in
            // computeSerializedSize, and the two methods stay consistent.
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    TimeMapEntry element = this.items[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    TimeMapEntry element = this.items[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(
                                1, element);
                    }
                }
            }
            return size;
        }

        public TimeMapList mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // Tag 0 is returned when the input has no more bytes.
                    case 0:
                        return this;
                    default: {
                        // parseUnknownField skips a field this message does not know; it returns
                        // false on an end-group tag, which also ends parsing.
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 10 is field 1 with the length-delimited wire type, (1 << 3) | 2.
                    case 10: {
                        // Counts this tag together with the identical tags directly after it, so a
                        // run of entries is read in one pass into an array that grows only once.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 10);
                        int i = items == null ? 0 : items.length;
                        TimeMapEntry[] newArray = new TimeMapEntry[i + arrayLength];
                        if (i != 0) {
                            java.lang.System.arraycopy(items, 0, newArray, 0, i);
                        }
                        // Each element except the last is followed by reading the next tag, which
                        // the count guarantees is another 10; the last element's following tag is
                        // left for the outer readTag. For example, with 2 existing items and a run
                        // of 3, newArray has 5 slots, slots 2 and 3 consume a tag after their
                        // message, and slot 4 does not.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new TimeMapEntry();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new TimeMapEntry();
                        input.readMessage(newArray[i]);
                        items = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a whole byte array into a new list; malformed data throws
         * InvalidProtocolBufferNanoException.
         */
        public static TimeMapList parseFrom(byte[] data)
                throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano
                    .mergeFrom(new TimeMapList(), data);
        }
    }

    final class TimeMapEntry extends com.google.protobuf.nano.MessageNano {

        private static volatile TimeMapEntry[] _emptyArray;

        /**
         * Returns one shared zero-length array, created at most once using a double check under
         * the library's lazy-init lock; volatile makes the published array visible to other
         * threads.
         */
        public static TimeMapEntry[] emptyArray() {
            if (TimeMapEntry._emptyArray == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new TimeMapEntry[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Written as field 1 with the varint wire type only when non-zero, so 0 and an absent
         * field read back the same.
         */
        public int type;

        public EditorSdk2.TimeMapParams params;

        public TimeMapEntry() {
            clear();
        }

        public TimeMapEntry clear() {
            type = 0;
            params = null;
            cachedSize = -1;
            return this;
        }

        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.type != 0) {
                output.writeUInt32(1, this.type);
            }
            if (this.params != null) {
                output.writeMessage(2, this.params);
            }
            super.writeTo(output);
        }

        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.type != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt32Size(1, this.type);
            }
            if (this.params != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(
                        2, this.params);
            }
            return size;
        }

        public TimeMapEntry mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        // Tag 8 is field 1 with the varint wire type, (1 << 3) | 0.
                        type = input.readInt32();
                        break;
                    }
                    case 18: {
                        // An existing params object is merged into rather than replaced, so fields
                        // from an earlier merge stay unless the new data overwrites them.
                        if (params == null) {
                            params = new EditorSdk2.TimeMapParams();
                        }
                        input.readMessage(params);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Message holding an overall range as field 1 and the repeated SpeedRange list as field 2.
     */
    final class SpeedRangeList extends com.google.protobuf.nano.MessageNano {

        public EditorSdk2.TimeRange range;

        public SpeedRange[] items;

        public SpeedRangeList() {
            clear();
        }

        public SpeedRangeList clear() {
            range = null;
            items = SpeedRange.emptyArray();
            cachedSize = -1;
            return this;
        }

        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.range != null) {
                output.writeMessage(1, this.range);
            }
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    SpeedRange element = this.items[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            super.writeTo(output);
        }

        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.range != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(
                        1, this.range);
            }
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    SpeedRange element = this.items[i];
                    if (element != null) {
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(
                                2, element);
                    }
                }
            }
            return size;
        }

        public SpeedRangeList mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 10 is field 1, length-delimited; a second occurrence merges into the
                    // same range object.
                    case 10: {
                        if (range == null) {
                            range = new EditorSdk2.TimeRange();
                        }
                        input.readMessage(range);
                        break;
                    }
                    // Tag 18 is field 2, length-delimited, and a run of it is read into one grown
                    // array, as TimeMapList reads its items.
                    case 18: {
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 18);
                        int i = items == null ? 0 : items.length;
                        SpeedRange[] newArray = new SpeedRange[i + arrayLength];
                        if (i != 0) {
                            java.lang.System.arraycopy(items, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new SpeedRange();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new SpeedRange();
                        input.readMessage(newArray[i]);
                        items = newArray;
                        break;
                    }
                }
            }
        }
    }

    /**
     * One span of a clip's time with its playback speed.
     */
    final class SpeedRange extends com.google.protobuf.nano.MessageNano {

        private static volatile SpeedRange[] _emptyArray;

        public static SpeedRange[] emptyArray() {
            if (SpeedRange._emptyArray == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new SpeedRange[0];
                    }
                }
            }
            return _emptyArray;
        }

        public EditorSdk2.TimeRange range;

        /**
         * Written as field 2 only when its bits differ from those of 0.0, so -0.0 and NaN are
         * written while 0.0 is not.
         */
        public double speed;

        public SpeedRange() {
            clear();
        }

        public SpeedRange clear() {
            range = null;
            speed = 0.0;
            cachedSize = -1;
            return this;
        }

        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.range != null) {
                output.writeMessage(1, this.range);
            }
            if (java.lang.Double.doubleToLongBits(this.speed) != java.lang.Double
                    .doubleToLongBits(0.0)) {
                output.writeDouble(2, this.speed);
            }
            super.writeTo(output);
        }

        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.range != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(
                        1, this.range);
            }
            // Field 2's tag, (2 << 3) | 1 = 17, takes one byte, so a speed of 1.5 adds 9 bytes.
            if (java.lang.Double.doubleToLongBits(this.speed) != java.lang.Double
                    .doubleToLongBits(0.0)) {
                // tag size plus a fixed 8-byte double
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeTagSize(
                        2) + 8;
            }
            return size;
        }

        public SpeedRange mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        if (range == null) {
                            range = new EditorSdk2.TimeRange();
                        }
                        input.readMessage(range);
                        break;
                    }
                    // Tag 17 is field 2 with the 64-bit wire type; its eight bytes are read
                    // little-endian and turned back into a double, matching writeDouble.
                    case 17: {
                        speed = java.lang.Double.longBitsToDouble(input.readRawLittleEndian64());
                        break;
                    }
                }
            }
        }
    }

}

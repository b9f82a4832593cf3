/*
 * Defines protobuf-nano messages for a cached page. Response wraps a status code and a Snapshot.
 * Snapshot holds paging numbers, two strings, an Entry and a Location, and Status carries a single
 * count. As in each class here, computeSerializedSize must add up exactly what writeTo emits,
 * field by field under the same default checks. mergeFrom walks tags until readTag returns 0,
 * creating nested messages the first time they appear and merging into them afterwards. Fields
 * equal to their default are never written, so a reader cannot tell an explicit zero or empty
 * string from an unset one.
 */
package com.kuaishou.page.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface CacheProto {

    /**
     * Stores two doubles as fixed-width 64-bit fields 1 and 2.
     */
    final class Location extends MessageNano {

        public double latitude = 0.0D;
        public double longitude = 0.0D;

        public Location() {
            // -1 means the size has not been computed yet, so getSerializedSize recomputes it
            // before use.
            this.cachedSize = -1;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Comparing bit patterns instead of using != means -0.0, whose sign bit is set, is
            // written, while +0.0 is omitted. NaN is written as well.
            if (Double.doubleToLongBits(this.latitude) != Double.doubleToLongBits(0.0)) {
                output.writeDouble(1, this.latitude);
            }
            if (Double.doubleToLongBits(this.longitude) != Double.doubleToLongBits(0.0)) {
                output.writeDouble(2, this.longitude);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int cachedSize = super.computeSerializedSize();
            // A double takes its tag plus a fixed 8 bytes.
            if (Double.doubleToLongBits(this.latitude) != Double.doubleToLongBits(0.0)) {
                // Fields 1 and 2 need a 1-byte tag, so each set coordinate adds 9 bytes, and a
                // Location with both set is 18 bytes.
                cachedSize += CodedOutputByteBufferNano.computeTagSize(1) + 8;
            }
            if (Double.doubleToLongBits(this.longitude) != Double.doubleToLongBits(0.0)) {
                cachedSize += CodedOutputByteBufferNano.computeTagSize(2) + 8;
            }
            return cachedSize;
        }

        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    break;
                }
                // Tag 9 is field 1 with wire type 1 (1 << 3 | 1), the fixed 64-bit type. The raw
                // bits are read little-endian and turned back into a double, the reverse of
                // writeDouble.
                if (tag == 9) {
                    this.latitude = Double.longBitsToDouble(input.readRawLittleEndian64());
                } else if (tag == 17) {
                    this.longitude = Double.longBitsToDouble(input.readRawLittleEndian64());
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /**
     * Holds eleven fields numbered 1 to 11: seven int32 values, two strings, and the nested Entry
     * and Location messages.
     */
    final class Snapshot extends MessageNano {

        public int pageNumber = 0;
        public int pageSize = 0;
        public Entry entry = null;
        public int total = 0;
        public int offset = 0;
        public String title = "";
        public int flags = 0;
        public String url = "";
        public int version = 0;
        public int count = 0;
        public Location location = null;

        public Snapshot() {
            this.cachedSize = -1;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Fields are written in ascending field number, the same order in which
            // computeSerializedSize counts them. mergeFrom, however, accepts them in any order.
            int pageNumber = this.pageNumber;
            if (pageNumber != 0) {
                output.writeInt32(1, pageNumber);
            }
            int pageSize = this.pageSize;
            if (pageSize != 0) {
                output.writeInt32(2, pageSize);
            }
            Entry entry = this.entry;
            if (entry != null) {
                // writeMessage emits the tag, then Entry's serialized size as a length prefix,
                // then its body. The prefix is only correct if Entry's computeSerializedSize
                // matches its writeTo.
                output.writeMessage(3, entry);
            }
            int total = this.total;
            if (total != 0) {
                output.writeInt32(4, total);
            }
            int offset = this.offset;
            if (offset != 0) {
                output.writeInt32(5, offset);
            }
            if (!this.title.equals("")) {
                output.writeString(6, this.title);
            }
            int flags = this.flags;
            if (flags != 0) {
                output.writeInt32(7, flags);
            }
            if (!this.url.equals("")) {
                output.writeString(8, this.url);
            }
            int version = this.version;
            if (version != 0) {
                output.writeInt32(9, version);
            }
            int count = this.count;
            if (count != 0) {
                output.writeInt32(10, count);
            }
            Location location = this.location;
            if (location != null) {
                output.writeMessage(11, location);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int cachedSize = super.computeSerializedSize();
            int pageNumber = this.pageNumber;
            if (pageNumber != 0) {
                // For example, a pageNumber of 300 costs 3 bytes: 1 tag byte and 2 varint bytes,
                // since 300 needs 9 bits. A negative value costs 11.
                cachedSize += CodedOutputByteBufferNano.computeInt32Size(1, pageNumber);
            }
            int pageSize = this.pageSize;
            if (pageSize != 0) {
                cachedSize += CodedOutputByteBufferNano.computeInt32Size(2, pageSize);
            }
            Entry entry = this.entry;
            if (entry != null) {
                // computeMessageSize includes the tag, the length prefix and Entry's own size.
                cachedSize += CodedOutputByteBufferNano.computeMessageSize(3, entry);
            }
            int total = this.total;
            if (total != 0) {
                cachedSize += CodedOutputByteBufferNano.computeInt32Size(4, total);
            }
            int offset = this.offset;
            if (offset != 0) {
                cachedSize += CodedOutputByteBufferNano.computeInt32Size(5, offset);
            }
            if (!this.title.equals("")) {
                cachedSize += CodedOutputByteBufferNano.computeStringSize(6, this.title);
            }
            int flags = this.flags;
            if (flags != 0) {
                cachedSize += CodedOutputByteBufferNano.computeInt32Size(7, flags);
            }
            if (!this.url.equals("")) {
                cachedSize += CodedOutputByteBufferNano.computeStringSize(8, this.url);
            }
            int version = this.version;
            if (version != 0) {
                cachedSize += CodedOutputByteBufferNano.computeInt32Size(9, version);
            }
            int count = this.count;
            if (count != 0) {
                cachedSize += CodedOutputByteBufferNano.computeInt32Size(10, count);
            }
            Location location = this.location;
            return location != null ? cachedSize + CodedOutputByteBufferNano.computeMessageSize(11, location) : cachedSize;
        }

        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // Each tag is the field number shifted left 3 bits plus the wire type. 8, 16, 32,
                // 40, 56, 72 and 80 are varints for fields 1, 2, 4, 5, 7, 9 and 10, while 26, 50,
                // 66 and 90 are length-delimited fields 3, 6, 8 and 11.
                if (tag != 0) {
                    if (tag == 8) {
                        this.pageNumber = input.readInt32();
                    } else if (tag == 16) {
                        this.pageSize = input.readInt32();
                    } else if (tag == 26) {
                        // Created only when absent, so repeated field 3 data merges into one
                        // Entry. A string field there is replaced, and an index is overwritten.
                        if (this.entry == null) {
                            this.entry = new Entry();
                        }
                        input.readMessage(this.entry);
                    } else if (tag == 32) {
                        this.total = input.readInt32();
                    } else if (tag == 40) {
                        this.offset = input.readInt32();
                    } else if (tag == 50) {
                        this.title = input.readString();
                    } else if (tag == 56) {
                        this.flags = input.readInt32();
                    } else if (tag == 66) {
                        this.url = input.readString();
                    } else if (tag == 72) {
                        this.version = input.readInt32();
                    } else if (tag == 80) {
                        this.count = input.readInt32();
                    } else if (tag == 90) {
                        if (this.location == null) {
                            // A Location is created only when field 11 appears, so it stays null
                            // otherwise. Its coordinates default to 0.0 until read.
                            this.location = new Location();
                        }
                        input.readMessage(this.location);
                    } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    return this;
                }
            }
        }
    }

    /**
     * Holds a name and an integer index under fields 1 and 2. It is nested in Snapshot as field 3.
     */
    final class Entry extends MessageNano {

        public String name = "";
        public int index = 0;

        public Entry() {
            this.cachedSize = -1;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (!this.name.equals("")) {
                output.writeString(1, this.name);
            }
            int i = this.index;
            if (i != 0) {
                output.writeInt32(2, i);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int cachedSize = super.computeSerializedSize();
            if (!this.name.equals("")) {
                cachedSize += CodedOutputByteBufferNano.computeStringSize(1, this.name);
            }
            int i = this.index;
            return i != 0 ? cachedSize + CodedOutputByteBufferNano.computeInt32Size(2, i) : cachedSize;
        }

        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    break;
                } else if (tag == 10) {
                    this.name = input.readString();
                } else if (tag == 16) {
                    // Any int32 is accepted here, negatives included, with no filtering against a
                    // known set.
                    this.index = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /**
     * Pairs a numeric code in field 1 with an optional Snapshot in field 2.
     */
    final class Response extends MessageNano {

        public int code = 0;
        public Snapshot snapshot = null;

        public Response() {
            this.cachedSize = -1;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            int i = this.code;
            if (i != 0) {
                // Written as an unsigned varint. A code of 200 needs 8 bits, so it takes 2 varint
                // bytes plus 1 tag byte, 3 in all.
                output.writeUInt32(1, i);
            }
            Snapshot snapshot = this.snapshot;
            if (snapshot != null) {
                output.writeMessage(2, snapshot);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int cachedSize = super.computeSerializedSize();
            int i = this.code;
            if (i != 0) {
                cachedSize += CodedOutputByteBufferNano.computeUInt32Size(1, i);
            }
            Snapshot snapshot = this.snapshot;
            return snapshot != null ? cachedSize + CodedOutputByteBufferNano.computeMessageSize(2, snapshot) : cachedSize;
        }

        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    break;
                } else if (tag == 8) {
                    this.code = input.readInt32();
                } else if (tag == 18) {
                    if (this.snapshot == null) {
                        // Created only when field 2 arrives, so a response without it leaves
                        // snapshot null and callers must check for that.
                        this.snapshot = new Snapshot();
                    }
                    input.readMessage(this.snapshot);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /**
     * Carries only a count under field 1. A zero count produces an empty message of zero bytes.
     */
    final class Status extends MessageNano {

        public int count = 0;

        public Status() {
            this.cachedSize = -1;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            int i = this.count;
            if (i != 0) {
                output.writeUInt32(1, i);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int cachedSize = super.computeSerializedSize();
            int i = this.count;
            // A count of 1 costs 2 bytes: a 1-byte tag and a 1-byte varint.
            return i != 0 ? cachedSize + CodedOutputByteBufferNano.computeUInt32Size(1, i) : cachedSize;
        }

        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    break;
                } else if (tag == 8) {
                    // Tag 8 is field 1 as a varint. A later occurrence overwrites the earlier
                    // count.
                    this.count = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }
}

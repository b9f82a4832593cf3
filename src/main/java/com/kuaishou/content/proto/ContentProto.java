/*
 * Defines six protobuf-nano message classes that convert plain field values to the protocol buffer
 * wire format and back. Each class follows the same cycle. computeSerializedSize adds up exactly
 * the bytes that writeTo will emit. writeTo writes only fields that differ from their defaults:
 * null messages, empty strings or arrays, and zero numbers. mergeFrom reads tags until the input
 * ends, fills matching fields and skips unknown ones. Envelope nests Timestamp and Metadata
 * messages, while Record and Payload keep only a fixed set of values for their kind and type
 * codes.
 */
package com.kuaishou.content.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.im.proto.message.Metadata;
import com.kuaishou.im.proto.message.Timestamp;

import java.io.IOException;
import java.util.Arrays;

public interface ContentProto {

    /**
     * Pairs a Timestamp under field 1 with a Metadata under field 2. Either may be null, and a
     * null field is neither written nor counted.
     */
    final class Envelope extends MessageNano {

        public Timestamp header = null;
        public Metadata body = null;

        public Envelope() {
            // -1 marks the size as not yet computed, so the base class's getSerializedSize calls
            // computeSerializedSize before it relies on the cached value.
            this.cachedSize = -1;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            Timestamp timestamp = this.header;
            if (timestamp != null) {
                output.writeMessage(1, timestamp);
            }
            Metadata metadata = this.body;
            if (metadata != null) {
                output.writeMessage(2, metadata);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            // Must count exactly the fields writeTo emits, under the same null checks. Otherwise
            // the length prefix an enclosing message writes for this one will not match the bytes
            // that follow it.
            int cachedSize = super.computeSerializedSize();
            Timestamp timestamp = this.header;
            if (timestamp != null) {
                cachedSize += CodedOutputByteBufferNano.computeMessageSize(1, timestamp);
            }
            Metadata metadata = this.body;
            return metadata != null ? cachedSize + CodedOutputByteBufferNano.computeMessageSize(2, metadata) : cachedSize;
        }

        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // readTag returns 0 at the end of the input or of the enclosing length-delimited
                // message, and that ends the loop.
                int tag = input.readTag();
                if (tag == 0) {
                    break;
                } else if (tag == 10) {
                    // Tag 10 is field 1 with wire type 2 (1 << 3 | 2). An existing header is
                    // reused, so a second occurrence merges into it rather than replacing it.
                    if (this.header == null) {
                        this.header = new Timestamp();
                    }
                    input.readMessage(this.header);
                } else if (tag == 18) {
                    // Tag 18 is field 2, length-delimited (2 << 3 | 2), and it merges into any
                    // body already present in the same way.
                    if (this.body == null) {
                        this.body = new Metadata();
                    }
                    input.readMessage(this.body);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    // parseUnknownField skips any other field and returns false only for an
                    // end-group tag, which stops parsing here.
                    break;
                }
            }
            return this;
        }
    }

    /**
     * Holds a name, a 64-bit timestamp and a kind code under fields 1 to 3.
     */
    final class Record extends MessageNano {

        public String name = "";
        public long timestamp = 0L;
        public int kind = 0;

        public Record() {
            this.cachedSize = -1;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (!this.name.equals("")) {
                output.writeString(1, this.name);
            }
            long j = this.timestamp;
            // Zero is the default and is left off the wire. A reader then also sees 0, so a zero
            // timestamp still survives a round trip.
            if (j != 0) {
                output.writeInt64(2, j);
            }
            int i = this.kind;
            if (i != 0) {
                output.writeInt32(3, i);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int cachedSize = super.computeSerializedSize();
            if (!this.name.equals("")) {
                cachedSize += CodedOutputByteBufferNano.computeStringSize(1, this.name);
            }
            long j = this.timestamp;
            if (j != 0) {
                cachedSize += CodedOutputByteBufferNano.computeInt64Size(2, j);
            }
            int i = this.kind;
            // computeInt32Size counts the tag plus the varint. A kind of 5 takes 1 + 1 = 2 bytes,
            // while a negative int32 is sign-extended to 10 varint bytes, 11 in all.
            return i != 0 ? cachedSize + CodedOutputByteBufferNano.computeInt32Size(3, i) : cachedSize;
        }

        public static Record parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Parses the whole array into a fresh Record. Malformed or truncated data throws
            // InvalidProtocolBufferNanoException instead of returning a partly filled record.
            return MessageNano.mergeFrom(new Record(), data);
        }

        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag != 0) {
                    if (tag == 10) {
                        this.name = input.readString();
                    } else if (tag == 16) {
                        // Tag 16 is field 2 as a varint (2 << 3 | 0). A later occurrence
                        // overwrites an earlier one.
                        this.timestamp = input.readInt64();
                    } else if (tag == 24) {
                        // Tag 24 is field 3 as a varint. The value is read in full first, so the
                        // stream advances even when the value is then dropped.
                        int value = input.readInt32();
                        // Values outside the known set are skipped.
                        if (value == 0 || value == 2 || value == 3 || value == 4 || value == 5 || value == 6) {
                            // A value of 1 or 7, for example, leaves kind at whatever it held
                            // before (0 on a fresh Record), and nothing stores the dropped value.
                            this.kind = value;
                        }
                    } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                        // Returning on an end-group tag leaves the stream positioned just after
                        // that tag.
                        return this;
                    }
                } else {
                    return this;
                }
            }
        }
    }

    /**
     * Wraps one string in field 1. An empty value is not written, so an empty Name serializes to
     * zero bytes.
     */
    final class Name extends MessageNano {

        public String value = "";

        public Name() {
            this.cachedSize = -1;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (!this.value.equals("")) {
                output.writeString(1, this.value);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int cachedSize = super.computeSerializedSize();
            return !this.value.equals("") ? cachedSize + CodedOutputByteBufferNano.computeStringSize(1, this.value) : cachedSize;
        }

        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    break;
                } else if (tag == 10) {
                    // A repeated field 1 replaces the earlier string, so the last occurrence on
                    // the wire wins.
                    this.value = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /**
     * Same layout as Name: one string under field 1, read from tag 10.
     */
    final class Title extends MessageNano {

        public String heading = "";

        public Title() {
            this.cachedSize = -1;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (!this.heading.equals("")) {
                output.writeString(1, this.heading);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int cachedSize = super.computeSerializedSize();
            return !this.heading.equals("") ? cachedSize + CodedOutputByteBufferNano.computeStringSize(1, this.heading) : cachedSize;
        }

        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    break;
                } else if (tag == 10) {
                    this.heading = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /**
     * One string under field 1 again. Here too, an empty text is omitted and reads back as the
     * empty default.
     */
    final class Label extends MessageNano {

        public String text = "";

        public Label() {
            this.cachedSize = -1;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (!this.text.equals("")) {
                output.writeString(1, this.text);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int cachedSize = super.computeSerializedSize();
            return !this.text.equals("") ? cachedSize + CodedOutputByteBufferNano.computeStringSize(1, this.text) : cachedSize;
        }

        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    break;
                } else if (tag == 10) {
                    this.text = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /**
     * Carries a type code in field 1 and raw bytes in field 2.
     */
    final class Payload extends MessageNano {

        public int type = 0;
        public byte[] data = WireFormatNano.EMPTY_BYTES;

        public Payload() {
            this.cachedSize = -1;
        }

        @Override
        public final void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            int i = this.type;
            if (i != 0) {
                output.writeInt32(1, i);
            }
            // Arrays.equals compares contents, so any zero-length array counts as unset and is
            // omitted, not only the shared EMPTY_BYTES instance.
            if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(2, this.data);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int cachedSize = super.computeSerializedSize();
            int i = this.type;
            if (i != 0) {
                cachedSize += CodedOutputByteBufferNano.computeInt32Size(1, i);
            }
            // A 3-byte data array costs 1 tag byte, 1 length byte and 3 data bytes, 5 in total.
            // This matches what writeBytes emits.
            return !Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES) ? cachedSize + CodedOutputByteBufferNano.computeBytesSize(2, this.data) : cachedSize;
        }

        @Override
        public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag != 0) {
                    if (tag == 8) {
                        int value = input.readInt32();
                        // Values outside the known set are skipped.
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                // Only 0 through 5 are accepted. A value such as 6 or -1 falls
                                // through the switch and leaves type unchanged.
                                this.type = value;
                                break;
                        }
                    } else if (tag == 18) {
                        // Tag 18 is field 2, length-delimited. The bytes replace any earlier data
                        // array rather than being appended to it.
                        this.data = input.readBytes();
                    } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    return this;
                }
            }
        }
    }
}

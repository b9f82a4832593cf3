/*
 * Protobuf nano messages for media contents: audio, a custom payload, an emoticon with nested
 * tags, a file, an image and forwarded messages. Every class starts its fields at their proto
 * defaults. writeTo emits the non-default fields in field-number order, and computeSerializedSize
 * counts exactly those bytes. mergeFrom reads tags until the input ends, replacing scalar fields
 * and appending repeated entries. parseFrom builds a fresh instance from a byte array and throws
 * InvalidProtocolBufferNanoException on malformed input.
 */
package com.kuaishou.im.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.im.proto.message.ForwardMessage;

import java.io.IOException;

/**
 * Contents of the media message types.
 */
public interface MessageProto {

    /**
     * Audio content: uri in field 1, duration in field 2 and type in field 3.
     */
    final class AudioContent extends MessageNano {
        public String uri = "";
        public int duration = 0;
        public String type = "";

        public AudioContent() {
            // -1 marks the size as not yet computed; the next size computation fills it in.
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A null or empty uri is omitted and reads back as the empty default.
            if (this.uri != null && !this.uri.equals("")) {
                output.writeString(1, this.uri);
            }
            if (this.duration != 0) {
                // A zero duration is not written; a duration of 300 costs 1 tag byte plus a 2-byte
                // varint, 3 bytes in all.
                output.writeInt32(2, this.duration);
            }
            if (this.type != null && !this.type.equals("")) {
                output.writeString(3, this.type);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Adds each field's tag and value bytes on top of super's count, skipping the same
            // defaults as writeTo so the two totals match.
            int size = super.computeSerializedSize();
            if (this.uri != null && !this.uri.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.uri);
            }
            if (this.duration != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.duration);
            }
            if (this.type != null && !this.type.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.type);
            }
            return size;
        }

        @Override
        public AudioContent mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // readTag returns 0 once the input is exhausted, which ends the loop.
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    this.uri = input.readString();
                } else if (tag == 16) {
                    this.duration = input.readInt32();
                } else if (tag == 26) {
                    this.type = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * Merges the data into a new instance, so fields absent from the data keep their defaults.
         */
        public static AudioContent parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AudioContent(), data);
        }
    }

    /**
     * Custom content: a single string payload in field 1.
     */
    final class CustomContent extends MessageNano {
        public String payload = "";

        public CustomContent() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // An empty payload writes nothing, so a default CustomContent serializes to zero
            // bytes.
            if (this.payload != null && !this.payload.equals("")) {
                output.writeString(1, this.payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // A 200-byte payload costs 1 tag byte, 2 length bytes (200 is above 127), then the 200
            // bytes, 203 in all.
            if (this.payload != null && !this.payload.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.payload);
            }
            return size;
        }

        @Override
        public CustomContent mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    // Reached for tag 10, field 1 length-delimited; a repeated occurrence replaces
                    // the earlier payload.
                    this.payload = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * Throws InvalidProtocolBufferNanoException when the bytes cannot be parsed.
         */
        public static CustomContent parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new CustomContent(), data);
        }
    }

    /**
     * Emoticon content: url, id, height, width, packageId, name and type in fields 1 to 7, and
     * repeated name/value Tag entries in field 8.
     */
    final class EmoticonContent extends MessageNano {
        /**
         * Nested message holding one name in field 1 and one value in field 2.
         */
        public static final class Tag extends MessageNano {
            public String name = "";
            public String value = "";

            public Tag() {
                this.cachedSize = -1;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // Each string is written only if non-null and non-empty, in field order.
                if (this.name != null && !this.name.equals("")) {
                    output.writeString(1, this.name);
                }
                if (this.value != null && !this.value.equals("")) {
                    output.writeString(2, this.value);
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                // Counts the same two strings that writeTo writes; a name of "ab" and a value of
                // "c" give (1+1+2)+(1+1+1) = 7 bytes.
                int size = super.computeSerializedSize();
                if (this.name != null && !this.name.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
                }
                if (this.value != null && !this.value.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
                }
                return size;
            }

            @Override
            public Tag mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    // Tag 0 marks the end of input; tags 10 and 18 are fields 1 and 2, both
                    // length-delimited.
                    if (tag == 0) {
                        return this;
                    } else if (tag == 10) {
                        this.name = input.readString();
                    } else if (tag == 18) {
                        this.value = input.readString();
                    } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                }
            }

            /**
             * Parses one Tag from a byte array; missing fields stay empty strings.
             */
            public static Tag parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Tag(), data);
            }
        }

        public String url = "";
        public String id = "";
        public int height = 0;
        public int width = 0;
        public String packageId = "";
        public String name = "";
        public int type = 0;
        /**
         * Starts as an empty array, not null, although the write and count passes below also
         * accept null.
         */
        public Tag[] tags = new Tag[0];

        public EmoticonContent() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.url != null && !this.url.equals("")) {
                output.writeString(1, this.url);
            }
            if (this.id != null && !this.id.equals("")) {
                output.writeString(2, this.id);
            }
            // Zero ints are skipped; a negative one still costs 10 bytes, because int32 is
            // sign-extended.
            if (this.height != 0) {
                output.writeInt32(3, this.height);
            }
            if (this.width != 0) {
                output.writeInt32(4, this.width);
            }
            if (this.packageId != null && !this.packageId.equals("")) {
                output.writeString(5, this.packageId);
            }
            if (this.name != null && !this.name.equals("")) {
                output.writeString(6, this.name);
            }
            if (this.type != 0) {
                output.writeInt32(7, this.type);
            }
            // A null tags array is read as empty, and null entries are skipped, so they never
            // reach the output.
            for (Tag v : this.tags != null ? this.tags : new Tag[0]) {
                if (v != null) {
                    // writeMessage frames each Tag with its cached size, so a Tag must not change
                    // between the size pass and this write.
                    output.writeMessage(8, v);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // The total must equal the bytes writeTo emits, field by field and with the same
            // skips.
            int size = super.computeSerializedSize();
            if (this.url != null && !this.url.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.url);
            }
            if (this.id != null && !this.id.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.id);
            }
            if (this.height != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.height);
            }
            if (this.width != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.width);
            }
            if (this.packageId != null && !this.packageId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.packageId);
            }
            if (this.name != null && !this.name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.name);
            }
            if (this.type != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(7, this.type);
            }
            for (Tag v : this.tags != null ? this.tags : new Tag[0]) {
                if (v != null) {
                    // computeMessageSize covers the tag byte, the length varint and the Tag's own
                    // size, and refreshes that Tag's cached size.
                    size += CodedOutputByteBufferNano.computeMessageSize(8, v);
                }
            }
            return size;
        }

        @Override
        public EmoticonContent mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // Tag 0 marks the end of input and returns the message built so far.
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    this.url = input.readString();
                } else if (tag == 18) {
                    this.id = input.readString();
                } else if (tag == 24) {
                    // Tags 24, 32 and 56 are fields 3, 4 and 7 as varints; tags 42 and 50 are
                    // fields 5 and 6, length-delimited.
                    this.height = input.readInt32();
                } else if (tag == 32) {
                    this.width = input.readInt32();
                } else if (tag == 42) {
                    this.packageId = input.readString();
                } else if (tag == 50) {
                    this.name = input.readString();
                } else if (tag == 56) {
                    this.type = input.readInt32();
                } else if (tag == 66) {
                    Tag v = new Tag();
                    input.readMessage(v);
                    // Copies into an array one slot longer and puts the new Tag last, keeping wire
                    // order; a null array starts with one slot, and merging into an instance that
                    // already has tags appends to them.
                    this.tags = this.tags == null ? new Tag[1] : java.util.Arrays.copyOf(this.tags, this.tags.length + 1);
                    this.tags[this.tags.length - 1] = v;
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * Parses into a fresh instance, so the tags come only from the data.
         */
        public static EmoticonContent parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new EmoticonContent(), data);
        }
    }

    /**
     * File content: uri in field 1 and the file name in field 2.
     */
    final class FileContent extends MessageNano {
        public String uri = "";
        public String name = "";

        public FileContent() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Both strings are left out when null or empty, and they read back as empty strings.
            if (this.uri != null && !this.uri.equals("")) {
                output.writeString(1, this.uri);
            }
            if (this.name != null && !this.name.equals("")) {
                output.writeString(2, this.name);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Counts tag, length and UTF-8 bytes for each present string; a name of "a.txt" adds 1
            // + 1 + 5 = 7.
            int size = super.computeSerializedSize();
            if (this.uri != null && !this.uri.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.uri);
            }
            if (this.name != null && !this.name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.name);
            }
            return size;
        }

        @Override
        public FileContent mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    this.uri = input.readString();
                } else if (tag == 18) {
                    this.name = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * Throws InvalidProtocolBufferNanoException on malformed bytes.
         */
        public static FileContent parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new FileContent(), data);
        }
    }

    /**
     * Image content: uri in field 1, width in field 2 and height in field 3.
     */
    final class ImageContent extends MessageNano {
        public String uri = "";
        public int width = 0;
        public int height = 0;

        public ImageContent() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.uri != null && !this.uri.equals("")) {
                output.writeString(1, this.uri);
            }
            // Zero dimensions are omitted, so an unset size round-trips as 0.
            if (this.width != 0) {
                output.writeInt32(2, this.width);
            }
            if (this.height != 0) {
                output.writeInt32(3, this.height);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.uri != null && !this.uri.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.uri);
            }
            // A width of 1080 costs 1 tag byte and a 2-byte varint, 3 bytes.
            if (this.width != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.width);
            }
            if (this.height != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.height);
            }
            return size;
        }

        @Override
        public ImageContent mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    this.uri = input.readString();
                } else if (tag == 16) {
                    this.width = input.readInt32();
                } else if (tag == 24) {
                    this.height = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * Parses into a fresh ImageContent; a repeated field keeps its last value.
         */
        public static ImageContent parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ImageContent(), data);
        }
    }

    /**
     * Forwarded content: a title in field 1 and the forwarded ForwardMessage entries, in order, as
     * repeated field 2.
     */
    final class ForwardContent extends MessageNano {
        public String title = "";
        public ForwardMessage[] messages = new ForwardMessage[0];

        public ForwardContent() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.title != null && !this.title.equals("")) {
                output.writeString(1, this.title);
            }
            // A null array or null entries are skipped, so only the present messages are written,
            // in array order.
            for (ForwardMessage v : this.messages != null ? this.messages : new ForwardMessage[0]) {
                if (v != null) {
                    output.writeMessage(2, v);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Each present message adds its tag byte, its length varint and its own size; null
            // entries add nothing, as in writeTo.
            int size = super.computeSerializedSize();
            if (this.title != null && !this.title.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.title);
            }
            for (ForwardMessage v : this.messages != null ? this.messages : new ForwardMessage[0]) {
                if (v != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(2, v);
                }
            }
            return size;
        }

        @Override
        public ForwardContent mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    this.title = input.readString();
                } else if (tag == 18) {
                    ForwardMessage v = new ForwardMessage();
                    input.readMessage(v);
                    // The array grows by one per message, preserving wire order; a null array
                    // starts with one slot.
                    this.messages = this.messages == null ? new ForwardMessage[1] : java.util.Arrays.copyOf(this.messages, this.messages.length + 1);
                    this.messages[this.messages.length - 1] = v;
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * Parses into a fresh instance, so the list holds only the messages present in the data.
         */
        public static ForwardContent parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ForwardContent(), data);
        }
    }
}

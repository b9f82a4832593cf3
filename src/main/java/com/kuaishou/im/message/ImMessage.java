/*
 * Protobuf nano message for a video: URI, cover URI, duration, width, height and type in fields 1
 * to 6. writeTo emits only the fields that differ from their defaults, and computeSerializedSize
 * adds up exactly those same fields. mergeFrom dispatches on each wire tag until the input ends.
 */
package com.kuaishou.im.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Video message content.
 */
public interface ImMessage {

    final class Video extends MessageNano {
        public String uri = "";
        public String coverUri = "";
        public int duration = 0;
        public int width = 0;
        public int height = 0;
        public String type = "";

        public Video() {
            // -1 means the serialized size has not been computed yet.
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Strings are written only when non-null and non-empty; a uri of "abc" costs 1 tag
            // byte, 1 length byte and 3 data bytes, 5 in all.
            if (this.uri != null && !this.uri.equals("")) {
                output.writeString(1, this.uri);
            }
            if (this.coverUri != null && !this.coverUri.equals("")) {
                output.writeString(2, this.coverUri);
            }
            // Zero ints are left out; a negative int32 is sign-extended and takes a 10-byte
            // varint.
            if (this.duration != 0) {
                output.writeInt32(3, this.duration);
            }
            if (this.width != 0) {
                output.writeInt32(4, this.width);
            }
            if (this.height != 0) {
                output.writeInt32(5, this.height);
            }
            if (this.type != null && !this.type.equals("")) {
                output.writeString(6, this.type);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must add exactly what writeTo writes, because the output buffer is sized from this
            // total.
            int size = super.computeSerializedSize();
            if (this.uri != null && !this.uri.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.uri);
            }
            if (this.coverUri != null && !this.coverUri.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.coverUri);
            }
            if (this.duration != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.duration);
            }
            if (this.width != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.width);
            }
            if (this.height != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.height);
            }
            if (this.type != null && !this.type.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.type);
            }
            return size;
        }

        @Override
        public Video mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    // readTag returns 0 once the input is used up.
                    return this;
                } else if (tag == 10) {
                    // Tag 10 is (1 << 3) | 2: field 1, length-delimited; 18 is field 2 in the same
                    // way.
                    this.uri = input.readString();
                } else if (tag == 18) {
                    this.coverUri = input.readString();
                } else if (tag == 24) {
                    // Tag 24 is (3 << 3) | 0: field 3 as a varint; 32 and 40 are fields 4 and 5
                    // the same way, and 50 is field 6, length-delimited.
                    this.duration = input.readInt32();
                } else if (tag == 32) {
                    this.width = input.readInt32();
                } else if (tag == 40) {
                    this.height = input.readInt32();
                } else if (tag == 50) {
                    this.type = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * Parses into a fresh Video; a later value for the same field replaces an earlier one.
         */
        public static Video parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Video(), data);
        }
    }
}

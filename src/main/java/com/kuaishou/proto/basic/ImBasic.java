/*
 * Declares Header, a key/value string pair, as a protobuf nano message nested in the interface.
 * Each string is written only when it is non-null and non-empty, so after a round trip a null key
 * or value comes back as the default empty string. computeSerializedSize mirrors writeTo test for
 * test. When a field repeats in the input, mergeFrom keeps the last value seen.
 */
package com.kuaishou.proto.basic;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Basic wire types.
 */
public interface ImBasic {

    final class Header extends MessageNano {
        public String key = "";
        public String value = "";

        public Header() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Example: key "k" with an empty value writes only the bytes 10, 1, 'k', and
            // computeSerializedSize reports 3 to match.
            if (this.key != null && !this.key.equals("")) {
                output.writeString(1, this.key);
            }
            if (this.value != null && !this.value.equals("")) {
                output.writeString(2, this.value);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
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
        public Header mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    this.key = input.readString();
                } else if (tag == 18) {
                    // Tag 18 is field 2 with wire type 2, length-delimited: 2 << 3 | 2.
                    this.value = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    // Unknown fields are skipped and not kept. parseUnknownField returns false
                    // only on an end-group tag, and that ends this message's parse.
                    return this;
                }
            }
        }

        public static Header parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Header(), data);
        }
    }
}

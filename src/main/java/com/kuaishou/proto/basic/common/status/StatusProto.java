/*
 * Defines two small protobuf nano messages: SendStatus, with one int32 status in field 1, and
 * SessionInfo, with one string sessionId in field 1. Both follow the same cycle. The constructor
 * clears the cached size, writeTo and computeSerializedSize skip defaults under identical tests,
 * and mergeFrom reads tags until the input ends. ChannelInfoProto.Body nests both, so their
 * computed sizes become length prefixes there.
 */
package com.kuaishou.proto.basic.common.status;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Send status of a channel.
 */
public interface StatusProto {

    final class SendStatus extends MessageNano {
        public int status = 0;

        public SendStatus() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A status of 0 is never written, so a reader cannot tell an explicit 0 from an absent
            // field: both parse back as 0.
            if (this.status != 0) {
                output.writeInt32(1, this.status);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.status != 0) {
                // Example: status 3 costs 2 bytes, tag 8 plus one varint byte. A negative status
                // is sign-extended to a 10-byte varint and costs 11 bytes.
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.status);
            }
            return size;
        }

        @Override
        public SendStatus mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 8) {
                    this.status = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static SendStatus parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SendStatus(), data);
        }
    }

    final class SessionInfo extends MessageNano {
        public String sessionId = "";

        public SessionInfo() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.sessionId != null && !this.sessionId.equals("")) {
                output.writeString(1, this.sessionId);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Example: sessionId "abc" adds 5 bytes: tag 10, length 3, then three UTF-8 bytes.
            if (this.sessionId != null && !this.sessionId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.sessionId);
            }
            return size;
        }

        @Override
        public SessionInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    // If field 1 repeats, this overwrites the earlier value, so the last sessionId
                    // in the input wins.
                    this.sessionId = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static SessionInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SessionInfo(), data);
        }
    }
}

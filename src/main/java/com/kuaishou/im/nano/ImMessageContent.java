/*
 * Three protobuf messages that carry the body of an IM message: plain text, a recall record, and a
 * quote record. Each one writes its non-default fields in field-number order and computes a
 * matching byte count. Each reads fields back in a tag loop that ends on tag 0 or on an end-group
 * tag. RecalledMessage and ReferMessage embed a ForwardMessage as field 2, and ReferMessage also
 * nests ReferInfo, which holds a quoted payload as raw bytes. computeSerializedSize must test
 * exactly the same conditions as writeTo, because the length prefix a parent writes for a nested
 * message comes from the child's computed size.
 */
package com.kuaishou.im.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.im.common.notice.NoticeProto;
import com.kuaishou.im.proto.message.ForwardMessage;

import java.io.IOException;

/**
 * Contents of text, recalled and quote messages.
 */
public interface ImMessageContent {

    /**
     * A single-string body. An empty or null text serializes to zero bytes, and parsing zero bytes
     * gives text equal to the empty string.
     */
    final class TextContent extends MessageNano {
        public String text = "";

        public TextContent() {
            // -1 means no size is cached yet, so the library computes it through
            // computeSerializedSize the first time a cached size is asked for.
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Null and empty are both skipped, so a text set to empty cannot be told apart on the
            // wire from one never set.
            if (this.text != null && !this.text.equals("")) {
                output.writeString(1, this.text);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.text != null && !this.text.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.text);
            }
            return size;
        }

        @Override
        public TextContent mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // readTag returns 0 at the end of the input, which ends the loop normally and
                // returns the filled message.
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    this.text = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * Truncated or malformed bytes raise InvalidProtocolBufferNanoException rather than
         * returning a partly filled message.
         */
        public static TextContent parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new TextContent(), data);
        }
    }

    /**
     * A recall record made of a notice and the ForwardMessage being recalled; both are optional
     * and stay null when absent.
     */
    final class RecalledMessage extends MessageNano {
        public NoticeProto.Notice notice = null;
        public ForwardMessage originMessage = null;

        public RecalledMessage() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.notice != null) {
                output.writeMessage(1, this.notice);
            }
            if (this.originMessage != null) {
                output.writeMessage(2, this.originMessage);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.notice != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.notice);
            }
            if (this.originMessage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.originMessage);
            }
            return size;
        }

        @Override
        public RecalledMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    // A second field 1 merges into the existing Notice rather than replacing it,
                    // following protobuf's rules for merging messages.
                    if (this.notice == null) {
                        this.notice = new NoticeProto.Notice();
                    }
                    input.readMessage(this.notice);
                } else if (tag == 18) {
                    // Tag 18 is field 2, length-delimited: (2 << 3) | 2. The ForwardMessage is
                    // allocated only when that field actually appears.
                    if (this.originMessage == null) {
                        this.originMessage = new ForwardMessage();
                    }
                    input.readMessage(this.originMessage);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static RecalledMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new RecalledMessage(), data);
        }
    }

    final class ReferMessage extends MessageNano {
        /**
         * Describes what is quoted: an integer kind plus a quoted message kept as raw bytes that
         * this class never decodes.
         */
        public static final class ReferInfo extends MessageNano {
            public int referType = 0;
            public byte[] referMessage = WireFormatNano.EMPTY_BYTES;

            public ReferInfo() {
                this.cachedSize = -1;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // A negative referType is sign-extended to a 10-byte varint. For example, -1 costs
                // 11 bytes with its tag, while 1 costs 2.
                if (this.referType != 0) {
                    output.writeInt32(1, this.referType);
                }
                if (this.referMessage != null && this.referMessage.length > 0) {
                    output.writeBytes(2, this.referMessage);
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (this.referType != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(1, this.referType);
                }
                if (this.referMessage != null && this.referMessage.length > 0) {
                    size += CodedOutputByteBufferNano.computeBytesSize(2, this.referMessage);
                }
                return size;
            }

            @Override
            public ReferInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    if (tag == 0) {
                        return this;
                    } else if (tag == 8) {
                        this.referType = input.readInt32();
                    } else if (tag == 18) {
                        this.referMessage = input.readBytes();
                    } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                }
            }

            public static ReferInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new ReferInfo(), data);
            }
        }

        public ReferInfo referInfo = null;
        /**
         * The quoted message as a parsed ForwardMessage. It is separate from
         * ReferInfo.referMessage, and nothing here keeps the two in step.
         */
        public ForwardMessage referMessage = null;

        public ReferMessage() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.referInfo != null) {
                output.writeMessage(1, this.referInfo);
            }
            if (this.referMessage != null) {
                output.writeMessage(2, this.referMessage);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.referInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.referInfo);
            }
            if (this.referMessage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.referMessage);
            }
            return size;
        }

        @Override
        public ReferMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    if (this.referInfo == null) {
                        this.referInfo = new ReferInfo();
                    }
                    // A repeated field 1 merges into the same ReferInfo, so a later referType
                    // overrides an earlier one and a later non-empty byte payload replaces the
                    // earlier one.
                    input.readMessage(this.referInfo);
                } else if (tag == 18) {
                    if (this.referMessage == null) {
                        this.referMessage = new ForwardMessage();
                    }
                    input.readMessage(this.referMessage);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static ReferMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ReferMessage(), data);
        }
    }
}

/*
 * Protobuf nano message with a text string in field 1 and repeated NoticeSpan messages in field 2.
 * writeTo and computeSerializedSize skip the same default values, so the counted size matches the
 * bytes written. mergeFrom reads the fields back by wire tag until the input ends.
 */
package com.kuaishou.im.common.notice;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kwai.imsdk.internal.data.NoticeSpan;

import java.io.IOException;

/**
 * A notice text with formatted spans.
 */
public interface NoticeProto {

    final class Notice extends MessageNano {
        public String text = "";
        public NoticeSpan[] spans = new NoticeSpan[0];

        public Notice() {
            // -1 marks the cached size as not yet computed.
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A null or empty text is not written, so it reads back as the empty default.
            if (this.text != null && !this.text.equals("")) {
                output.writeString(1, this.text);
            }
            // A null array counts as empty, and null elements are skipped.
            for (NoticeSpan v : this.spans != null ? this.spans : new NoticeSpan[0]) {
                if (v != null) {
                    output.writeMessage(2, v);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must count exactly the fields writeTo writes, because the output buffer is sized
            // from this total.
            int size = super.computeSerializedSize();
            if (this.text != null && !this.text.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.text);
            }
            for (NoticeSpan v : this.spans != null ? this.spans : new NoticeSpan[0]) {
                if (v != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(2, v);
                }
            }
            return size;
        }

        @Override
        public Notice mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // readTag returns 0 at the end of the input, which ends the loop.
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    this.text = input.readString();
                } else if (tag == 18) {
                    NoticeSpan v = new NoticeSpan();
                    input.readMessage(v);
                    // The array grows by one slot per span and the new span goes last, keeping
                    // wire order; a null array starts with one slot.
                    this.spans = this.spans == null ? new NoticeSpan[1] : java.util.Arrays.copyOf(this.spans, this.spans.length + 1);
                    this.spans[this.spans.length - 1] = v;
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * Throws InvalidProtocolBufferNanoException when the bytes are not a valid message.
         */
        public static Notice parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Notice(), data);
        }
    }
}

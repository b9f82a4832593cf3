/*
 * Wraps a StatusProto.SendStatus and a StatusProto.SessionInfo as fields 1 and 2 of one protobuf
 * nano message. Either sub-message may be null; a null one is not written and adds nothing to the
 * size. On reading, each length-delimited field is merged into the existing sub-message, which is
 * created only the first time it is seen. A second occurrence of the same field therefore combines
 * with the first instead of replacing it.
 */
package com.kuaishou.proto.basic.channel.info;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.proto.basic.common.status.StatusProto;

import java.io.IOException;

/**
 * Pushed when the basic info of a channel changes.
 */
public interface ChannelInfoProto {

    final class Body extends MessageNano {
        public StatusProto.SendStatus sendStatus = null;
        public StatusProto.SessionInfo session = null;

        public Body() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.sendStatus != null) {
                output.writeMessage(1, this.sendStatus);
            }
            if (this.session != null) {
                output.writeMessage(2, this.session);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Must test the same nulls as writeTo. Each nested size counts the tag, the length
            // varint and the sub-message's own bytes.
            if (this.sendStatus != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.sendStatus);
            }
            if (this.session != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.session);
            }
            return size;
        }

        @Override
        public Body mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    // Created only on demand, so an absent field stays null after parsing and
                    // callers must null-check sendStatus and session.
                    if (this.sendStatus == null) {
                        this.sendStatus = new StatusProto.SendStatus();
                    }
                    input.readMessage(this.sendStatus);
                } else if (tag == 18) {
                    if (this.session == null) {
                        this.session = new StatusProto.SessionInfo();
                    }
                    // readMessage reads the length prefix and limits the nested parse to that many
                    // bytes before control returns to this loop.
                    input.readMessage(this.session);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static Body parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Body(), data);
        }
    }
}

/*
 * Bundles a MessageRequest, a ReadTarget, a RequestOptions and an opaque byte payload as fields 1
 * to 4 of one protobuf nano message. The three nested messages stay null until they are set or
 * parsed. The payload defaults to a zero-length array, so an empty or null payload writes nothing.
 * Writing goes through the fields in number order; reading accepts them in any order and merges a
 * repeated nested field into the existing instance.
 */
package com.kuaishou.proto.basic.passthrough.payload;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.im.proto.basic.ReadTarget;
import com.kuaishou.proto.basic.config.option.RequestOptions;
import com.kuaishou.proto.im.message.MessageRequest;

import java.io.IOException;

/**
 * A message passed through the IM link to the app.
 */
public final class PassThroughMessage extends MessageNano {
    public MessageRequest request = null;
    public ReadTarget response = null;
    public RequestOptions options = null;
    /**
     * WireFormatNano.EMPTY_BYTES has zero length, so an unset payload and an empty one look the
     * same on the wire.
     */
    public byte[] payload = WireFormatNano.EMPTY_BYTES;

    public PassThroughMessage() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.request != null) {
            output.writeMessage(1, this.request);
        }
        if (this.response != null) {
            output.writeMessage(2, this.response);
        }
        if (this.options != null) {
            output.writeMessage(3, this.options);
        }
        // Null and zero-length payloads are both skipped, and a reader then gets back the empty
        // default, not null.
        if (this.payload != null && this.payload.length > 0) {
            output.writeBytes(4, this.payload);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.request != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.request);
        }
        if (this.response != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.response);
        }
        if (this.options != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.options);
        }
        if (this.payload != null && this.payload.length > 0) {
            // A bytes field costs the tag, the length varint and the content. Example: a 200-byte
            // payload adds 1 + 2 + 200 = 203 bytes.
            size += CodedOutputByteBufferNano.computeBytesSize(4, this.payload);
        }
        return size;
    }

    @Override
    public PassThroughMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tags 10, 18 and 26 carry the nested fields 1 to 3, and 34 carries the payload. All
            // use wire type 2, so each tag equals the field number times 8 plus 2.
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                if (this.request == null) {
                    this.request = new MessageRequest();
                }
                input.readMessage(this.request);
            } else if (tag == 18) {
                if (this.response == null) {
                    this.response = new ReadTarget();
                }
                input.readMessage(this.response);
            } else if (tag == 26) {
                if (this.options == null) {
                    this.options = new RequestOptions();
                }
                input.readMessage(this.options);
            } else if (tag == 34) {
                // The payload is replaced outright, not appended to, when field 4 appears twice.
                this.payload = input.readBytes();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static PassThroughMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PassThroughMessage(), data);
    }
}

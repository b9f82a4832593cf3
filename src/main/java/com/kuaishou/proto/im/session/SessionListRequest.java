/*
 * Encodes and decodes a request that holds an optional SyncCookie message (field 1) and an int32
 * (field 2). Whether the cookie is present depends on null, and the int32 is written only when it
 * is non-zero.
 */
package com.kuaishou.proto.im.session;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.proto.im.basic.SyncCookie;

import java.io.IOException;

/**
 * Asks the sessions changed since the sync cookie.
 */
public final class SessionListRequest extends MessageNano {
    public SyncCookie syncCookie = null;
    public int foldSessionStatus = 0;

    public SessionListRequest() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // A non-null but empty cookie is still written as a tag plus a zero length, 2 bytes, and
        // decodes here as a non-null cookie again.
        if (this.syncCookie != null) {
            output.writeMessage(1, this.syncCookie);
        }
        if (this.foldSessionStatus != 0) {
            output.writeInt32(2, this.foldSessionStatus);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.syncCookie != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.syncCookie);
        }
        if (this.foldSessionStatus != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.foldSessionStatus);
        }
        return size;
    }

    @Override
    public SessionListRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                // The existing cookie is reused, so a second field-1 entry, or decoding into a
                // filled request, merges into it instead of replacing it.
                if (this.syncCookie == null) {
                    this.syncCookie = new SyncCookie();
                }
                input.readMessage(this.syncCookie);
            } else if (tag == 16) {
                // Tag 16 is field 2 as a varint; tag 10 above is field 1, length-delimited.
                this.foldSessionStatus = input.readInt32();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static SessionListRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SessionListRequest(), data);
    }
}

/*
 * A user identity made of an int app id, a long uid and an optional nickname, carried as protobuf
 * fields 1 to 3. writeTo and computeSerializedSize skip zero and empty values under identical
 * tests. mergeFrom accepts the tags in any order, and the last value of each field wins.
 */
package com.kuaishou.im.proto.basic;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A user on the IM wire: app id plus user id (nickname only in forwarded copies).
 */
public final class ReadTarget extends MessageNano {
    /**
     * All three fields use their zero value as the default and are never written when at it, so 0
     * or "" cannot be told apart from absent.
     */
    public int appId = 0;
    public long uid = 0L;
    public String nickname = "";

    public ReadTarget() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.appId != 0) {
            output.writeInt32(1, this.appId);
        }
        // uid is a plain int64 varint: a uid of 300 takes 2 value bytes plus a 1-byte tag, while
        // any negative uid takes 10 value bytes.
        if (this.uid != 0) {
            output.writeInt64(2, this.uid);
        }
        if (this.nickname != null && !this.nickname.equals("")) {
            output.writeString(3, this.nickname);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.appId != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.appId);
        }
        if (this.uid != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.uid);
        }
        if (this.nickname != null && !this.nickname.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.nickname);
        }
        return size;
    }

    @Override
    public ReadTarget mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 8) {
                this.appId = input.readInt32();
            } else if (tag == 16) {
                this.uid = input.readInt64();
            } else if (tag == 26) {
                this.nickname = input.readString();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    /**
     * Bytes that end early or hold a bad varint raise InvalidProtocolBufferNanoException.
     */
    public static ReadTarget parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ReadTarget(), data);
    }
}

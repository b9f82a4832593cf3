/*
 * Holds a filterType int, a maxLogId long and a timeZone string, and encodes them as protobuf
 * fields 1, 2 and 3 through the nano runtime. clear() sets zero and empty defaults. writeTo() and
 * computeSerializedSize() leave out defaults with matching tests, and mergeFrom() loops over tags
 * until the input ends, skipping unknown ones.
 */
package com.kuaishou.protobuf.log.common.nano.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Session part of the legacy common package.
 */
public final class SessionInfo extends MessageNano {
    private static volatile SessionInfo[] _emptyArray;
    public int filterType;
    public long maxLogId;
    public String timeZone;

    public static SessionInfo[] emptyArray() {
        if (SessionInfo._emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (SessionInfo._emptyArray == null) {
                    SessionInfo._emptyArray = new SessionInfo[0];
                }
            }
        }
        return SessionInfo._emptyArray;
    }

    public SessionInfo() {
        this.clear();
    }

    /**
     * Resets to defaults and sets cachedSize to -1, so a size computed before the reset is not
     * reused.
     */
    public final SessionInfo clear() {
        this.filterType = 0;
        this.maxLogId = 0L;
        this.timeZone = "";
        this.cachedSize = -1;
        return this;
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        if (this.filterType != 0) {
            output.writeInt32(1, this.filterType);
        }
        // maxLogId 0 is not written and reads back as 0, the same as an absent field.
        if (this.maxLogId != 0L) {
            output.writeInt64(2, this.maxLogId);
        }
        if (this.timeZone != null && !this.timeZone.equals("")) {
            output.writeString(3, this.timeZone);
        }
        super.writeTo(output);
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.filterType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.filterType);
        }
        // Varint cost grows with magnitude: maxLogId 300 needs 2 payload bytes plus 1 tag byte, 3
        // in all. A negative value always takes 10 payload bytes.
        if (this.maxLogId != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.maxLogId);
        }
        if (this.timeZone != null && !this.timeZone.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.timeZone);
        }
        return size;
    }

    @Override
    public final SessionInfo mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            switch (tag) {
                case 0: {
                    return this;
                }
                // Tag 8 is field 1 as a varint, 16 is field 2 as a varint, and 26 is field 3
                // length-delimited. The same field read twice keeps the later value.
                case 8: {
                    this.filterType = input.readInt32();
                    continue;
                }
                case 16: {
                    this.maxLogId = input.readInt64();
                    continue;
                }
                case 26: {
                    this.timeZone = input.readString();
                    continue;
                }
                default: {
                    // Unknown tags are skipped without being stored, and an end-group tag makes
                    // this return early.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                }
            }
        }
    }

    /**
     * Malformed bytes raise InvalidProtocolBufferNanoException instead of returning a message.
     */
    public static SessionInfo parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SessionInfo(), data);
    }

    public static SessionInfo parseFrom(final CodedInputByteBufferNano input) throws IOException {
        return new SessionInfo().mergeFrom(input);
    }
}

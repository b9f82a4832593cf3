/*
 * Encodes and decodes a protobuf-nano message holding a repeated SessionPush list, a boolean, a
 * nested Offset message that wraps one int64, and an int32. writeTo and computeSerializedSize walk
 * the fields in the same order with the same skip conditions, because an enclosing message writes
 * this computed size as the length prefix for this message's bytes. mergeFrom dispatches on the
 * raw tag, which packs field number and wire type as (field << 3) | type, and it merges into the
 * current instance rather than resetting it.
 */
package com.kuaishou.proto.message.im;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.im.proto.message.SessionPush;

import java.io.IOException;

/**
 * The sessions changed since the asked offset, and the new offset.
 */
public final class SessionSyncResponse extends MessageNano {
    public static final class Offset extends MessageNano {
        /**
         * Zero is never written, so a zero value and an absent field both read back as 0.
         */
        public long value = 0L;

        public Offset() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.value != 0) {
                output.writeInt64(1, this.value);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.value != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.value);
            }
            return size;
        }

        @Override
        public Offset mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 8) {
                    this.value = input.readInt64();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static Offset parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Offset(), data);
        }
    }

    public SessionPush[] sessions = new SessionPush[0];
    public boolean reset = false;
    public Offset offset = null;
    public int foldStatus = 0;

    public SessionSyncResponse() {
        this.cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // A null array is treated as empty and null entries are skipped, so neither throws;
        // computeSerializedSize applies the same rules, which keeps the size in step with the
        // bytes written.
        for (SessionPush v : this.sessions != null ? this.sessions : new SessionPush[0]) {
            if (v != null) {
                output.writeMessage(1, v);
            }
        }
        if (this.reset) {
            output.writeBool(2, this.reset);
        }
        if (this.offset != null) {
            output.writeMessage(3, this.offset);
        }
        if (this.foldStatus != 0) {
            output.writeInt32(4, this.foldStatus);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        for (SessionPush v : this.sessions != null ? this.sessions : new SessionPush[0]) {
            if (v != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, v);
            }
        }
        if (this.reset) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, this.reset);
        }
        if (this.offset != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.offset);
        }
        if (this.foldStatus != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.foldStatus);
        }
        return size;
    }

    @Override
    public SessionSyncResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            } else if (tag == 10) {
                SessionPush v = new SessionPush();
                input.readMessage(v);
                this.sessions = this.sessions == null ? new SessionPush[1] : java.util.Arrays.copyOf(this.sessions, this.sessions.length + 1);
                this.sessions[this.sessions.length - 1] = v;
            } else if (tag == 16) {
                this.reset = input.readBool();
            } else if (tag == 26) {
                // Repeated field-3 entries merge into the same Offset instance rather than
                // replacing it; a later value overwrites the earlier one.
                if (this.offset == null) {
                    this.offset = new Offset();
                }
                input.readMessage(this.offset);
            } else if (tag == 32) {
                this.foldStatus = input.readInt32();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static SessionSyncResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SessionSyncResponse(), data);
    }
}

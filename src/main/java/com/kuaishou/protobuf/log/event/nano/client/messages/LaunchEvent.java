/*
 * Carries three scalar values describing an app start and encodes them as protobuf varints:
 * launchType as field 1, durationMs as field 2 and coldStart as field 3. Each is emitted only when
 * it differs from its zero default, so a reader cannot tell an explicit 0 or false from an absent
 * field. computeSerializedSize mirrors the conditions in writeTo exactly. mergeFrom overwrites
 * each field from the stream until readTag returns 0.
 */
package com.kuaishou.protobuf.log.event.nano.client.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Legacy app start event: launch type (1 normal, 6 push), time to the home screen, cold start.
 */
public final class LaunchEvent extends MessageNano {
    private static volatile LaunchEvent[] _emptyArray;
    public int launchType;
    public long durationMs;
    public boolean coldStart;

    public static LaunchEvent[] emptyArray() {
        if (LaunchEvent._emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (LaunchEvent._emptyArray == null) {
                    LaunchEvent._emptyArray = new LaunchEvent[0];
                }
            }
        }
        return LaunchEvent._emptyArray;
    }

    public LaunchEvent() {
        this.clear();
    }

    public final LaunchEvent clear() {
        this.launchType = 0;
        this.durationMs = 0L;
        this.coldStart = false;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        // writeInt32 encodes a negative launchType as a ten-byte sign-extended varint, so values
        // below zero cost far more than small positive ones.
        if (this.launchType != 0) {
            output.writeInt32(1, this.launchType);
        }
        if (this.durationMs != 0L) {
            output.writeInt64(2, this.durationMs);
        }
        // Only true is written. With coldStart true this adds 2 bytes: tag 24 followed by the
        // varint 1.
        if (this.coldStart) {
            output.writeBool(3, this.coldStart);
        }
        super.writeTo(output);
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.launchType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.launchType);
        }
        if (this.durationMs != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.durationMs);
        }
        if (this.coldStart) {
            size += CodedOutputByteBufferNano.computeBoolSize(3, this.coldStart);
        }
        return size;
    }

    @Override
    public final LaunchEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            switch (tag) {
                case 0: {
                    return this;
                }
                // Each tag is the field number shifted left three bits with wire type 0, giving 8,
                // 16 and 24 for fields 1, 2 and 3. If the same field arrives with a different wire
                // type, it falls to default and is skipped.
                case 8: {
                    this.launchType = input.readInt32();
                    continue;
                }
                case 16: {
                    this.durationMs = input.readInt64();
                    continue;
                }
                case 24: {
                    this.coldStart = input.readBool();
                    continue;
                }
                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                }
            }
        }
    }

    /**
     * The byte-array overload throws InvalidProtocolBufferNanoException on malformed data. It also
     * throws when parsing stops at an end-group tag instead of at the end of the bytes, which the
     * stream overload below does not check.
     */
    public static LaunchEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new LaunchEvent(), data);
    }

    public static LaunchEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
        return new LaunchEvent().mergeFrom(input);
    }
}

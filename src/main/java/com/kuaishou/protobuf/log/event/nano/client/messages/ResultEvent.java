/*
 * Defines a protobuf message with no declared fields, so it contributes no bytes of its own and
 * parsing only walks past whatever tags appear. It keeps the same shape as its sibling messages
 * (shared empty array, clear, size, write, merge, parseFrom), so it can be nested or carried the
 * same way they are.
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
 * Legacy result event (no fields are set by the app yet).
 */
public final class ResultEvent extends MessageNano {
    private static volatile ResultEvent[] _emptyArray;

    public static ResultEvent[] emptyArray() {
        if (ResultEvent._emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (ResultEvent._emptyArray == null) {
                    ResultEvent._emptyArray = new ResultEvent[0];
                }
            }
        }
        return ResultEvent._emptyArray;
    }

    public ResultEvent() {
        this.clear();
    }

    /**
     * Only the size cache needs resetting because there are no fields; -1 forces the next size
     * query to recompute.
     */
    public final ResultEvent clear() {
        this.cachedSize = -1;
        return this;
    }

    @Override
    public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        super.writeTo(output);
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        return size;
    }

    @Override
    public final ResultEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            switch (tag) {
                case 0: {
                    return this;
                }
                // Every tag is unknown here, so all incoming data is skipped and discarded.
                // Re-serializing a parsed instance therefore yields an empty message.
                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                }
            }
        }
    }

    public static ResultEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ResultEvent(), data);
    }

    public static ResultEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
        return new ResultEvent().mergeFrom(input);
    }
}

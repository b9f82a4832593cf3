/*
 * Encodes and decodes TaskDetailPackage, a protobuf-nano message with no fields of its own.
 * Parsing reads tags until the input ends and skips each one, so any content in the bytes is
 * dropped. Writing and sizing defer entirely to MessageNano, which keeps the two consistent.
 * parseFrom builds a fresh instance whose constructor calls clear, and emptyArray hands every
 * caller one shared zero-length array.
 */
package com.kuaishou.proto.log.task.message.nano.detail;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Task detail attached to a legacy task event.
 */
public interface TaskDetailProto {
    final class TaskDetailPackage extends MessageNano {
        /**
         * Volatile so that a thread which sees a non-null value in the unlocked check also sees
         * the fully built array.
         */
        private static volatile TaskDetailPackage[] _emptyArray;

        public static TaskDetailPackage[] emptyArray() {
            // Double-checked lazy init: the outer check avoids taking the lock once the array is
            // set, and the inner check stops two threads that both saw null from each creating an
            // array, so every caller gets the same instance.
            if (TaskDetailPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (TaskDetailPackage._emptyArray == null) {
                        TaskDetailPackage._emptyArray = new TaskDetailPackage[0];
                    }
                }
            }
            return TaskDetailPackage._emptyArray;
        }

        public TaskDetailPackage() {
            this.clear();
        }

        public final TaskDetailPackage clear() {
            // -1 marks the cached size as not yet computed, so the next size query recomputes it
            // instead of reusing an old value.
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
        public final TaskDetailPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    default: {
                        // A false result ends the parse early and returns the instance as it
                        // stands.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        public static TaskDetailPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new TaskDetailPackage(), data);
        }

        public static TaskDetailPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new TaskDetailPackage().mergeFrom(input);
        }
    }
}

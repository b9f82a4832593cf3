/*
 * Defines LogEvent, a client log record that joins a timestamp and session id with an optional
 * CommonPackage, EventPackage and ClientStat.StatPackage, and LogBatch, which carries events as
 * repeated field 1. Both are nano messages whose writeTo and computeSerializedSize use the same
 * presence tests, so the size MessageNano caches for a nested event matches the bytes written
 * inside a batch. A batch parses each event by handing it to readMessage, which calls
 * LogEvent.mergeFrom and fills the nested packages the same way. Fields at their default value are
 * left out of the encoding, and unknown tags are skipped.
 */
package com.kuaishou.protobuf.log.common.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.protobuf.log.event.nano.client.messages.EventPackage;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;

import java.io.IOException;

/**
 * Legacy client log: one LogEvent per logged event; LogSender uploads them as a LogBatch.
 * logId and id both carry the LOG_RECORD row id once an event is read back from storage.
 */
public interface LogProto {
    /**
     * timestamp, logId and id are int64 varints omitted when zero, sessionId is omitted when
     * empty, and each sub-package is omitted when null.
     */
    final class LogEvent extends MessageNano {
        private static volatile LogEvent[] _emptyArray;
        public long timestamp;
        public CommonProto.CommonPackage commonPackage;
        public EventPackage eventPackage;
        public ClientStat.StatPackage statEvent;
        public String sessionId;
        public long logId;
        public long id;

        public static LogEvent[] emptyArray() {
            if (LogEvent._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (LogEvent._emptyArray == null) {
                        LogEvent._emptyArray = new LogEvent[0];
                    }
                }
            }
            return LogEvent._emptyArray;
        }

        public LogEvent() {
            this.clear();
        }

        /**
         * Resets every field to the value writeTo treats as absent, so a cleared event serializes
         * to zero bytes; cachedSize -1 forces the next size request to recompute.
         */
        public final LogEvent clear() {
            this.timestamp = 0L;
            this.commonPackage = null;
            this.eventPackage = null;
            this.statEvent = null;
            this.sessionId = "";
            this.logId = 0L;
            this.id = 0L;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.timestamp != 0L) {
                output.writeInt64(1, this.timestamp);
            }
            if (this.commonPackage != null) {
                // writeMessage writes the nested package's cached size as its length prefix, so
                // sizes must be computed, as MessageNano.toByteArray does first, before writeTo
                // runs.
                output.writeMessage(2, this.commonPackage);
            }
            if (this.eventPackage != null) {
                output.writeMessage(3, this.eventPackage);
            }
            if (this.statEvent != null) {
                output.writeMessage(4, this.statEvent);
            }
            if (this.sessionId != null && !this.sessionId.equals("")) {
                output.writeString(5, this.sessionId);
            }
            if (this.logId != 0L) {
                output.writeInt64(6, this.logId);
            }
            if (this.id != 0L) {
                output.writeInt64(7, this.id);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            // For each present field, adds the tag and the encoded value, plus a length prefix for
            // messages and strings; for example, logId 300 takes a one-byte tag and a two-byte
            // varint, adding 3.
            int size = super.computeSerializedSize();
            if (this.timestamp != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.timestamp);
            }
            if (this.commonPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.commonPackage);
            }
            if (this.eventPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.eventPackage);
            }
            if (this.statEvent != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, this.statEvent);
            }
            if (this.sessionId != null && !this.sessionId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.sessionId);
            }
            if (this.logId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(6, this.logId);
            }
            if (this.id != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(7, this.id);
            }
            return size;
        }

        @Override
        public final LogEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tags 8, 48 and 56 are varint fields 1, 6 and 7; 18, 26, 34 and 42 are
                // length-delimited fields 2 to 5; 0 ends the message.
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 8: {
                        this.timestamp = input.readInt64();
                        continue;
                    }
                    case 18: {
                        // Creating a sub-message only when absent lets a repeated field-2 record
                        // merge into the existing package rather than replace it.
                        if (this.commonPackage == null) {
                            this.commonPackage = new CommonProto.CommonPackage();
                        }
                        input.readMessage(this.commonPackage);
                        continue;
                    }
                    case 26: {
                        if (this.eventPackage == null) {
                            this.eventPackage = new EventPackage();
                        }
                        input.readMessage(this.eventPackage);
                        continue;
                    }
                    case 34: {
                        if (this.statEvent == null) {
                            this.statEvent = new ClientStat.StatPackage();
                        }
                        input.readMessage(this.statEvent);
                        continue;
                    }
                    case 42: {
                        this.sessionId = input.readString();
                        continue;
                    }
                    case 48: {
                        this.logId = input.readInt64();
                        continue;
                    }
                    case 56: {
                        this.id = input.readInt64();
                        continue;
                    }
                    default: {
                        // Other tags are skipped and discarded; parsing returns early only when
                        // parseUnknownField returns false.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * Both overloads start from a new LogEvent, so nothing from an earlier parse carries over.
         */
        public static LogEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new LogEvent(), data);
        }

        public static LogEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new LogEvent().mergeFrom(input);
        }
    }

    /**
     * Only field 1 is defined; a batch with no events, or only null slots, encodes to zero bytes.
     */
    final class LogBatch extends MessageNano {
        private static volatile LogBatch[] _emptyArray;
        public LogEvent[] events;

        public static LogBatch[] emptyArray() {
            if (LogBatch._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (LogBatch._emptyArray == null) {
                        LogBatch._emptyArray = new LogBatch[0];
                    }
                }
            }
            return LogBatch._emptyArray;
        }

        public LogBatch() {
            this.clear();
        }

        public final LogBatch clear() {
            // Shares LogEvent's zero-length array instead of allocating one per batch; since
            // nothing can be stored in it, mergeFrom always builds a fresh array before adding
            // events.
            this.events = LogEvent.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Null slots are skipped in both writeTo and computeSerializedSize, so gaps left by a
            // caller disappear on the wire and are absent after parsing.
            if (this.events != null && this.events.length > 0) {
                for (final LogEvent element : this.events) {
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.events != null && this.events.length > 0) {
                for (final LogEvent element : this.events) {
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        @Override
        public final LogBatch mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 10: {
                        // Sizes the new array for the whole run of consecutive tag-10 records
                        // without consuming them, so a run of n events costs one allocation rather
                        // than n.
                        final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.events == null ? 0 : this.events.length;
                        final LogEvent[] newArray = new LogEvent[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.events, 0, newArray, 0, i);
                        }
                        // For a run of 3 into an empty batch, i takes 0 and 1, each time reading
                        // an event and then the next tag 10; the event at index 2 is read without
                        // consuming its following tag, which the outer loop reads next.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new LogEvent();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new LogEvent();
                        input.readMessage(newArray[i]);
                        // Published only after the whole run is read, so if readMessage throws
                        // midway, events keeps its earlier contents.
                        this.events = newArray;
                        continue;
                    }
                    default: {
                        // An unrecognised tag is skipped rather than kept; a false return ends
                        // parsing with the events read so far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * Starts from an empty LogBatch, so the result holds only the events in data.
         */
        public static LogBatch parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new LogBatch(), data);
        }

        public static LogBatch parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new LogBatch().mergeFrom(input);
        }
    }
}

/*
 * Declares the report message and the batch that carries many reports over the wire. ReportEvent
 * pairs per-report metadata (timestamp, increment id, session, time zone) with a CommonPackage, an
 * event package and a stat package, each a nested message left out when null. BatchReportEvent is
 * a repeated list of ReportEvent under field 1. Encoding and decoding nest: writing a batch writes
 * each report with a length prefix, each report writes its packages the same way, and parsing
 * descends through mergeFrom in the same order.
 */
package com.kuaishou.protobuf.log.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.protobuf.log.event.nano.ClientEvent;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;

import java.io.IOException;

/**
 * Kanas report events: one per page, task, launch or stat event; uploaded as a BatchReportEvent.
 */
public interface ClientLog {
    /**
     * Sub-message fields stay null until they are set or parsed, and mergeFrom creates each one
     * the first time its tag is seen.
     */
    final class ReportEvent extends MessageNano {
        private static volatile ReportEvent[] _emptyArray;
        public long clientTimestamp;
        public long clientIncrementId;
        public String sessionId;
        public String timeZone;
        public ClientCommon.CommonPackage commonPackage;
        public ClientEvent.EventPackage eventPackage;
        public ClientStat.StatPackage statPackage;

        public static ReportEvent[] emptyArray() {
            if (ReportEvent._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (ReportEvent._emptyArray == null) {
                        ReportEvent._emptyArray = new ReportEvent[0];
                    }
                }
            }
            return ReportEvent._emptyArray;
        }

        public ReportEvent() {
            this.clear();
        }

        /**
         * Sub-packages are set to null rather than cleared, so any objects previously attached are
         * detached without being modified.
         */
        public final ReportEvent clear() {
            this.clientTimestamp = 0L;
            this.clientIncrementId = 0L;
            this.sessionId = "";
            this.timeZone = "";
            this.commonPackage = null;
            this.eventPackage = null;
            this.statPackage = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Both counters use int64 varints and are written only when nonzero, so a value of 0
            // is dropped and a negative value takes ten bytes.
            if (this.clientTimestamp != 0L) {
                output.writeInt64(1, this.clientTimestamp);
            }
            if (this.clientIncrementId != 0L) {
                output.writeInt64(2, this.clientIncrementId);
            }
            if (this.sessionId != null && !this.sessionId.equals("")) {
                output.writeString(3, this.sessionId);
            }
            if (this.timeZone != null && !this.timeZone.equals("")) {
                output.writeString(4, this.timeZone);
            }
            // Nested packages are length-prefixed with their computed sizes, so a package must not
            // change between computing this report's size and writing it.
            if (this.commonPackage != null) {
                output.writeMessage(5, this.commonPackage);
            }
            if (this.eventPackage != null) {
                output.writeMessage(6, this.eventPackage);
            }
            if (this.statPackage != null) {
                output.writeMessage(7, this.statPackage);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            // Must mirror writeTo condition for condition, because this sum becomes the report's
            // length prefix inside a batch.
            int size = super.computeSerializedSize();
            if (this.clientTimestamp != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.clientTimestamp);
            }
            if (this.clientIncrementId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, this.clientIncrementId);
            }
            if (this.sessionId != null && !this.sessionId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.sessionId);
            }
            if (this.timeZone != null && !this.timeZone.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.timeZone);
            }
            if (this.commonPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, this.commonPackage);
            }
            if (this.eventPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(6, this.eventPackage);
            }
            if (this.statPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(7, this.statPackage);
            }
            return size;
        }

        @Override
        public final ReportEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    // Tags 8 and 16 are varint fields 1 and 2, tags 26 and 34 are string fields 3
                    // and 4, and tags 42, 50 and 58 are message fields 5 to 7.
                    case 8: {
                        this.clientTimestamp = input.readInt64();
                        continue;
                    }
                    case 16: {
                        this.clientIncrementId = input.readInt64();
                        continue;
                    }
                    case 26: {
                        this.sessionId = input.readString();
                        continue;
                    }
                    case 34: {
                        this.timeZone = input.readString();
                        continue;
                    }
                    // An existing commonPackage is merged into rather than replaced, so two
                    // field-5 records in one input combine, with later scalar values winning.
                    case 42: {
                        if (this.commonPackage == null) {
                            this.commonPackage = new ClientCommon.CommonPackage();
                        }
                        input.readMessage(this.commonPackage);
                        continue;
                    }
                    case 50: {
                        if (this.eventPackage == null) {
                            this.eventPackage = new ClientEvent.EventPackage();
                        }
                        input.readMessage(this.eventPackage);
                        continue;
                    }
                    case 58: {
                        if (this.statPackage == null) {
                            this.statPackage = new ClientStat.StatPackage();
                        }
                        input.readMessage(this.statPackage);
                        continue;
                    }
                    // Fields not handled above are skipped and discarded; an end-group tag stops
                    // parsing early.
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
         * Always builds a fresh instance; to merge into an existing report, call mergeFrom on that
         * report instead.
         */
        public static ReportEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ReportEvent(), data);
        }

        public static ReportEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new ReportEvent().mergeFrom(input);
        }
    }

    /**
     * An empty batch serializes to zero bytes because the loop writes nothing for a zero-length
     * array.
     */
    final class BatchReportEvent extends MessageNano {
        private static volatile BatchReportEvent[] _emptyArray;
        /**
         * Defaults to the shared ReportEvent empty array; null elements are skipped on output.
         */
        public ReportEvent[] event;

        public static BatchReportEvent[] emptyArray() {
            if (BatchReportEvent._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (BatchReportEvent._emptyArray == null) {
                        BatchReportEvent._emptyArray = new BatchReportEvent[0];
                    }
                }
            }
            return BatchReportEvent._emptyArray;
        }

        public BatchReportEvent() {
            this.clear();
        }

        public final BatchReportEvent clear() {
            this.event = ReportEvent.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Each report becomes a separate field-1 record: tag byte 10, then the report's length
            // varint, then its bytes.
            if (this.event != null && this.event.length > 0) {
                for (final ReportEvent element : this.event) {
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
            if (this.event != null && this.event.length > 0) {
                for (final ReportEvent element : this.event) {
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        @Override
        public final BatchReportEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 10: {
                        // Consecutive field-1 records are counted, then read in one pass into a
                        // grown copy of the array. For example, an empty batch reading four
                        // back-to-back reports gets length 4, reads slots 0 to 2 each followed by
                        // readTag, then reads slot 3 without one. Reports separated by other
                        // fields are appended by later passes, so input order is kept.
                        final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.event == null ? 0 : this.event.length;
                        final ReportEvent[] newArray = new ReportEvent[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.event, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ReportEvent();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new ReportEvent();
                        input.readMessage(newArray[i]);
                        this.event = newArray;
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
         * Rejects malformed bytes with InvalidProtocolBufferNanoException; the stream overload
         * below does not check where parsing stopped.
         */
        public static BatchReportEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new BatchReportEvent(), data);
        }

        public static BatchReportEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new BatchReportEvent().mergeFrom(input);
        }
    }
}

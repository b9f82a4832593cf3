/*
 * Encodes and decodes a family of protocol buffer messages that describe client events, using the
 * nano runtime's coded byte buffers. EventPackage is the envelope: it holds an optional ShowEvent
 * and an optional TaskEvent. Each of those can point at UrlPackage and ElementPackage sub-messages
 * for both the current and the referring context. RawEventPackage carries the same two slots as
 * pre-encoded byte arrays. Callers fill the public fields, then the base class sizes each message
 * with computeSerializedSize and writes it with writeTo. Reading goes through parseFrom into a
 * mergeFrom loop that dispatches on each tag. clear resets the fields and the cached size.
 */
package com.kuaishou.protobuf.log.event.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

/**
 * Acts only as a namespace; member classes of an interface are implicitly public and static, so
 * each message is used as ClientEvent.TaskEvent and so on.
 */
public interface ClientEvent {
    /**
     * Message with fields numbered 1 to 11; a zero int, empty string or null sub-message counts as
     * absent and is never put on the wire.
     */
    final class TaskEvent extends MessageNano {
        /**
         * Lazily created shared zero-length array; volatile so a thread that sees it non-null also
         * sees the finished array.
         */
        private static volatile TaskEvent[] _emptyArray;
        /**
         * Fields 1 to 5 hold codes from the Type, ElementType, Status, OperationType and
         * OperationDirection constants below. mergeFrom only accepts those ranges, while writeTo
         * sends any non-zero value as it stands.
         */
        public int type;
        public int elementType;
        public int status;
        public int operationType;
        public int operationDirection;
        /**
         * Must stay non-null, because writeTo and computeSerializedSize call equals on it; clear
         * sets it to the empty string.
         */
        public String sessionId;
        /**
         * Sub-messages for fields 7 to 10 are null when absent; mergeFrom creates them on first
         * sight of their tag.
         */
        public UrlPackage urlPackage;
        public ElementPackage elementPackage;
        public UrlPackage referUrlPackage;
        public ElementPackage referElementPackage;
        /**
         * Stored and sent as an opaque string under field 11; nothing here parses its contents.
         */
        public String contentPackage;

        /**
         * Double-checked creation of one zero-length array: the outer check avoids taking the
         * shared lock once the array exists, and the inner check stops two racing threads from
         * both creating it. Sharing is harmless because a zero-length array holds nothing to
         * change.
         */
        public static TaskEvent[] emptyArray() {
            if (TaskEvent._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (TaskEvent._emptyArray == null) {
                        TaskEvent._emptyArray = new TaskEvent[0];
                    }
                }
            }
            return TaskEvent._emptyArray;
        }

        /**
         * Starts from clear so every string is non-null before any write or size call.
         */
        public TaskEvent() {
            this.clear();
        }

        /**
         * Returns this so a reset can be chained; it is also the only way to parse afresh into an
         * existing instance, since mergeFrom keeps earlier values.
         */
        public final TaskEvent clear() {
            this.type = 0;
            this.elementType = 0;
            this.status = 0;
            this.operationType = 0;
            this.operationDirection = 0;
            this.sessionId = "";
            this.urlPackage = null;
            this.elementPackage = null;
            this.referUrlPackage = null;
            this.referElementPackage = null;
            this.contentPackage = "";
            // -1 marks the size as not yet computed, so the next size request recomputes it
            // instead of using a value from before the reset.
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes fields in ascending number order, skipping defaults; each condition here must
         * match the one in computeSerializedSize, or the length prefix a parent writes will
         * disagree with the bytes.
         */
        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // A zero code is not written, and an absent field reads back as zero, so the skip
            // loses nothing on a round trip.
            if (this.type != 0) {
                output.writeInt32(1, this.type);
            }
            if (this.elementType != 0) {
                output.writeInt32(2, this.elementType);
            }
            if (this.status != 0) {
                output.writeInt32(3, this.status);
            }
            if (this.operationType != 0) {
                output.writeInt32(4, this.operationType);
            }
            if (this.operationDirection != 0) {
                output.writeInt32(5, this.operationDirection);
            }
            if (!this.sessionId.equals("")) {
                output.writeString(6, this.sessionId);
            }
            // writeMessage prefixes the sub-message with its cached size, so after changing a
            // sub-message whose size was already computed, sizes must be computed again before
            // writing.
            if (this.urlPackage != null) {
                output.writeMessage(7, this.urlPackage);
            }
            if (this.elementPackage != null) {
                output.writeMessage(8, this.elementPackage);
            }
            if (this.referUrlPackage != null) {
                output.writeMessage(9, this.referUrlPackage);
            }
            if (this.referElementPackage != null) {
                output.writeMessage(10, this.referElementPackage);
            }
            if (!this.contentPackage.equals("")) {
                output.writeString(11, this.contentPackage);
            }
            // Appends whatever the base class writes, after this message's own fields.
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo field by field. For example, type = 1 costs computeInt32Size(1, 1) = one
         * tag byte plus one value byte = 2, while a negative int32 takes ten value bytes because
         * it is sign-extended to 64 bits.
         */
        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.type != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
            }
            if (this.elementType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.elementType);
            }
            if (this.status != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.status);
            }
            if (this.operationType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.operationType);
            }
            if (this.operationDirection != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.operationDirection);
            }
            // A string costs tag + length varint + UTF-8 bytes, so a sessionId of "abc" adds 1 + 1
            // + 3 = 5.
            if (!this.sessionId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.sessionId);
            }
            // computeMessageSize asks the sub-message for its serialized size, which also fills
            // that sub-message's cache for the later writeMessage.
            if (this.urlPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(7, this.urlPackage);
            }
            if (this.elementPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(8, this.elementPackage);
            }
            if (this.referUrlPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(9, this.referUrlPackage);
            }
            if (this.referElementPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(10, this.referElementPackage);
            }
            if (!this.contentPackage.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, this.contentPackage);
            }
            return size;
        }

        /**
         * Reads tags until end of input and merges each known field into this instance; fields
         * absent from the stream keep their current values. Each tag is (field number << 3) | wire
         * type.
         */
        @Override
        public final TaskEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    // readTag yields 0 at the end of the buffer, or at the end of the length limit
                    // when this message is nested inside another.
                    case 0: {
                        return this;
                    }
                    // 8 = field 1 with wire type 0 (varint). The value is always consumed so the
                    // stream stays aligned, but only 0 to 3 are kept; a value of 4 is dropped and
                    // type keeps its previous value.
                    case 8: {
                        final int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3: {
                                this.type = value;
                                continue;
                            }
                        }
                        continue;
                    }
                    // 16 = field 2; accepts 0 to 18, the same set as ElementType. A constant added
                    // there must also be added to this switch, or that value is silently dropped
                    // on read.
                    case 16: {
                        final int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18: {
                                this.elementType = value;
                                continue;
                            }
                        }
                        continue;
                    }
                    // 24 = field 3; accepts 0 to 10, matching the Status constants.
                    case 24: {
                        final int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10: {
                                this.status = value;
                                continue;
                            }
                        }
                        continue;
                    }
                    // 32 = field 4; accepts 0 to 9, matching OperationType.
                    case 32: {
                        final int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9: {
                                this.operationType = value;
                                continue;
                            }
                        }
                        continue;
                    }
                    // 40 = field 5; accepts 0 to 4, matching OperationDirection.
                    case 40: {
                        final int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4: {
                                this.operationDirection = value;
                                continue;
                            }
                        }
                        continue;
                    }
                    // 50 = (6 << 3) | 2, a length-delimited string; a later occurrence replaces an
                    // earlier one.
                    case 50: {
                        this.sessionId = input.readString();
                        continue;
                    }
                    // 58 = field 7, length-delimited. Reusing an existing instance means a
                    // repeated occurrence merges into it field by field rather than replacing it.
                    case 58: {
                        if (this.urlPackage == null) {
                            this.urlPackage = new UrlPackage();
                        }
                        input.readMessage(this.urlPackage);
                        continue;
                    }
                    case 66: {
                        if (this.elementPackage == null) {
                            this.elementPackage = new ElementPackage();
                        }
                        input.readMessage(this.elementPackage);
                        continue;
                    }
                    // 74 = field 9, which uses the same UrlPackage type as field 7 but for the
                    // referring context.
                    case 74: {
                        if (this.referUrlPackage == null) {
                            this.referUrlPackage = new UrlPackage();
                        }
                        input.readMessage(this.referUrlPackage);
                        continue;
                    }
                    // 82 = field 10, the referring-side ElementPackage, merged the same way as
                    // field 8.
                    case 82: {
                        if (this.referElementPackage == null) {
                            this.referElementPackage = new ElementPackage();
                        }
                        input.readMessage(this.referElementPackage);
                        continue;
                    }
                    // 90 = field 11.
                    case 90: {
                        this.contentPackage = input.readString();
                        continue;
                    }
                    // Catches unknown field numbers and known numbers with an unexpected wire
                    // type; for example, field 1 sent length-delimited arrives as tag 10 and is
                    // skipped, so its value is lost. parseUnknownField returns false on an
                    // end-group tag, which ends this message.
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
         * Parses a whole array into a new instance; malformed or truncated bytes raise
         * InvalidProtocolBufferNanoException.
         */
        public static TaskEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new TaskEvent(), data);
        }

        /**
         * Reads until tag 0 or an end-group tag; the caller's buffer and limits decide where that
         * is.
         */
        public static TaskEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new TaskEvent().mergeFrom(input);
        }

        /**
         * Constants for the type field. Source retention keeps the annotation out of class files,
         * while the int constants remain usable at compile time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
            public static final int UNKNOWN_TYPE = 0;
            public static final int USER_OPERATION = 1;
            public static final int STAY_LENGTH_STAT_EVENT = 2;
            public static final int BACKGROUND_TASK_EVENT = 3;
        }

        /**
         * Values 0 to 18; mergeFrom accepts exactly this range for elementType.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ElementType {
            public static final int UNKNOWN_ELEMENT_TYPE = 0;
            public static final int BUTTON = 1;
            public static final int LABEL = 2;
            public static final int ICON = 3;
            public static final int IMAGE = 4;
            public static final int MENU = 5;
            public static final int LINK = 6;
            public static final int TAB = 7;
            public static final int INPUT_BOX = 8;
            public static final int OPTION_BOX = 9;
            public static final int NOTIFICATION = 10;
            public static final int CARD = 11;
            public static final int VIEW = 12;
            public static final int PAGE = 13;
            public static final int VIDEO = 14;
            public static final int CELL = 15;
            public static final int BANNER = 16;
            public static final int BUBBLE = 17;
            public static final int POPUP_WINDOW = 18;
        }

        /**
         * Values 0 to 9; mergeFrom accepts exactly this range for operationType.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface OperationType {
            public static final int UNKNOWN_OPERATION = 0;
            public static final int CLICK = 1;
            public static final int DOUBLE_CLICK = 2;
            public static final int TRIPLE_CLICK = 3;
            public static final int LONG_PRESS = 4;
            public static final int PULL = 5;
            public static final int DRAG = 6;
            public static final int SCALE = 7;
            public static final int PULL_DOWN = 8;
            public static final int PULL_UP = 9;
        }

        /**
         * Values 0 to 4 for operationDirection.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface OperationDirection {
            public static final int UNKNOWN_OPERATION_DIRECTION = 0;
            public static final int UP = 1;
            public static final int DOWN = 2;
            public static final int LEFT = 3;
            public static final int RIGHT = 4;
        }

        /**
         * Values 0 to 10 for status; mergeFrom checks the same range.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Status {
            public static final int UNKNOWN_STATUS = 0;
            public static final int START = 1;
            public static final int RETRY = 2;
            public static final int PAUSE = 3;
            public static final int RESUME = 4;
            public static final int PENDING = 5;
            public static final int PROCESSING = 6;
            public static final int SUCCESS = 7;
            public static final int FAIL = 8;
            public static final int CANCEL = 9;
            public static final int FINISH = 10;
        }
    }

    /**
     * Message with fields numbered 1 to 14, mixing enum-like int codes, two int64 counters, two
     * booleans and the same four sub-message slots as TaskEvent.
     */
    final class ShowEvent extends MessageNano {
        private static volatile ShowEvent[] _emptyArray;
        /**
         * Fields 1 to 4 and field 14 take codes from the Action, Type, Status, ActionType and
         * SubAction constants below; mergeFrom checks each against its range.
         */
        public int action;
        public int type;
        public int status;
        public int actionType;
        /**
         * Written as int64 varints, so a negative value takes ten bytes; mergeFrom applies no
         * range check to either field.
         */
        public long timeCost;
        public long stayLength;
        public UrlPackage urlPackage;
        public ElementPackage elementPackage;
        public UrlPackage referUrlPackage;
        public ElementPackage referElementPackage;
        public String contentPackage;
        /**
         * Only true is written; false is the default and reads back when the field is absent.
         */
        public boolean subPage;
        public boolean firstLoad;
        /**
         * Field 14, written last even though it is declared after the two booleans.
         */
        public int subAction;

        public static ShowEvent[] emptyArray() {
            if (ShowEvent._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (ShowEvent._emptyArray == null) {
                        ShowEvent._emptyArray = new ShowEvent[0];
                    }
                }
            }
            return ShowEvent._emptyArray;
        }

        /**
         * Starts from clear so the string field is non-null.
         */
        public ShowEvent() {
            this.clear();
        }

        /**
         * Resets all 14 fields and invalidates the cached size; returns this for chaining.
         */
        public final ShowEvent clear() {
            this.action = 0;
            this.type = 0;
            this.status = 0;
            this.actionType = 0;
            this.timeCost = 0L;
            this.stayLength = 0L;
            this.urlPackage = null;
            this.elementPackage = null;
            this.referUrlPackage = null;
            this.referElementPackage = null;
            this.contentPackage = "";
            this.subPage = false;
            this.firstLoad = false;
            this.subAction = 0;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes fields 1 to 14 in ascending order; each skip rule must stay in step with
         * computeSerializedSize.
         */
        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.action != 0) {
                output.writeInt32(1, this.action);
            }
            if (this.type != 0) {
                output.writeInt32(2, this.type);
            }
            if (this.status != 0) {
                output.writeInt32(3, this.status);
            }
            if (this.actionType != 0) {
                output.writeInt32(4, this.actionType);
            }
            // Longs are compared with 0L, so only exactly zero is omitted.
            if (this.timeCost != 0L) {
                output.writeInt64(5, this.timeCost);
            }
            if (this.stayLength != 0L) {
                output.writeInt64(6, this.stayLength);
            }
            // Same rule as in TaskEvent: the prefix comes from the sub-message's cached size.
            if (this.urlPackage != null) {
                output.writeMessage(7, this.urlPackage);
            }
            if (this.elementPackage != null) {
                output.writeMessage(8, this.elementPackage);
            }
            if (this.referUrlPackage != null) {
                output.writeMessage(9, this.referUrlPackage);
            }
            if (this.referElementPackage != null) {
                output.writeMessage(10, this.referElementPackage);
            }
            if (!this.contentPackage.equals("")) {
                output.writeString(11, this.contentPackage);
            }
            // writeBool emits one byte after the tag; false is never written.
            if (this.subPage) {
                output.writeBool(12, this.subPage);
            }
            if (this.firstLoad) {
                output.writeBool(13, this.firstLoad);
            }
            if (this.subAction != 0) {
                output.writeInt32(14, this.subAction);
            }
            super.writeTo(output);
        }

        /**
         * Sums the same fields writeTo emits, starting from the base class's share.
         */
        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.action != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.action);
            }
            if (this.type != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.type);
            }
            if (this.status != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.status);
            }
            if (this.actionType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.actionType);
            }
            // computeInt64Size counts the varint length; timeCost = 300 needs two value bytes plus
            // one tag byte, adding 3.
            if (this.timeCost != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(5, this.timeCost);
            }
            if (this.stayLength != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(6, this.stayLength);
            }
            if (this.urlPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(7, this.urlPackage);
            }
            if (this.elementPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(8, this.elementPackage);
            }
            if (this.referUrlPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(9, this.referUrlPackage);
            }
            if (this.referElementPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(10, this.referElementPackage);
            }
            if (!this.contentPackage.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, this.contentPackage);
            }
            // A boolean is the tag plus one byte; the tag for field 12 is 96, under 128, so it
            // fits in one byte and the field adds 2.
            if (this.subPage) {
                size += CodedOutputByteBufferNano.computeTagSize(12) + 1;
            }
            if (this.firstLoad) {
                size += CodedOutputByteBufferNano.computeTagSize(13) + 1;
            }
            if (this.subAction != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(14, this.subAction);
            }
            return size;
        }

        /**
         * Same tag loop as TaskEvent.mergeFrom: merges into current values, validates enum codes,
         * and skips unknown tags.
         */
        @Override
        public final ShowEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    // 8 = field 1; only 0 to 3 are kept, matching Action.
                    case 8: {
                        final int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3: {
                                this.action = value;
                                continue;
                            }
                        }
                        continue;
                    }
                    // 16 = field 2; 0 to 12 kept, matching Type.
                    case 16: {
                        final int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12: {
                                this.type = value;
                                continue;
                            }
                        }
                        continue;
                    }
                    // 24 = field 3; 0 to 2 kept, matching Status.
                    case 24: {
                        final int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2: {
                                this.status = value;
                                continue;
                            }
                        }
                        continue;
                    }
                    // 32 = field 4; 0 to 5 kept, matching ActionType.
                    case 32: {
                        final int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5: {
                                this.actionType = value;
                                continue;
                            }
                        }
                        continue;
                    }
                    // 40 = field 5 varint; any long is accepted as read.
                    case 40: {
                        this.timeCost = input.readInt64();
                        continue;
                    }
                    // 48 = field 6 varint, also unchecked.
                    case 48: {
                        this.stayLength = input.readInt64();
                        continue;
                    }
                    // 58 to 82 are fields 7 to 10, the sub-message slots, each created on first
                    // use and merged on repeats.
                    case 58: {
                        if (this.urlPackage == null) {
                            this.urlPackage = new UrlPackage();
                        }
                        input.readMessage(this.urlPackage);
                        continue;
                    }
                    case 66: {
                        if (this.elementPackage == null) {
                            this.elementPackage = new ElementPackage();
                        }
                        input.readMessage(this.elementPackage);
                        continue;
                    }
                    case 74: {
                        if (this.referUrlPackage == null) {
                            this.referUrlPackage = new UrlPackage();
                        }
                        input.readMessage(this.referUrlPackage);
                        continue;
                    }
                    case 82: {
                        if (this.referElementPackage == null) {
                            this.referElementPackage = new ElementPackage();
                        }
                        input.readMessage(this.referElementPackage);
                        continue;
                    }
                    case 90: {
                        this.contentPackage = input.readString();
                        continue;
                    }
                    // 96 = (12 << 3) | 0; readBool treats any non-zero varint as true.
                    case 96: {
                        this.subPage = input.readBool();
                        continue;
                    }
                    case 104: {
                        this.firstLoad = input.readBool();
                        continue;
                    }
                    // 112 = field 14; 0 to 4 kept, matching SubAction.
                    case 112: {
                        final int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4: {
                                this.subAction = value;
                                continue;
                            }
                        }
                        continue;
                    }
                    // Skips unrecognised or mistyped fields; an end-group tag stops parsing.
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
         * Builds a new ShowEvent from a complete byte array.
         */
        public static ShowEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ShowEvent(), data);
        }

        public static ShowEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new ShowEvent().mergeFrom(input);
        }

        /**
         * Codes for action; mergeFrom accepts 0 to 3.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Action {
            public static final int UNKNOWN_ACTION = 0;
            public static final int ENTER = 1;
            public static final int LEAVE = 2;
            public static final int RESUME = 3;
        }

        /**
         * Codes for type, 0 to 12.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
            public static final int UNKNOWN_TYPE = 0;
            public static final int PAGE = 1;
            public static final int ITEM = 2;
            public static final int DIALOG = 3;
            public static final int BANNER = 4;
            public static final int BUTTON = 5;
            public static final int BUBBLE = 6;
            public static final int VIDEO = 7;
            public static final int LIVE = 8;
            public static final int POPUP_WINDOW = 9;
            public static final int PAGE_AUTO = 10;
            public static final int PAGE_CUSTOM = 11;
            public static final int ELEMENT = 12;
        }

        /**
         * Codes for status, 0 to 2; this set differs from TaskEvent.Status, so the two must not be
         * mixed.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Status {
            public static final int UNKNOWN_STATUS = 0;
            public static final int SUCCESS = 1;
            public static final int FAIL = 2;
        }

        /**
         * Codes for actionType, 0 to 5.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ActionType {
            public static final int UNKNOWN_ACTION_TYPE = 0;
            public static final int CLICK = 1;
            public static final int LEFT_PULL = 2;
            public static final int RIGHT_PULL = 3;
            public static final int UP_PULL = 4;
            public static final int DOWN_PULL = 5;
        }

        /**
         * Codes for subAction, 0 to 4.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface SubAction {
            public static final int UNKNOWN_SUB_ACTION = 0;
            public static final int PAGE_ENTER = 1;
            public static final int PAGE_LEAVE = 2;
            public static final int PAGE_RESUME = 3;
            public static final int PAGE_PAUSE = 4;
        }
    }

    /**
     * Envelope holding up to two sub-messages; nothing here stops both from being set at once, and
     * both are then written.
     */
    final class EventPackage extends MessageNano {
        private static volatile EventPackage[] _emptyArray;
        /**
         * Null means absent. A non-null but empty instance is still written as a tag with a zero
         * length, unlike an absent one.
         */
        public ShowEvent showEvent;
        public TaskEvent taskEvent;

        public static EventPackage[] emptyArray() {
            if (EventPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (EventPackage._emptyArray == null) {
                        EventPackage._emptyArray = new EventPackage[0];
                    }
                }
            }
            return EventPackage._emptyArray;
        }

        public EventPackage() {
            this.clear();
        }

        public final EventPackage clear() {
            this.showEvent = null;
            this.taskEvent = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Field 1 goes before field 2; each is length-prefixed with its cached size.
            if (this.showEvent != null) {
                output.writeMessage(1, this.showEvent);
            }
            if (this.taskEvent != null) {
                output.writeMessage(2, this.taskEvent);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            // For example, a showEvent with only action = 1 has an inner size of 2, so the
            // envelope adds 1 tag byte + 1 length byte + 2 = 4.
            int size = super.computeSerializedSize();
            if (this.showEvent != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.showEvent);
            }
            if (this.taskEvent != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.taskEvent);
            }
            return size;
        }

        /**
         * Tags 10 and 18 are fields 1 and 2 with wire type 2; readMessage limits the nested parse
         * to the declared length, so the nested loop sees tag 0 at that boundary.
         */
        @Override
        public final EventPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    // Reuses an existing showEvent, so the parsed fields merge over any values
                    // already set.
                    case 10: {
                        if (this.showEvent == null) {
                            this.showEvent = new ShowEvent();
                        }
                        input.readMessage(this.showEvent);
                        continue;
                    }
                    // Same merge-on-repeat handling for the task event.
                    case 18: {
                        if (this.taskEvent == null) {
                            this.taskEvent = new TaskEvent();
                        }
                        input.readMessage(this.taskEvent);
                        continue;
                    }
                    // Unknown fields are skipped; an end-group tag returns early.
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
         * Parses a complete envelope, including both nested events when present.
         */
        public static EventPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new EventPackage(), data);
        }

        public static EventPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new EventPackage().mergeFrom(input);
        }
    }

    /**
     * Page descriptor: three strings for fields 1 to 3 and a page type code for field 4.
     */
    final class UrlPackage extends MessageNano {
        private static volatile UrlPackage[] _emptyArray;
        /**
         * All three strings must stay non-null, because writing and sizing call equals on them.
         */
        public String page;
        public String params;
        public String identity;
        /**
         * Code from the PageType constants; mergeFrom accepts 0 to 3.
         */
        public int pageType;

        public static UrlPackage[] emptyArray() {
            if (UrlPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (UrlPackage._emptyArray == null) {
                        UrlPackage._emptyArray = new UrlPackage[0];
                    }
                }
            }
            return UrlPackage._emptyArray;
        }

        public UrlPackage() {
            this.clear();
        }

        /**
         * Resets the strings to empty and the code to zero, and marks the size as unknown.
         */
        public final UrlPackage clear() {
            this.page = "";
            this.params = "";
            this.identity = "";
            this.pageType = 0;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Each string is written only when non-empty, in field order 1 to 4.
         */
        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (!this.page.equals("")) {
                output.writeString(1, this.page);
            }
            if (!this.params.equals("")) {
                output.writeString(2, this.params);
            }
            if (!this.identity.equals("")) {
                output.writeString(3, this.identity);
            }
            if (this.pageType != 0) {
                output.writeInt32(4, this.pageType);
            }
            super.writeTo(output);
        }

        /**
         * Must test the same conditions as writeTo so a parent's length prefix matches the bytes
         * written.
         */
        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.page.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.page);
            }
            if (!this.params.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.params);
            }
            if (!this.identity.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.identity);
            }
            if (this.pageType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.pageType);
            }
            return size;
        }

        /**
         * Fields 1 to 3 arrive as tags 10, 18 and 26, each length-delimited; a repeat replaces the
         * earlier string.
         */
        @Override
        public final UrlPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 10: {
                        this.page = input.readString();
                        continue;
                    }
                    case 18: {
                        this.params = input.readString();
                        continue;
                    }
                    case 26: {
                        this.identity = input.readString();
                        continue;
                    }
                    // 32 = field 4 varint; values outside 0 to 3 are read and discarded.
                    case 32: {
                        final int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3: {
                                this.pageType = value;
                                continue;
                            }
                        }
                        continue;
                    }
                    // Other tags are skipped; an end-group tag returns.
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
         * Parses a standalone UrlPackage from a full array.
         */
        public static UrlPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new UrlPackage(), data);
        }

        public static UrlPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new UrlPackage().mergeFrom(input);
        }

        /**
         * Codes for pageType, in the range 0 to 3.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface PageType {
            public static final int UNKNOWN_PAGE_TYPE = 0;
            public static final int NATIVE = 1;
            public static final int H5 = 2;
            public static final int MINA = 3;
        }
    }

    /**
     * Element descriptor: an index, a double value, a status code and two strings.
     */
    final class ElementPackage extends MessageNano {
        private static volatile ElementPackage[] _emptyArray;
        /**
         * Sent as uint32; a negative index goes out as its unsigned 32-bit pattern in five varint
         * bytes.
         */
        public int index;
        /**
         * Stored on the wire as eight fixed bytes rather than a varint.
         */
        public double value;
        public int status;
        public String action;
        /**
         * Like action, this must be non-null for writing and sizing.
         */
        public String params;

        public static ElementPackage[] emptyArray() {
            if (ElementPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (ElementPackage._emptyArray == null) {
                        ElementPackage._emptyArray = new ElementPackage[0];
                    }
                }
            }
            return ElementPackage._emptyArray;
        }

        public ElementPackage() {
            this.clear();
        }

        /**
         * Resets every field, including value to positive zero.
         */
        public final ElementPackage clear() {
            this.index = 0;
            this.value = 0.0;
            this.status = 0;
            this.action = "";
            this.params = "";
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes fields 1 to 5 in order, skipping defaults.
         */
        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.index != 0) {
                output.writeUInt32(1, this.index);
            }
            // Compares raw bits, so -0.0 (sign bit set) and NaN are written, and only +0.0 is
            // skipped.
            if (Double.doubleToLongBits(this.value) != Double.doubleToLongBits(0.0)) {
                output.writeDouble(2, this.value);
            }
            if (this.status != 0) {
                output.writeInt32(3, this.status);
            }
            if (!this.action.equals("")) {
                output.writeString(4, this.action);
            }
            if (!this.params.equals("")) {
                output.writeString(5, this.params);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            // Field by field, uses the same conditions as writeTo.
            int size = super.computeSerializedSize();
            // computeUInt32Size reports five value bytes for a negative index, matching what
            // writeUInt32 emits.
            if (this.index != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(1, this.index);
            }
            if (Double.doubleToLongBits(this.value) != Double.doubleToLongBits(0.0)) {
                // A double is its tag plus exactly eight bytes; field 2's tag fits in one byte, so
                // the field adds 9.
                size += CodedOutputByteBufferNano.computeTagSize(2) + 8;
            }
            if (this.status != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.status);
            }
            if (!this.action.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.action);
            }
            if (!this.params.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.params);
            }
            return size;
        }

        /**
         * Tag loop for ElementPackage; unlike the event messages, only status is range-checked.
         */
        @Override
        public final ElementPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    // 8 = field 1 varint. readInt32 recovers the same 32 bits that writeUInt32
                    // wrote, so a negative index round-trips.
                    case 8: {
                        this.index = input.readInt32();
                        continue;
                    }
                    // 17 = (2 << 3) | 1, wire type fixed64; converting the bits back gives the
                    // exact double, including -0.0 and NaN.
                    case 17: {
                        this.value = Double.longBitsToDouble(input.readFixed64());
                        continue;
                    }
                    // 24 = field 3; only 0 to 2 are kept, matching Status.
                    case 24: {
                        final int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2: {
                                this.status = value;
                                continue;
                            }
                        }
                        continue;
                    }
                    // 34 and 42 are fields 4 and 5, both length-delimited strings.
                    case 34: {
                        this.action = input.readString();
                        continue;
                    }
                    case 42: {
                        this.params = input.readString();
                        continue;
                    }
                    // Skips unknown or mistyped fields; stops on an end-group tag.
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
         * Parses an ElementPackage from a complete byte array.
         */
        public static ElementPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ElementPackage(), data);
        }

        public static ElementPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new ElementPackage().mergeFrom(input);
        }

        /**
         * Codes for status; mergeFrom keeps only 0 to 2.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Status {
            public static final int UNKNOWN_STATUS = 0;
            public static final int CHECKED = 1;
            public static final int UNCHECKED = 2;
        }
    }

    /**
     * Uses the same field numbers and wire type as EventPackage, so non-empty arrays holding
     * encoded ShowEvent and TaskEvent bytes produce the same encoding as an EventPackage. The
     * difference is an empty event: EventPackage still writes it, while here it is omitted.
     */
    final class RawEventPackage extends MessageNano {
        private static volatile RawEventPackage[] _emptyArray;
        /**
         * Holds already encoded bytes; nothing here decodes or validates them.
         */
        public byte[] showEvent;
        public byte[] taskEvent;

        public static RawEventPackage[] emptyArray() {
            if (RawEventPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (RawEventPackage._emptyArray == null) {
                        RawEventPackage._emptyArray = new RawEventPackage[0];
                    }
                }
            }
            return RawEventPackage._emptyArray;
        }

        public RawEventPackage() {
            this.clear();
        }

        /**
         * Defaults both slots to the runtime's zero-length array instead of null.
         */
        public final RawEventPackage clear() {
            this.showEvent = WireFormatNano.EMPTY_BYTES;
            this.taskEvent = WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes field 1, then field 2, each as a length-prefixed byte string.
         */
        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Arrays.equals compares contents, so any zero-length array counts as absent, not only
            // the shared constant.
            if (!Arrays.equals(this.showEvent, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(1, this.showEvent);
            }
            if (!Arrays.equals(this.taskEvent, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(2, this.taskEvent);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            // Checks the same emptiness conditions that writeTo uses.
            int size = super.computeSerializedSize();
            if (!Arrays.equals(this.showEvent, WireFormatNano.EMPTY_BYTES)) {
                // Bytes cost tag + length varint + length; a 200-byte array adds 1 + 2 + 200 =
                // 203.
                size += CodedOutputByteBufferNano.computeBytesSize(1, this.showEvent);
            }
            if (!Arrays.equals(this.taskEvent, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(2, this.taskEvent);
            }
            return size;
        }

        /**
         * Tags 10 and 18 are fields 1 and 2, length-delimited.
         */
        @Override
        public final RawEventPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 10: {
                        // A repeated occurrence replaces the array outright, unlike EventPackage,
                        // which merges repeated sub-messages.
                        this.showEvent = input.readBytes();
                        continue;
                    }
                    case 18: {
                        this.taskEvent = input.readBytes();
                        continue;
                    }
                    // Unknown tags are skipped; an end-group tag ends the parse.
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
         * Parses the raw envelope from a complete byte array, leaving both payloads encoded.
         */
        public static RawEventPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new RawEventPackage(), data);
        }

        public static RawEventPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new RawEventPackage().mergeFrom(input);
        }
    }
}

/*
 * Defines protobuf messages for logged events. UrlPackage and ElementPackage locate where an event
 * happened, and ResultPackage holds an outcome code, a message and a time cost. ClickEvent,
 * ShowEvent, TaskEvent, SearchEvent, ShareEvent and LoginEvent combine scalars with those packages
 * and with ContentProto.ContentPackage or TaskDetailProto.TaskDetailPackage. Every class follows
 * one pattern: clear() sets defaults and marks the size unknown; writeTo and computeSerializedSize
 * skip default fields using the same tests; mergeFrom dispatches on each tag until the input ends.
 * Events hold their nested packages by reference, and decoding merges into any nested object
 * already present.
 */
package com.kuaishou.proto.log.event.message.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.proto.log.content.message.nano.ContentProto;
import com.kuaishou.proto.log.task.message.nano.detail.TaskDetailProto;

import java.io.IOException;

/**
 * Legacy event messages: the url/element packages that locate an event and the events the
 * superset loggers build (click, show, task, search, share, login).
 */
public interface EventProto {
    /**
     * Seven fields: category and page are int32 fields 1-2, and subPages, params, page2, identity
     * and url are string fields 3-7. Every field is omitted when at its default.
     */
    final class UrlPackage extends MessageNano {
        private static volatile UrlPackage[] _emptyArray;
        public int category;
        public int page;
        public String subPages;
        public String params;
        public String page2;
        public String identity;
        public String url;

        /**
         * Double-checked lazy creation. The unsynchronized read keeps later calls lock-free, the
         * second check under InternalNano.LAZY_INIT_LOCK stops two racing threads from each making
         * an array, and volatile publishes it fully built.
         */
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

        /**
         * Delegates to clear(), so construction and reuse share one set of defaults.
         */
        public UrlPackage() {
            this.clear();
        }

        public final UrlPackage clear() {
            this.category = 0;
            this.page = 0;
            this.subPages = "";
            this.params = "";
            this.page2 = "";
            this.identity = "";
            this.url = "";
            // Resetting cachedSize to -1 makes the next cached-size lookup recompute rather than
            // reuse a size from before the clear.
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Zero ints are not written, so a category of 0 and an absent category decode the
            // same.
            if (this.category != 0) {
                output.writeInt32(1, this.category);
            }
            // page is an int32 varint: 5 costs two bytes with its tag, 300 costs three, and a
            // negative value costs eleven.
            if (this.page != 0) {
                output.writeInt32(2, this.page);
            }
            // Null and "" are both skipped; after a round trip a null string comes back as "", the
            // default clear() sets.
            if (this.subPages != null && !this.subPages.equals("")) {
                output.writeString(3, this.subPages);
            }
            if (this.params != null && !this.params.equals("")) {
                output.writeString(4, this.params);
            }
            if (this.page2 != null && !this.page2.equals("")) {
                output.writeString(5, this.page2);
            }
            if (this.identity != null && !this.identity.equals("")) {
                output.writeString(6, this.identity);
            }
            if (this.url != null && !this.url.equals("")) {
                output.writeString(7, this.url);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each test mirrors writeTo. For page 300 and url "ab", the size is 3 + (1 tag + 1
            // length + 2) = 7 bytes.
            if (this.category != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.category);
            }
            if (this.page != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.page);
            }
            if (this.subPages != null && !this.subPages.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.subPages);
            }
            if (this.params != null && !this.params.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.params);
            }
            if (this.page2 != null && !this.page2.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.page2);
            }
            if (this.identity != null && !this.identity.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.identity);
            }
            if (this.url != null && !this.url.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.url);
            }
            return size;
        }

        @Override
        public final UrlPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tags 8 and 16 are the varint fields 1-2, and 26 to 58 in steps of 8 are the
                // string fields 3-7, e.g. 7 << 3 | 2 = 58. A repeated field overwrites its earlier
                // value.
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 8: {
                        this.category = input.readInt32();
                        continue;
                    }
                    case 16: {
                        this.page = input.readInt32();
                        continue;
                    }
                    case 26: {
                        this.subPages = input.readString();
                        continue;
                    }
                    case 34: {
                        this.params = input.readString();
                        continue;
                    }
                    case 42: {
                        this.page2 = input.readString();
                        continue;
                    }
                    case 50: {
                        this.identity = input.readString();
                        continue;
                    }
                    case 58: {
                        this.url = input.readString();
                        continue;
                    }
                    default: {
                        // Unknown fields are skipped and reading goes on; only an end-group tag
                        // makes parseUnknownField return false and end this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new instance and throws
         * InvalidProtocolBufferNanoException on malformed data.
         */
        public static UrlPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new UrlPackage(), data);
        }

        /**
         * Reads from a stream positioned at the first tag until it ends; used when the caller
         * already holds the input.
         */
        public static UrlPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new UrlPackage().mergeFrom(input);
        }
    }

    /**
     * Describes an element with int32 type, index, status and action; string name, action2 and
     * params; and a double value as field 4.
     */
    final class ElementPackage extends MessageNano {
        private static volatile ElementPackage[] _emptyArray;
        public int type;
        public String name;
        public int index;
        /**
         * A double is sent as a fixed 8-byte field, so any value that is written costs 9 bytes
         * with its one-byte tag.
         */
        public double value;
        public int status;
        public int action;
        public String action2;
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

        public final ElementPackage clear() {
            this.type = 0;
            this.name = "";
            this.index = 0;
            // Resets to 0D, the one double that writeTo omits.
            this.value = 0D;
            this.status = 0;
            this.action = 0;
            this.action2 = "";
            this.params = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.type != 0) {
                output.writeInt32(1, this.type);
            }
            if (this.name != null && !this.name.equals("")) {
                output.writeString(2, this.name);
            }
            if (this.index != 0) {
                output.writeInt32(3, this.index);
            }
            // Compares bit patterns rather than using ==, so -0.0 (whose bits differ from 0.0) is
            // written, and so is NaN; only +0.0 is left off.
            if (Double.doubleToLongBits(this.value) != Double.doubleToLongBits(0D)) {
                output.writeDouble(4, this.value);
            }
            if (this.status != 0) {
                output.writeInt32(5, this.status);
            }
            if (this.action != 0) {
                output.writeInt32(6, this.action);
            }
            if (this.action2 != null && !this.action2.equals("")) {
                output.writeString(7, this.action2);
            }
            if (this.params != null && !this.params.equals("")) {
                output.writeString(8, this.params);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.type != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
            }
            if (this.name != null && !this.name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.name);
            }
            if (this.index != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.index);
            }
            // Uses the same bit test as writeTo, so -0.0 and NaN are counted exactly when they are
            // written.
            if (Double.doubleToLongBits(this.value) != Double.doubleToLongBits(0D)) {
                size += CodedOutputByteBufferNano.computeDoubleSize(4, this.value);
            }
            if (this.status != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.status);
            }
            if (this.action != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, this.action);
            }
            if (this.action2 != null && !this.action2.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.action2);
            }
            if (this.params != null && !this.params.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.params);
            }
            return size;
        }

        @Override
        public final ElementPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tag 33 is field 4 with wire type 1 (64-bit), 4 << 3 | 1. Tags 8, 24, 40 and 48
                // are varints, and 18, 58 and 66 are strings.
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 8: {
                        this.type = input.readInt32();
                        continue;
                    }
                    case 18: {
                        this.name = input.readString();
                        continue;
                    }
                    case 24: {
                        this.index = input.readInt32();
                        continue;
                    }
                    // Only tag 33 fills value; if field 4 arrives with another wire type, its tag
                    // differs, so it is skipped as unknown and value keeps its previous content.
                    case 33: {
                        this.value = input.readDouble();
                        continue;
                    }
                    case 40: {
                        this.status = input.readInt32();
                        continue;
                    }
                    case 48: {
                        this.action = input.readInt32();
                        continue;
                    }
                    case 58: {
                        this.action2 = input.readString();
                        continue;
                    }
                    case 66: {
                        this.params = input.readString();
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

        public static ElementPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ElementPackage(), data);
        }

        public static ElementPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new ElementPackage().mergeFrom(input);
        }
    }

    /**
     * Carries an int32 code, a string message and an int64 timeCost as fields 1-3, each omitted at
     * its default.
     */
    final class ResultPackage extends MessageNano {
        private static volatile ResultPackage[] _emptyArray;
        public int code;
        public String message;
        public long timeCost;

        public static ResultPackage[] emptyArray() {
            if (ResultPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (ResultPackage._emptyArray == null) {
                        ResultPackage._emptyArray = new ResultPackage[0];
                    }
                }
            }
            return ResultPackage._emptyArray;
        }

        public ResultPackage() {
            this.clear();
        }

        public final ResultPackage clear() {
            this.code = 0;
            this.message = "";
            this.timeCost = 0L;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.code != 0) {
                output.writeInt32(1, this.code);
            }
            if (this.message != null && !this.message.equals("")) {
                output.writeString(2, this.message);
            }
            // timeCost is an int64 varint: 1500 takes two bytes after the tag, and negative values
            // take ten.
            if (this.timeCost != 0L) {
                output.writeInt64(3, this.timeCost);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.code != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
            }
            if (this.message != null && !this.message.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
            }
            if (this.timeCost != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, this.timeCost);
            }
            return size;
        }

        @Override
        public final ResultPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tags 8, 18 and 24 map to code, message and timeCost; a later copy of a field
                // overwrites the earlier value.
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 8: {
                        this.code = input.readInt32();
                        continue;
                    }
                    case 18: {
                        this.message = input.readString();
                        continue;
                    }
                    case 24: {
                        this.timeCost = input.readInt64();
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
         * Parses a complete byte array into a new ResultPackage; malformed input raises
         * InvalidProtocolBufferNanoException.
         */
        public static ResultPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ResultPackage(), data);
        }

        public static ResultPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new ResultPackage().mergeFrom(input);
        }
    }

    /**
     * A click record: int32 type and direction, a string extraMessage, and five optional nested
     * messages as fields 4-8. These are the current and referring UrlPackage, the current and
     * referring ElementPackage, and a ContentProto.ContentPackage.
     */
    final class ClickEvent extends MessageNano {
        private static volatile ClickEvent[] _emptyArray;
        public int type;
        public int direction;
        public String extraMessage;
        /**
         * A null package is absent on the wire; decoding creates one only when its field appears.
         */
        public UrlPackage urlPackage;
        public UrlPackage referUrlPackage;
        public ElementPackage elementPackage;
        public ElementPackage referElementPackage;
        public ContentProto.ContentPackage contentPackage;

        public static ClickEvent[] emptyArray() {
            if (ClickEvent._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (ClickEvent._emptyArray == null) {
                        ClickEvent._emptyArray = new ClickEvent[0];
                    }
                }
            }
            return ClickEvent._emptyArray;
        }

        public ClickEvent() {
            this.clear();
        }

        /**
         * Nested packages are set to null rather than cleared, so a package object shared with
         * another event keeps its data. After clear(), the event serializes to zero bytes.
         */
        public final ClickEvent clear() {
            this.type = 0;
            this.direction = 0;
            this.extraMessage = "";
            this.urlPackage = null;
            this.referUrlPackage = null;
            this.elementPackage = null;
            this.referElementPackage = null;
            this.contentPackage = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.type != 0) {
                output.writeInt32(1, this.type);
            }
            if (this.direction != 0) {
                output.writeInt32(2, this.direction);
            }
            if (this.extraMessage != null && !this.extraMessage.equals("")) {
                output.writeString(3, this.extraMessage);
            }
            // Nested messages are written with their length first, taken from the size that
            // computeSerializedSize computes, so both methods must check the same nulls.
            if (this.urlPackage != null) {
                output.writeMessage(4, this.urlPackage);
            }
            if (this.referUrlPackage != null) {
                output.writeMessage(5, this.referUrlPackage);
            }
            if (this.elementPackage != null) {
                output.writeMessage(6, this.elementPackage);
            }
            if (this.referElementPackage != null) {
                output.writeMessage(7, this.referElementPackage);
            }
            if (this.contentPackage != null) {
                output.writeMessage(8, this.contentPackage);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.type != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
            }
            if (this.direction != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.direction);
            }
            if (this.extraMessage != null && !this.extraMessage.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.extraMessage);
            }
            // A present but empty UrlPackage still costs two bytes: one for tag 34 and one for the
            // zero length.
            if (this.urlPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, this.urlPackage);
            }
            if (this.referUrlPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, this.referUrlPackage);
            }
            if (this.elementPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(6, this.elementPackage);
            }
            if (this.referElementPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(7, this.referElementPackage);
            }
            if (this.contentPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(8, this.contentPackage);
            }
            return size;
        }

        @Override
        public final ClickEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // 8 and 16 are the varint fields, 26 is the string, and 34 to 66 in steps of 8 are
                // the nested fields 4-8 (wire type 2).
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 8: {
                        this.type = input.readInt32();
                        continue;
                    }
                    case 16: {
                        this.direction = input.readInt32();
                        continue;
                    }
                    case 26: {
                        this.extraMessage = input.readString();
                        continue;
                    }
                    case 34: {
                        // A package already set is reused, so decoding into an existing event, or
                        // meeting field 4 twice, merges into that package instead of replacing it.
                        if (this.urlPackage == null) {
                            this.urlPackage = new UrlPackage();
                        }
                        input.readMessage(this.urlPackage);
                        continue;
                    }
                    case 42: {
                        if (this.referUrlPackage == null) {
                            this.referUrlPackage = new UrlPackage();
                        }
                        input.readMessage(this.referUrlPackage);
                        continue;
                    }
                    case 50: {
                        if (this.elementPackage == null) {
                            this.elementPackage = new ElementPackage();
                        }
                        input.readMessage(this.elementPackage);
                        continue;
                    }
                    case 58: {
                        if (this.referElementPackage == null) {
                            this.referElementPackage = new ElementPackage();
                        }
                        input.readMessage(this.referElementPackage);
                        continue;
                    }
                    case 66: {
                        if (this.contentPackage == null) {
                            // The type comes from ContentProto, so its own mergeFrom reads the
                            // photo, user and comment parts.
                            this.contentPackage = new ContentProto.ContentPackage();
                        }
                        input.readMessage(this.contentPackage);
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
         * Parses a complete byte array into a new ClickEvent; malformed input raises
         * InvalidProtocolBufferNanoException.
         */
        public static ClickEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ClickEvent(), data);
        }

        public static ClickEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new ClickEvent().mergeFrom(input);
        }
    }

    /**
     * A show record: int32 action, type, status and showType; int64 timeCost and stayLength as
     * fields 5-6; and the same five optional packages as ClickEvent, moved to fields 7-11.
     */
    final class ShowEvent extends MessageNano {
        private static volatile ShowEvent[] _emptyArray;
        public int action;
        public int type;
        public int status;
        public int showType;
        /**
         * timeCost and stayLength are int64 varints, written only when non-zero; a negative value
         * would take ten bytes.
         */
        public long timeCost;
        public long stayLength;
        public UrlPackage urlPackage;
        public UrlPackage referUrlPackage;
        public ElementPackage elementPackage;
        public ElementPackage referElementPackage;
        public ContentProto.ContentPackage contentPackage;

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

        public ShowEvent() {
            this.clear();
        }

        /**
         * Scalars return to 0 and packages to null, so a cleared ShowEvent has a computed size of
         * 0.
         */
        public final ShowEvent clear() {
            this.action = 0;
            this.type = 0;
            this.status = 0;
            this.showType = 0;
            this.timeCost = 0L;
            this.stayLength = 0L;
            this.urlPackage = null;
            this.referUrlPackage = null;
            this.elementPackage = null;
            this.referElementPackage = null;
            this.contentPackage = null;
            this.cachedSize = -1;
            return this;
        }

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
            if (this.showType != 0) {
                output.writeInt32(4, this.showType);
            }
            if (this.timeCost != 0L) {
                output.writeInt64(5, this.timeCost);
            }
            if (this.stayLength != 0L) {
                output.writeInt64(6, this.stayLength);
            }
            // The field numbers differ from ClickEvent's, so the same UrlPackage is tagged 34
            // inside a ClickEvent and 58 inside a ShowEvent; the two encodings are not
            // interchangeable.
            if (this.urlPackage != null) {
                output.writeMessage(7, this.urlPackage);
            }
            if (this.referUrlPackage != null) {
                output.writeMessage(8, this.referUrlPackage);
            }
            if (this.elementPackage != null) {
                output.writeMessage(9, this.elementPackage);
            }
            if (this.referElementPackage != null) {
                output.writeMessage(10, this.referElementPackage);
            }
            if (this.contentPackage != null) {
                output.writeMessage(11, this.contentPackage);
            }
            super.writeTo(output);
        }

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
            if (this.showType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.showType);
            }
            if (this.timeCost != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(5, this.timeCost);
            }
            if (this.stayLength != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(6, this.stayLength);
            }
            if (this.urlPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(7, this.urlPackage);
            }
            if (this.referUrlPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(8, this.referUrlPackage);
            }
            if (this.elementPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(9, this.elementPackage);
            }
            if (this.referElementPackage != null) {
                // Field 10 as a message gives tag 10 << 3 | 2 = 82, which still fits in one byte,
                // since tags below 128 need only one varint byte.
                size += CodedOutputByteBufferNano.computeMessageSize(10, this.referElementPackage);
            }
            if (this.contentPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(11, this.contentPackage);
            }
            return size;
        }

        @Override
        public final ShowEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tags 8 to 48 are the varint fields 1-6, and 58 to 90 the nested fields 7-11; all
                // are single bytes because field numbers up to 15 encode in one.
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 8: {
                        this.action = input.readInt32();
                        continue;
                    }
                    case 16: {
                        this.type = input.readInt32();
                        continue;
                    }
                    case 24: {
                        this.status = input.readInt32();
                        continue;
                    }
                    case 32: {
                        this.showType = input.readInt32();
                        continue;
                    }
                    case 40: {
                        this.timeCost = input.readInt64();
                        continue;
                    }
                    case 48: {
                        this.stayLength = input.readInt64();
                        continue;
                    }
                    case 58: {
                        if (this.urlPackage == null) {
                            this.urlPackage = new UrlPackage();
                        }
                        input.readMessage(this.urlPackage);
                        continue;
                    }
                    case 66: {
                        if (this.referUrlPackage == null) {
                            this.referUrlPackage = new UrlPackage();
                        }
                        input.readMessage(this.referUrlPackage);
                        continue;
                    }
                    case 74: {
                        if (this.elementPackage == null) {
                            this.elementPackage = new ElementPackage();
                        }
                        input.readMessage(this.elementPackage);
                        continue;
                    }
                    case 82: {
                        // As with the other packages, an existing referElementPackage takes in the
                        // new data rather than being replaced.
                        if (this.referElementPackage == null) {
                            this.referElementPackage = new ElementPackage();
                        }
                        input.readMessage(this.referElementPackage);
                        continue;
                    }
                    case 90: {
                        if (this.contentPackage == null) {
                            this.contentPackage = new ContentProto.ContentPackage();
                        }
                        input.readMessage(this.contentPackage);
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
         * Parses a complete byte array into a new ShowEvent; malformed input raises
         * InvalidProtocolBufferNanoException.
         */
        public static ShowEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ShowEvent(), data);
        }

        public static ShowEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new ShowEvent().mergeFrom(input);
        }
    }

    /**
     * A task record: sessionId and action2 strings; action, status and trigger int32s; a float
     * ratio as field 6; then a ResultPackage, a TaskDetailProto.TaskDetailPackage and the five
     * location and content packages as fields 7-13.
     */
    final class TaskEvent extends MessageNano {
        private static volatile TaskEvent[] _emptyArray;
        public String sessionId;
        public int action;
        public String action2;
        public int status;
        public int trigger;
        /**
         * A float is sent as a fixed 4-byte field, so any value that is written costs five bytes
         * with its tag.
         */
        public float ratio;
        public ResultPackage resultPackage;
        public TaskDetailProto.TaskDetailPackage taskDetailPackage;
        public UrlPackage urlPackage;
        public UrlPackage referUrlPackage;
        public ElementPackage elementPackage;
        public ElementPackage referElementPackage;
        public ContentProto.ContentPackage contentPackage;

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

        public TaskEvent() {
            this.clear();
        }

        /**
         * ratio resets to 0F, which writeTo omits. The result and detail packages are dropped
         * along with the five location and content packages.
         */
        public final TaskEvent clear() {
            this.sessionId = "";
            this.action = 0;
            this.action2 = "";
            this.status = 0;
            this.trigger = 0;
            this.ratio = 0F;
            this.resultPackage = null;
            this.taskDetailPackage = null;
            this.urlPackage = null;
            this.referUrlPackage = null;
            this.elementPackage = null;
            this.referElementPackage = null;
            this.contentPackage = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.sessionId != null && !this.sessionId.equals("")) {
                output.writeString(1, this.sessionId);
            }
            if (this.action != 0) {
                output.writeInt32(2, this.action);
            }
            if (this.action2 != null && !this.action2.equals("")) {
                output.writeString(3, this.action2);
            }
            if (this.status != 0) {
                output.writeInt32(4, this.status);
            }
            if (this.trigger != 0) {
                output.writeInt32(5, this.trigger);
            }
            // Compares raw bits, like the double test in ElementPackage, so -0.0F and NaN are
            // written and only +0.0F is omitted.
            if (Float.floatToIntBits(this.ratio) != Float.floatToIntBits(0F)) {
                output.writeFloat(6, this.ratio);
            }
            if (this.resultPackage != null) {
                output.writeMessage(7, this.resultPackage);
            }
            if (this.taskDetailPackage != null) {
                output.writeMessage(8, this.taskDetailPackage);
            }
            if (this.urlPackage != null) {
                output.writeMessage(9, this.urlPackage);
            }
            if (this.referUrlPackage != null) {
                output.writeMessage(10, this.referUrlPackage);
            }
            if (this.elementPackage != null) {
                output.writeMessage(11, this.elementPackage);
            }
            if (this.referElementPackage != null) {
                output.writeMessage(12, this.referElementPackage);
            }
            // contentPackage is field 13, the highest, and is written last, so fields go out in
            // ascending number order.
            if (this.contentPackage != null) {
                output.writeMessage(13, this.contentPackage);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.sessionId != null && !this.sessionId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.sessionId);
            }
            if (this.action != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.action);
            }
            if (this.action2 != null && !this.action2.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.action2);
            }
            if (this.status != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.status);
            }
            if (this.trigger != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.trigger);
            }
            if (Float.floatToIntBits(this.ratio) != Float.floatToIntBits(0F)) {
                size += CodedOutputByteBufferNano.computeFloatSize(6, this.ratio);
            }
            if (this.resultPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(7, this.resultPackage);
            }
            if (this.taskDetailPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(8, this.taskDetailPackage);
            }
            if (this.urlPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(9, this.urlPackage);
            }
            if (this.referUrlPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(10, this.referUrlPackage);
            }
            if (this.elementPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(11, this.elementPackage);
            }
            if (this.referElementPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(12, this.referElementPackage);
            }
            if (this.contentPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(13, this.contentPackage);
            }
            return size;
        }

        @Override
        public final TaskEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                // Tag 53 is field 6 with wire type 5 (32-bit), 6 << 3 | 5. Tags 58 to 106 are the
                // nested fields 7-13, and 106 = 13 << 3 | 2 still fits in one byte.
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 10: {
                        this.sessionId = input.readString();
                        continue;
                    }
                    case 16: {
                        this.action = input.readInt32();
                        continue;
                    }
                    case 26: {
                        this.action2 = input.readString();
                        continue;
                    }
                    case 32: {
                        this.status = input.readInt32();
                        continue;
                    }
                    case 40: {
                        this.trigger = input.readInt32();
                        continue;
                    }
                    case 53: {
                        this.ratio = input.readFloat();
                        continue;
                    }
                    case 58: {
                        if (this.resultPackage == null) {
                            this.resultPackage = new ResultPackage();
                        }
                        input.readMessage(this.resultPackage);
                        continue;
                    }
                    case 66: {
                        // TaskDetailPackage is built and filled by its own mergeFrom; this method
                        // only decides when it exists.
                        if (this.taskDetailPackage == null) {
                            this.taskDetailPackage = new TaskDetailProto.TaskDetailPackage();
                        }
                        input.readMessage(this.taskDetailPackage);
                        continue;
                    }
                    case 74: {
                        if (this.urlPackage == null) {
                            this.urlPackage = new UrlPackage();
                        }
                        input.readMessage(this.urlPackage);
                        continue;
                    }
                    case 82: {
                        if (this.referUrlPackage == null) {
                            this.referUrlPackage = new UrlPackage();
                        }
                        input.readMessage(this.referUrlPackage);
                        continue;
                    }
                    case 90: {
                        if (this.elementPackage == null) {
                            this.elementPackage = new ElementPackage();
                        }
                        input.readMessage(this.elementPackage);
                        continue;
                    }
                    case 98: {
                        if (this.referElementPackage == null) {
                            this.referElementPackage = new ElementPackage();
                        }
                        input.readMessage(this.referElementPackage);
                        continue;
                    }
                    case 106: {
                        if (this.contentPackage == null) {
                            this.contentPackage = new ContentProto.ContentPackage();
                        }
                        input.readMessage(this.contentPackage);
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
         * Parses a complete byte array into a new TaskEvent; malformed input raises
         * InvalidProtocolBufferNanoException.
         */
        public static TaskEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new TaskEvent(), data);
        }

        public static TaskEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new TaskEvent().mergeFrom(input);
        }
    }

    /**
     * A search record: a keyword string, type and source int32s, a repeated
     * ContentProto.SearchResultPackage as field 4, and an optional UrlPackage as field 5.
     */
    final class SearchEvent extends MessageNano {
        private static volatile SearchEvent[] _emptyArray;
        public String keyword;
        public int type;
        public int source;
        /**
         * clear() never leaves this null, but a caller may set it to null, so writeTo and
         * computeSerializedSize still guard against that.
         */
        public ContentProto.SearchResultPackage[] searchResultPackage;
        public UrlPackage urlPackage;

        public static SearchEvent[] emptyArray() {
            if (SearchEvent._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (SearchEvent._emptyArray == null) {
                        SearchEvent._emptyArray = new SearchEvent[0];
                    }
                }
            }
            return SearchEvent._emptyArray;
        }

        public SearchEvent() {
            this.clear();
        }

        public final SearchEvent clear() {
            this.keyword = "";
            this.type = 0;
            this.source = 0;
            // Every cleared SearchEvent shares the one zero-length array from emptyArray(). With
            // no slots it cannot be altered through any instance, and decoding swaps in a new
            // array rather than writing into it.
            this.searchResultPackage = ContentProto.SearchResultPackage.emptyArray();
            this.urlPackage = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.keyword != null && !this.keyword.equals("")) {
                output.writeString(1, this.keyword);
            }
            if (this.type != 0) {
                output.writeInt32(2, this.type);
            }
            if (this.source != 0) {
                output.writeInt32(3, this.source);
            }
            // Each non-null element is written as its own field-4 entry. Null slots are skipped,
            // so [a, null, b] decodes back as a two-element array.
            if (this.searchResultPackage != null && this.searchResultPackage.length > 0) {
                for (final ContentProto.SearchResultPackage element : this.searchResultPackage) {
                    if (element != null) {
                        output.writeMessage(4, element);
                    }
                }
            }
            if (this.urlPackage != null) {
                output.writeMessage(5, this.urlPackage);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.keyword != null && !this.keyword.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.keyword);
            }
            if (this.type != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.type);
            }
            if (this.source != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.source);
            }
            if (this.searchResultPackage != null && this.searchResultPackage.length > 0) {
                for (final ContentProto.SearchResultPackage element : this.searchResultPackage) {
                    // Each element costs its tag, length and body. A SearchResultPackage has no
                    // fields, so each costs exactly 2 bytes, and three elements add 6.
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(4, element);
                    }
                }
            }
            if (this.urlPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, this.urlPackage);
            }
            return size;
        }

        @Override
        public final SearchEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 10: {
                        this.keyword = input.readString();
                        continue;
                    }
                    case 16: {
                        this.type = input.readInt32();
                        continue;
                    }
                    case 24: {
                        this.source = input.readInt32();
                        continue;
                    }
                    case 34: {
                        // Counts how many field-4 entries follow in a row, including the one whose
                        // tag was just read, then rewinds, so the input position is unchanged
                        // afterward.
                        final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        // New entries go after those already held, so merging appends. For 2
                        // existing and 3 incoming entries, newArray has length 5 and i starts at
                        // 2.
                        int i = this.searchResultPackage == null ? 0 : this.searchResultPackage.length;
                        final ContentProto.SearchResultPackage[] newArray = new ContentProto.SearchResultPackage[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.searchResultPackage, 0, newArray, 0, i);
                        }
                        // Reads every entry but the last and then calls readTag to consume the
                        // next field-4 tag counted above. With i = 2 and length 5, this reads
                        // indices 2 and 3.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ContentProto.SearchResultPackage();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last entry is read without consuming a following tag, so the loop's
                        // next readTag sees whatever field comes after the run; in the example
                        // this is index 4.
                        newArray[i] = new ContentProto.SearchResultPackage();
                        input.readMessage(newArray[i]);
                        // The field is replaced only after every entry is read, so if a read
                        // throws, the previous array remains in place.
                        this.searchResultPackage = newArray;
                        continue;
                    }
                    case 42: {
                        // An existing urlPackage is merged into rather than replaced.
                        if (this.urlPackage == null) {
                            this.urlPackage = new UrlPackage();
                        }
                        input.readMessage(this.urlPackage);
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
         * Parses a complete byte array into a new SearchEvent; malformed input raises
         * InvalidProtocolBufferNanoException.
         */
        public static SearchEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SearchEvent(), data);
        }

        public static SearchEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new SearchEvent().mergeFrom(input);
        }
    }

    /**
     * A share record: source, status, contentType and platform int32s as fields 1-4, then eight
     * strings as fields 5-12, each omitted at its default.
     */
    final class ShareEvent extends MessageNano {
        private static volatile ShareEvent[] _emptyArray;
        public int source;
        public int status;
        public int contentType;
        public int platform;
        /**
         * authorId and photoId are strings here, not numbers, so each is written with a length
         * prefix.
         */
        public String authorId;
        public String photoId;
        public String expTag;
        public String url;
        public String failureReason;
        public String expTag0;
        public String photoInfo;
        public String urlParams;

        public static ShareEvent[] emptyArray() {
            if (ShareEvent._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (ShareEvent._emptyArray == null) {
                        ShareEvent._emptyArray = new ShareEvent[0];
                    }
                }
            }
            return ShareEvent._emptyArray;
        }

        public ShareEvent() {
            this.clear();
        }

        /**
         * Every string starts as "" rather than null, so the null checks in writeTo only matter
         * for values that callers set.
         */
        public final ShareEvent clear() {
            this.source = 0;
            this.status = 0;
            this.contentType = 0;
            this.platform = 0;
            this.authorId = "";
            this.photoId = "";
            this.expTag = "";
            this.url = "";
            this.failureReason = "";
            this.expTag0 = "";
            this.photoInfo = "";
            this.urlParams = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.source != 0) {
                output.writeInt32(1, this.source);
            }
            if (this.status != 0) {
                output.writeInt32(2, this.status);
            }
            if (this.contentType != 0) {
                output.writeInt32(3, this.contentType);
            }
            if (this.platform != 0) {
                output.writeInt32(4, this.platform);
            }
            if (this.authorId != null && !this.authorId.equals("")) {
                output.writeString(5, this.authorId);
            }
            if (this.photoId != null && !this.photoId.equals("")) {
                output.writeString(6, this.photoId);
            }
            if (this.expTag != null && !this.expTag.equals("")) {
                output.writeString(7, this.expTag);
            }
            if (this.url != null && !this.url.equals("")) {
                output.writeString(8, this.url);
            }
            // Like every string here, failureReason is skipped when null or empty, so an empty
            // reason and no reason look the same to a reader.
            if (this.failureReason != null && !this.failureReason.equals("")) {
                output.writeString(9, this.failureReason);
            }
            if (this.expTag0 != null && !this.expTag0.equals("")) {
                output.writeString(10, this.expTag0);
            }
            if (this.photoInfo != null && !this.photoInfo.equals("")) {
                output.writeString(11, this.photoInfo);
            }
            if (this.urlParams != null && !this.urlParams.equals("")) {
                output.writeString(12, this.urlParams);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.source != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.source);
            }
            if (this.status != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.status);
            }
            if (this.contentType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.contentType);
            }
            if (this.platform != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.platform);
            }
            if (this.authorId != null && !this.authorId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.authorId);
            }
            if (this.photoId != null && !this.photoId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.photoId);
            }
            if (this.expTag != null && !this.expTag.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.expTag);
            }
            if (this.url != null && !this.url.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.url);
            }
            if (this.failureReason != null && !this.failureReason.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, this.failureReason);
            }
            if (this.expTag0 != null && !this.expTag0.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, this.expTag0);
            }
            if (this.photoInfo != null && !this.photoInfo.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, this.photoInfo);
            }
            if (this.urlParams != null && !this.urlParams.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(12, this.urlParams);
            }
            return size;
        }

        @Override
        public final ShareEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tags 8 to 32 are the varint fields 1-4, and 42 to 98 in steps of 8 are the
                // string fields 5-12, e.g. 12 << 3 | 2 = 98; later copies overwrite earlier ones.
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 8: {
                        this.source = input.readInt32();
                        continue;
                    }
                    case 16: {
                        this.status = input.readInt32();
                        continue;
                    }
                    case 24: {
                        this.contentType = input.readInt32();
                        continue;
                    }
                    case 32: {
                        this.platform = input.readInt32();
                        continue;
                    }
                    case 42: {
                        this.authorId = input.readString();
                        continue;
                    }
                    case 50: {
                        this.photoId = input.readString();
                        continue;
                    }
                    case 58: {
                        this.expTag = input.readString();
                        continue;
                    }
                    case 66: {
                        this.url = input.readString();
                        continue;
                    }
                    case 74: {
                        this.failureReason = input.readString();
                        continue;
                    }
                    case 82: {
                        this.expTag0 = input.readString();
                        continue;
                    }
                    case 90: {
                        this.photoInfo = input.readString();
                        continue;
                    }
                    case 98: {
                        this.urlParams = input.readString();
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
         * Parses a complete byte array into a new ShareEvent; malformed input raises
         * InvalidProtocolBufferNanoException.
         */
        public static ShareEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ShareEvent(), data);
        }

        public static ShareEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new ShareEvent().mergeFrom(input);
        }
    }

    /**
     * A login record: int32 actionType, platform, status, source, step and stayTime; an
     * extraMessage string as field 6; a stepBack boolean as field 8; and an id string as field 9.
     */
    final class LoginEvent extends MessageNano {
        private static volatile LoginEvent[] _emptyArray;
        public int actionType;
        public int platform;
        public int status;
        public int source;
        public int step;
        public String extraMessage;
        public int stayTime;
        public boolean stepBack;
        public String id;

        public static LoginEvent[] emptyArray() {
            if (LoginEvent._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (LoginEvent._emptyArray == null) {
                        LoginEvent._emptyArray = new LoginEvent[0];
                    }
                }
            }
            return LoginEvent._emptyArray;
        }

        public LoginEvent() {
            this.clear();
        }

        /**
         * stepBack resets to false and every int to 0, so a cleared LoginEvent encodes to zero
         * bytes.
         */
        public final LoginEvent clear() {
            this.actionType = 0;
            this.platform = 0;
            this.status = 0;
            this.source = 0;
            this.step = 0;
            this.extraMessage = "";
            this.stayTime = 0;
            this.stepBack = false;
            this.id = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.actionType != 0) {
                output.writeInt32(1, this.actionType);
            }
            if (this.platform != 0) {
                output.writeInt32(2, this.platform);
            }
            if (this.status != 0) {
                output.writeInt32(3, this.status);
            }
            if (this.source != 0) {
                output.writeInt32(4, this.source);
            }
            if (this.step != 0) {
                output.writeInt32(5, this.step);
            }
            if (this.extraMessage != null && !this.extraMessage.equals("")) {
                output.writeString(6, this.extraMessage);
            }
            if (this.stayTime != 0) {
                output.writeInt32(7, this.stayTime);
            }
            // A boolean is written only when true, as tag 64 followed by one byte, so false and
            // absent decode the same.
            if (this.stepBack) {
                output.writeBool(8, this.stepBack);
            }
            if (this.id != null && !this.id.equals("")) {
                output.writeString(9, this.id);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.actionType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.actionType);
            }
            if (this.platform != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.platform);
            }
            if (this.status != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.status);
            }
            if (this.source != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.source);
            }
            if (this.step != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.step);
            }
            if (this.extraMessage != null && !this.extraMessage.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.extraMessage);
            }
            if (this.stayTime != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(7, this.stayTime);
            }
            if (this.stepBack) {
                // Matches writeTo: a true stepBack adds 2 bytes, one for the tag and one for the
                // value.
                size += CodedOutputByteBufferNano.computeBoolSize(8, this.stepBack);
            }
            if (this.id != null && !this.id.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, this.id);
            }
            return size;
        }

        @Override
        public final LoginEvent mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tag 64 is field 8 as a varint, read as a boolean; 50 and 74 are the string
                // fields 6 and 9, and 56 is the int32 stayTime (field 7).
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 8: {
                        this.actionType = input.readInt32();
                        continue;
                    }
                    case 16: {
                        this.platform = input.readInt32();
                        continue;
                    }
                    case 24: {
                        this.status = input.readInt32();
                        continue;
                    }
                    case 32: {
                        this.source = input.readInt32();
                        continue;
                    }
                    case 40: {
                        this.step = input.readInt32();
                        continue;
                    }
                    case 50: {
                        this.extraMessage = input.readString();
                        continue;
                    }
                    case 56: {
                        this.stayTime = input.readInt32();
                        continue;
                    }
                    case 64: {
                        this.stepBack = input.readBool();
                        continue;
                    }
                    case 74: {
                        this.id = input.readString();
                        continue;
                    }
                    default: {
                        // Unknown tags are skipped; an end-group tag stops the read and returns
                        // the fields decoded so far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new LoginEvent; malformed input raises
         * InvalidProtocolBufferNanoException.
         */
        public static LoginEvent parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new LoginEvent(), data);
        }

        public static LoginEvent parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new LoginEvent().mergeFrom(input);
        }
    }
}

/*
 * Protobuf nano messages for a three-level exposure log, where a package holds groups and each
 * group holds an llsid and a list of items. Each class writes only non-default fields in writeTo,
 * sizes them in computeSerializedSize with the same skip rules, and reads them back in mergeFrom.
 * mergeFrom loops over wire tags, where tag = fieldNumber * 8 + wireType. Repeated message fields
 * are appended to the existing array, so merging into a used object adds to its lists instead of
 * replacing them. clear restores defaults and sets cachedSize to -1 so that a stale size is never
 * reused.
 */
package com.kuaishou.realshow.log.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Real-show (feed exposure) log: one item per shown feed, grouped by llsid.
 */
public interface RealShowProto {
    /**
     * One shown feed, with scalar and string fields numbered 1 to 11; zero and empty-string values
     * count as defaults and are never put on the wire, so they read back as zero or "".
     */
    final class RealShowItem extends MessageNano {
        /**
         * A shared zero-length array, created on first use and handed out by emptyArray, which
         * RealShowGroup.clear uses as the default for items.
         */
        private static volatile RealShowItem[] _emptyArray;
        public int feedType;
        public long photoId;
        public long coverDecodeMs;
        public String coverFormat;
        public String coverResolution;
        public long coverDownloadCostMs;
        public long coverSize;
        public long authorId;
        public int showIndexPlusOne;
        public int showPosition;
        public String expTag;

        /**
         * Double-checked locking: the volatile field makes the published array visible to other
         * threads, and the inner null check stops two threads that both saw null from creating two
         * arrays.
         */
        public static RealShowItem[] emptyArray() {
            if (RealShowItem._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (RealShowItem._emptyArray == null) {
                        RealShowItem._emptyArray = new RealShowItem[0];
                    }
                }
            }
            return RealShowItem._emptyArray;
        }

        /**
         * Calling clear here means a new item starts with every field at its default and
         * cachedSize at -1.
         */
        public RealShowItem() {
            this.clear();
        }

        /**
         * Returns this so that callers can chain calls; setting cachedSize to -1 forces the next
         * size query to recompute rather than use a size from before the reset.
         */
        public final RealShowItem clear() {
            this.feedType = 0;
            this.photoId = 0L;
            this.coverDecodeMs = 0L;
            // Strings default to "" rather than null, but writeTo and computeSerializedSize also
            // skip null, so a caller that sets null gets the same output as "".
            this.coverFormat = "";
            this.coverResolution = "";
            this.coverDownloadCostMs = 0L;
            this.coverSize = 0L;
            this.authorId = 0L;
            this.showIndexPlusOne = 0;
            this.showPosition = 0;
            this.expTag = "";
            this.cachedSize = -1;
            return this;
        }

        /**
         * Fields are written in ascending field-number order, and each is skipped when it holds
         * its default value.
         */
        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.feedType != 0) {
                // Written as a varint after a one-byte tag; a negative int32 takes ten bytes on
                // the wire because it is sign-extended to 64 bits.
                output.writeInt32(1, this.feedType);
            }
            if (this.photoId != 0L) {
                output.writeInt64(2, this.photoId);
            }
            if (this.coverDecodeMs != 0L) {
                output.writeInt64(3, this.coverDecodeMs);
            }
            // A field is skipped whether it is null or empty, so the reader cannot tell those two
            // cases apart.
            if (this.coverFormat != null && !this.coverFormat.equals("")) {
                output.writeString(4, this.coverFormat);
            }
            if (this.coverResolution != null && !this.coverResolution.equals("")) {
                output.writeString(5, this.coverResolution);
            }
            if (this.coverDownloadCostMs != 0L) {
                output.writeInt64(6, this.coverDownloadCostMs);
            }
            if (this.coverSize != 0L) {
                output.writeInt64(7, this.coverSize);
            }
            if (this.authorId != 0L) {
                output.writeInt64(8, this.authorId);
            }
            if (this.showIndexPlusOne != 0) {
                output.writeInt32(9, this.showIndexPlusOne);
            }
            if (this.showPosition != 0) {
                output.writeInt32(10, this.showPosition);
            }
            if (this.expTag != null && !this.expTag.equals("")) {
                output.writeString(11, this.expTag);
            }
            super.writeTo(output);
        }

        /**
         * Every condition here must match its counterpart in writeTo exactly, because the size
         * returned here is used to reserve room for the bytes writeTo emits; a mismatch would
         * corrupt the output.
         */
        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.feedType != 0) {
                // For example, feedType = 3 adds 2 bytes: one for the tag and one for the varint
                // value.
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.feedType);
            }
            if (this.photoId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, this.photoId);
            }
            if (this.coverDecodeMs != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, this.coverDecodeMs);
            }
            if (this.coverFormat != null && !this.coverFormat.equals("")) {
                // A string's size counts its tag, a varint length prefix and its UTF-8 bytes, not
                // its char count.
                size += CodedOutputByteBufferNano.computeStringSize(4, this.coverFormat);
            }
            if (this.coverResolution != null && !this.coverResolution.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.coverResolution);
            }
            if (this.coverDownloadCostMs != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(6, this.coverDownloadCostMs);
            }
            if (this.coverSize != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(7, this.coverSize);
            }
            if (this.authorId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(8, this.authorId);
            }
            if (this.showIndexPlusOne != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(9, this.showIndexPlusOne);
            }
            if (this.showPosition != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(10, this.showPosition);
            }
            if (this.expTag != null && !this.expTag.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, this.expTag);
            }
            return size;
        }

        /**
         * Reads tags until the input ends. For example, tag 34 = 4 * 8 + 2 means field 4
         * (coverFormat), length-delimited, and tag 8 = 1 * 8 + 0 means field 1 (feedType), varint.
         */
        @Override
        public final RealShowItem mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 when the buffer is exhausted, which ends the message.
                    case 0: {
                        return this;
                    }
                    case 8: {
                        this.feedType = input.readInt32();
                        continue;
                    }
                    case 16: {
                        this.photoId = input.readInt64();
                        continue;
                    }
                    case 24: {
                        this.coverDecodeMs = input.readInt64();
                        continue;
                    }
                    case 34: {
                        // A repeated occurrence of a scalar tag overwrites the earlier value, so
                        // the last one in the input wins.
                        this.coverFormat = input.readString();
                        continue;
                    }
                    case 42: {
                        this.coverResolution = input.readString();
                        continue;
                    }
                    case 48: {
                        this.coverDownloadCostMs = input.readInt64();
                        continue;
                    }
                    case 56: {
                        this.coverSize = input.readInt64();
                        continue;
                    }
                    case 64: {
                        this.authorId = input.readInt64();
                        continue;
                    }
                    case 72: {
                        this.showIndexPlusOne = input.readInt32();
                        continue;
                    }
                    case 80: {
                        this.showPosition = input.readInt32();
                        continue;
                    }
                    // 90 = 11 * 8 + 2, which is field 11 (expTag), length-delimited.
                    case 90: {
                        this.expTag = input.readString();
                        continue;
                    }
                    // Tags not listed here, including known field numbers arriving with an
                    // unexpected wire type, are skipped; parseUnknownField returns false on an
                    // end-group tag, which also ends this message.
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
         * Builds a fresh item from a whole byte array; malformed or truncated bytes raise
         * InvalidProtocolBufferNanoException.
         */
        public static RealShowItem parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new RealShowItem(), data);
        }

        /**
         * Reads from the stream's current position until a 0 tag or an end-group tag.
         */
        public static RealShowItem parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new RealShowItem().mergeFrom(input);
        }
    }

    /**
     * Groups the items that share one llsid; llsid is field 1 and each item is a length-delimited
     * entry of field 2.
     */
    final class RealShowGroup extends MessageNano {
        private static volatile RealShowGroup[] _emptyArray;
        public long llsid;
        public RealShowItem[] items;

        public static RealShowGroup[] emptyArray() {
            if (RealShowGroup._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (RealShowGroup._emptyArray == null) {
                        RealShowGroup._emptyArray = new RealShowGroup[0];
                    }
                }
            }
            return RealShowGroup._emptyArray;
        }

        public RealShowGroup() {
            this.clear();
        }

        public final RealShowGroup clear() {
            this.llsid = 0L;
            // The default is the shared empty array, not null, so code that loops over items needs
            // no null check after clear.
            this.items = RealShowItem.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.llsid != 0L) {
                output.writeInt64(1, this.llsid);
            }
            // Null slots in items are skipped, so an array of length 3 with one null slot
            // serializes only 2 items.
            if (this.items != null && this.items.length > 0) {
                for (final RealShowItem element : this.items) {
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.llsid != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.llsid);
            }
            if (this.items != null && this.items.length > 0) {
                for (final RealShowItem element : this.items) {
                    if (element != null) {
                        // computeMessageSize counts the tag, the length prefix and the item's own
                        // serialized size.
                        size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                }
            }
            return size;
        }

        /**
         * Same tag loop as RealShowItem; the only extra work is growing the items array when runs
         * of field 2 arrive.
         */
        @Override
        public final RealShowGroup mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 8: {
                        this.llsid = input.readInt64();
                        continue;
                    }
                    // 18 = 2 * 8 + 2. getRepeatedFieldArrayLength counts how many tag-18 entries
                    // follow back to back, so the array is grown once per run rather than once per
                    // item.
                    case 18: {
                        final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        // Existing items are kept and new ones are appended. For example, 2
                        // existing items and a run of 3 give an array of 5, with slots 2 to 4
                        // filled from the input.
                        int i = this.items == null ? 0 : this.items.length;
                        final RealShowItem[] newArray = new RealShowItem[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.items, 0, newArray, 0, i);
                        }
                        // Every entry except the last is followed by readTag, which consumes the
                        // next tag 18 that the count has already shown to be there.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new RealShowItem();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last entry is read outside the loop so that the tag after the run is
                        // left for the main loop to dispatch.
                        newArray[i] = new RealShowItem();
                        input.readMessage(newArray[i]);
                        // The new array replaces items only after all reads succeed; if a read
                        // throws, items still refers to the old array.
                        this.items = newArray;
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
         * Parses a whole byte array into a new group, including all its nested items.
         */
        public static RealShowGroup parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new RealShowGroup(), data);
        }

        public static RealShowGroup parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new RealShowGroup().mergeFrom(input);
        }
    }

    /**
     * The top-level message: a list of groups under field 1, each written as a length-delimited
     * nested message.
     */
    final class RealShowPackage extends MessageNano {
        private static volatile RealShowPackage[] _emptyArray;
        public RealShowGroup[] groups;

        public static RealShowPackage[] emptyArray() {
            if (RealShowPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (RealShowPackage._emptyArray == null) {
                        RealShowPackage._emptyArray = new RealShowPackage[0];
                    }
                }
            }
            return RealShowPackage._emptyArray;
        }

        public RealShowPackage() {
            this.clear();
        }

        public final RealShowPackage clear() {
            // The shared empty group array is the default, so groups is never null after clear.
            this.groups = RealShowGroup.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Null groups are skipped, in the same way as null items in RealShowGroup.
            if (this.groups != null && this.groups.length > 0) {
                for (final RealShowGroup element : this.groups) {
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
            if (this.groups != null && this.groups.length > 0) {
                for (final RealShowGroup element : this.groups) {
                    if (element != null) {
                        // Each group's size includes all of its nested items, so sizing a package
                        // walks the whole tree.
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        @Override
        public final RealShowPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    // 10 = 1 * 8 + 2. Uses the same append-by-run scheme as RealShowGroup.items,
                    // so merging two payloads concatenates their groups.
                    case 10: {
                        final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.groups == null ? 0 : this.groups.length;
                        final RealShowGroup[] newArray = new RealShowGroup[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.groups, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new RealShowGroup();
                            input.readMessage(newArray[i]);
                            // Consumes the next tag 10, which the run count guarantees is present.
                            input.readTag();
                        }
                        // The final group of the run is read without consuming the following tag,
                        // which the main loop then reads.
                        newArray[i] = new RealShowGroup();
                        input.readMessage(newArray[i]);
                        this.groups = newArray;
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
         * Parses a complete serialized package from a byte array into a new object.
         */
        public static RealShowPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new RealShowPackage(), data);
        }

        /**
         * Stream form; it stops at the first 0 tag or end-group tag.
         */
        public static RealShowPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new RealShowPackage().mergeFrom(input);
        }
    }
}

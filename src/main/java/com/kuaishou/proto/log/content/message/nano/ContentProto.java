/*
 * Defines protobuf messages that describe content: a ContentPackage holding up to three nested
 * messages (a PhotoPackage, a UserPackage and a CommentPackage), and a SearchResultPackage with no
 * fields. Each class follows one pattern. clear() resets every field to its default and marks the
 * size unknown. writeTo and computeSerializedSize skip default fields using identical tests.
 * mergeFrom loops over tags, dispatching on each tag value and skipping unknown fields. Nested
 * classes of an interface are implicitly public and static, so these messages are used as
 * ContentProto.X without an outer instance.
 */
package com.kuaishou.proto.log.content.message.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Legacy content messages: what an event is about (photo, user) and search results.
 */
public interface ContentProto {
    /**
     * Groups three optional nested messages as fields 1-3; a null field means the field is absent,
     * so it is neither written nor counted.
     */
    final class ContentPackage extends MessageNano {
        /**
         * A zero-length array, created lazily and shared by every caller of emptyArray. volatile,
         * plus the second null check under the lock, makes all threads see one fully built array.
         */
        private static volatile ContentPackage[] _emptyArray;
        public PhotoPackage photoPackage;
        public UserPackage userPackage;
        public CommentPackage commentPackage;

        public static ContentPackage[] emptyArray() {
            if (ContentPackage._emptyArray == null) {
                // The lock is the framework-wide InternalNano.LAZY_INIT_LOCK. Only calls made
                // before the array exists take it; later calls return from the first check.
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (ContentPackage._emptyArray == null) {
                        ContentPackage._emptyArray = new ContentPackage[0];
                    }
                }
            }
            return ContentPackage._emptyArray;
        }

        public ContentPackage() {
            // Defaults are set in clear() rather than by field initializers, so a new instance and
            // a cleared one start identical.
            this.clear();
        }

        /**
         * Drops the nested messages rather than clearing them, so objects still referenced
         * elsewhere keep their contents. It returns this so calls can be chained.
         */
        public final ContentPackage clear() {
            this.photoPackage = null;
            this.userPackage = null;
            this.commentPackage = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.photoPackage != null) {
                output.writeMessage(1, this.photoPackage);
            }
            if (this.userPackage != null) {
                output.writeMessage(2, this.userPackage);
            }
            if (this.commentPackage != null) {
                output.writeMessage(3, this.commentPackage);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            // Each test must match writeTo's, because writeMessage prefixes a nested message with
            // its computed size; a differing test would make that prefix disagree with the bytes
            // that follow.
            int size = super.computeSerializedSize();
            if (this.photoPackage != null) {
                // computeMessageSize counts the tag, the length varint and the body. For a
                // PhotoPackage holding only type 1, that is 1 + 1 + 2 = 4 bytes.
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.photoPackage);
            }
            if (this.userPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.userPackage);
            }
            if (this.commentPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.commentPackage);
            }
            return size;
        }

        @Override
        public final ContentPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tags 10, 18 and 26 are fields 1-3 with wire type 2 (length-delimited). readTag
                // returns 0 at the end of the input, which ends the loop.
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 10: {
                        // An existing nested object is kept and read into, so repeated occurrences
                        // of field 1 merge their fields, with later scalar values winning.
                        if (this.photoPackage == null) {
                            this.photoPackage = new PhotoPackage();
                        }
                        input.readMessage(this.photoPackage);
                        continue;
                    }
                    case 18: {
                        if (this.userPackage == null) {
                            this.userPackage = new UserPackage();
                        }
                        input.readMessage(this.userPackage);
                        continue;
                    }
                    case 26: {
                        if (this.commentPackage == null) {
                            this.commentPackage = new CommentPackage();
                        }
                        input.readMessage(this.commentPackage);
                        continue;
                    }
                    default: {
                        // Unknown tags are skipped, so input carrying extra fields still decodes;
                        // parseUnknownField returns false only on an end-group tag, which ends
                        // this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * Decodes a whole byte array into a new instance; malformed data raises
         * InvalidProtocolBufferNanoException.
         */
        public static ContentPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ContentPackage(), data);
        }

        /**
         * Reads from a stream the caller already holds, up to the stream's current end or an
         * end-group tag.
         */
        public static ContentPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new ContentPackage().mergeFrom(input);
        }
    }

    /**
     * Five scalars as fields 1-5 in declaration order: type (int32), identity, authorId (int64),
     * expTag and llsid. After clear(), the strings are "" and the numbers 0.
     */
    final class PhotoPackage extends MessageNano {
        private static volatile PhotoPackage[] _emptyArray;
        public int type;
        public String identity;
        public long authorId;
        public String expTag;
        public String llsid;

        public static PhotoPackage[] emptyArray() {
            if (PhotoPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (PhotoPackage._emptyArray == null) {
                        PhotoPackage._emptyArray = new PhotoPackage[0];
                    }
                }
            }
            return PhotoPackage._emptyArray;
        }

        public PhotoPackage() {
            this.clear();
        }

        public final PhotoPackage clear() {
            this.type = 0;
            this.identity = "";
            this.authorId = 0L;
            this.expTag = "";
            this.llsid = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.type != 0) {
                output.writeInt32(1, this.type);
            }
            if (this.identity != null && !this.identity.equals("")) {
                output.writeString(2, this.identity);
            }
            if (this.authorId != 0L) {
                // authorId is an int64 varint: 1000 takes two bytes after its tag, and any
                // negative value takes ten.
                output.writeInt64(3, this.authorId);
            }
            if (this.expTag != null && !this.expTag.equals("")) {
                output.writeString(4, this.expTag);
            }
            if (this.llsid != null && !this.llsid.equals("")) {
                output.writeString(5, this.llsid);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.type != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
            }
            if (this.identity != null && !this.identity.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.identity);
            }
            if (this.authorId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, this.authorId);
            }
            if (this.expTag != null && !this.expTag.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.expTag);
            }
            if (this.llsid != null && !this.llsid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.llsid);
            }
            return size;
        }

        @Override
        public final PhotoPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tag 8 is field 1 as a varint, 24 is the int64 field 3 (3 << 3 | 0), and 18, 34
                // and 42 are the string fields 2, 4 and 5. A later copy of a field replaces the
                // earlier value.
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
                        this.identity = input.readString();
                        continue;
                    }
                    case 24: {
                        this.authorId = input.readInt64();
                        continue;
                    }
                    case 34: {
                        this.expTag = input.readString();
                        continue;
                    }
                    case 42: {
                        this.llsid = input.readString();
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

        public static PhotoPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PhotoPackage(), data);
        }

        public static PhotoPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new PhotoPackage().mergeFrom(input);
        }
    }

    /**
     * Holds one string id as field 1 (tag 10); a null or empty id makes an empty message of zero
     * bytes.
     */
    final class UserPackage extends MessageNano {
        private static volatile UserPackage[] _emptyArray;
        public String id;

        public static UserPackage[] emptyArray() {
            if (UserPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (UserPackage._emptyArray == null) {
                        UserPackage._emptyArray = new UserPackage[0];
                    }
                }
            }
            return UserPackage._emptyArray;
        }

        public UserPackage() {
            this.clear();
        }

        public final UserPackage clear() {
            this.id = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.id != null && !this.id.equals("")) {
                output.writeString(1, this.id);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.id != null && !this.id.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.id);
            }
            return size;
        }

        @Override
        public final UserPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 10: {
                        this.id = input.readString();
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

        public static UserPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new UserPackage(), data);
        }

        public static UserPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new UserPackage().mergeFrom(input);
        }
    }

    /**
     * Has no fields: writeTo emits nothing, the size is always 0, and mergeFrom skips every field
     * it meets, so decoding keeps none of the input.
     */
    final class SearchResultPackage extends MessageNano {
        private static volatile SearchResultPackage[] _emptyArray;

        public static SearchResultPackage[] emptyArray() {
            if (SearchResultPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (SearchResultPackage._emptyArray == null) {
                        SearchResultPackage._emptyArray = new SearchResultPackage[0];
                    }
                }
            }
            return SearchResultPackage._emptyArray;
        }

        public SearchResultPackage() {
            this.clear();
        }

        public final SearchResultPackage clear() {
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            // Always 0 here; nested inside another message, each instance still costs a tag and a
            // zero length byte.
            int size = super.computeSerializedSize();
            return size;
        }

        @Override
        public final SearchResultPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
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

        public static SearchResultPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SearchResultPackage(), data);
        }

        public static SearchResultPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new SearchResultPackage().mergeFrom(input);
        }
    }
    /** A comment an event is about: its id and its author's id. */
    final class CommentPackage extends MessageNano {
        private static volatile CommentPackage[] _emptyArray;
        public String id;
        /**
         * This authorId is a string, unlike the int64 authorId of PhotoPackage, so it is written
         * with a length prefix as field 2.
         */
        public String authorId;

        public static CommentPackage[] emptyArray() {
            if (CommentPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (CommentPackage._emptyArray == null) {
                        CommentPackage._emptyArray = new CommentPackage[0];
                    }
                }
            }
            return CommentPackage._emptyArray;
        }

        public CommentPackage() {
            this.clear();
        }

        /**
         * Both ids reset to "", the value writeTo omits, so a cleared instance serializes to zero
         * bytes.
         */
        public final CommentPackage clear() {
            this.id = "";
            this.authorId = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.id != null && !this.id.equals("")) {
                output.writeString(1, this.id);
            }
            if (this.authorId != null && !this.authorId.equals("")) {
                output.writeString(2, this.authorId);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.id != null && !this.id.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.id);
            }
            if (this.authorId != null && !this.authorId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.authorId);
            }
            return size;
        }

        @Override
        public final CommentPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                // Tag 10 is id (field 1) and 18 is authorId (field 2), both length-delimited; a
                // later copy of either field replaces the earlier string.
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 10: {
                        this.id = input.readString();
                        continue;
                    }
                    case 18: {
                        this.authorId = input.readString();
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
    }
}

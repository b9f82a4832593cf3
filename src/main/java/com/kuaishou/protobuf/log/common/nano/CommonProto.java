/*
 * Defines CommonPackage, the shared part of a legacy log record, and ClientInfo, which it nests as
 * field 2; both are nano messages whose writeTo, computeSerializedSize and mergeFrom visit fields
 * in the same order with the same skip rules. CommonPackage nests six optional sub-messages plus a
 * repeated Param list, while ClientInfo holds flat numbers and strings that are omitted when equal
 * to their default. Each class builds a shared empty array lazily and resets through clear(),
 * which its constructor calls so every new instance starts with cachedSize at -1. Unknown tags are
 * skipped during parsing and are not retained.
 */
package com.kuaishou.protobuf.log.common.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.protobuf.log.common.nano.messages.DeviceInfo;
import com.kuaishou.protobuf.log.common.nano.messages.LocationInfo;
import com.kuaishou.protobuf.log.common.nano.messages.NetworkInfo;
import com.kuaishou.protobuf.log.common.nano.messages.Param;
import com.kuaishou.protobuf.log.common.nano.messages.SessionInfo;
import com.kuaishou.protobuf.log.common.nano.messages.VersionInfo;

import java.io.IOException;

/**
 * Common part of every legacy LogEvent: version, client, device, network, location, extras and
 * session data, filled by LogManager.buildCommonPackage.
 */
public interface CommonProto {
    /**
     * Singular sub-messages stay null until set or parsed, and params starts as a zero-length
     * array, so a freshly cleared package serializes to zero bytes.
     */
    final class CommonPackage extends MessageNano {
        /**
         * Created once on demand and handed to every caller of emptyArray(); volatile lets the
         * unlocked read in emptyArray see a fully published array.
         */
        private static volatile CommonPackage[] _emptyArray;
        public VersionInfo versionInfo;
        public ClientInfo clientInfo;
        public DeviceInfo deviceInfo;
        public NetworkInfo networkInfo;
        public LocationInfo locationInfo;
        public Param[] params;
        public SessionInfo sessionInfo;

        /**
         * Double-checked locking on the library-wide LAZY_INIT_LOCK: the first check avoids the
         * lock after initialisation, and the second, inside the lock, keeps two racing threads
         * from each assigning a new array.
         */
        public static CommonPackage[] emptyArray() {
            if (CommonPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (CommonPackage._emptyArray == null) {
                        CommonPackage._emptyArray = new CommonPackage[0];
                    }
                }
            }
            return CommonPackage._emptyArray;
        }

        public CommonPackage() {
            // Routing construction through clear() keeps the defaults in one place and leaves
            // cachedSize at -1.
            this.clear();
        }

        public final CommonPackage clear() {
            this.versionInfo = null;
            this.clientInfo = null;
            this.deviceInfo = null;
            this.networkInfo = null;
            this.locationInfo = null;
            this.params = Param.emptyArray();
            this.sessionInfo = null;
            // Resetting cachedSize is needed because every field changed above alters the encoded
            // length, and a stale cached size would give a parent the wrong length prefix.
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.versionInfo != null) {
                output.writeMessage(1, this.versionInfo);
            }
            if (this.clientInfo != null) {
                output.writeMessage(2, this.clientInfo);
            }
            if (this.deviceInfo != null) {
                output.writeMessage(3, this.deviceInfo);
            }
            if (this.networkInfo != null) {
                output.writeMessage(4, this.networkInfo);
            }
            if (this.locationInfo != null) {
                output.writeMessage(5, this.locationInfo);
            }
            // Each non-null Param is written as its own field-6 record in array order; null slots
            // are skipped here and in computeSerializedSize alike, so they vanish on the wire and
            // do not come back after parsing.
            if (this.params != null && this.params.length > 0) {
                for (final Param element : this.params) {
                    if (element != null) {
                        output.writeMessage(6, element);
                    }
                }
            }
            if (this.sessionInfo != null) {
                output.writeMessage(7, this.sessionInfo);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            // Adds tag, length prefix and body for each present field under exactly the conditions
            // used in writeTo; a condition changed in one method must change in the other, or the
            // length a parent writes will disagree with the bytes that follow.
            int size = super.computeSerializedSize();
            if (this.versionInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.versionInfo);
            }
            if (this.clientInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.clientInfo);
            }
            if (this.deviceInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.deviceInfo);
            }
            if (this.networkInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, this.networkInfo);
            }
            if (this.locationInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, this.locationInfo);
            }
            if (this.params != null && this.params.length > 0) {
                for (final Param element : this.params) {
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(6, element);
                    }
                }
            }
            if (this.sessionInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(7, this.sessionInfo);
            }
            return size;
        }

        @Override
        public final CommonPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag is the field number shifted left three bits plus the wire type, so 10 is
                // field 1 length-delimited, 18 is field 2, and so on up to 58 for field 7; 0 means
                // end of input.
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 10: {
                        // Reusing an existing object means a second field-1 record merges into the
                        // first instead of replacing it, following protobuf's rule for singular
                        // message fields seen more than once.
                        if (this.versionInfo == null) {
                            this.versionInfo = new VersionInfo();
                        }
                        input.readMessage(this.versionInfo);
                        continue;
                    }
                    case 18: {
                        if (this.clientInfo == null) {
                            this.clientInfo = new ClientInfo();
                        }
                        input.readMessage(this.clientInfo);
                        continue;
                    }
                    case 26: {
                        if (this.deviceInfo == null) {
                            this.deviceInfo = new DeviceInfo();
                        }
                        input.readMessage(this.deviceInfo);
                        continue;
                    }
                    case 34: {
                        if (this.networkInfo == null) {
                            this.networkInfo = new NetworkInfo();
                        }
                        input.readMessage(this.networkInfo);
                        continue;
                    }
                    case 42: {
                        if (this.locationInfo == null) {
                            this.locationInfo = new LocationInfo();
                        }
                        input.readMessage(this.locationInfo);
                        continue;
                    }
                    case 50: {
                        // Counts the run of consecutive field-6 records starting with the one
                        // whose tag was just read, then returns the input to where it was, so the
                        // array is sized once for the whole run.
                        final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 50);
                        int i = this.params == null ? 0 : this.params.length;
                        // New entries go after any already parsed: with 2 existing params and a
                        // run of 3, the array gets 5 slots, slots 0 and 1 are copied, and slots 2
                        // to 4 are filled.
                        final Param[] newArray = new Param[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.params, 0, newArray, 0, i);
                        }
                        // Every element but the last is followed by reading the next tag, which
                        // the count guarantees is another 50; the last element leaves its
                        // following tag for the outer loop to read and dispatch.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Param();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Param();
                        input.readMessage(newArray[i]);
                        // Assigned only after the whole run is read, so if readMessage throws
                        // partway, params keeps its earlier contents.
                        this.params = newArray;
                        continue;
                    }
                    case 58: {
                        if (this.sessionInfo == null) {
                            this.sessionInfo = new SessionInfo();
                        }
                        input.readMessage(this.sessionInfo);
                        continue;
                    }
                    default: {
                        // Any other tag is skipped by the library; parsing ends early only when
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
         * Both overloads start from a new CommonPackage, so the result holds only the fields found
         * in the given input and nothing merged from elsewhere.
         */
        public static CommonPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new CommonPackage(), data);
        }

        public static CommonPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new CommonPackage().mergeFrom(input);
        }
    }

    /**
     * userId is an int64 varint and versionCode, platform and appId are int32 varints, alongside
     * three strings; values equal to zero or empty are never written, so a reader gets the same
     * defaults back.
     */
    final class ClientInfo extends MessageNano {
        private static volatile ClientInfo[] _emptyArray;
        public long userId;
        public int versionCode;
        public String sessionId;
        public String language;
        public int platform;
        public int appId;
        public String page;

        public static ClientInfo[] emptyArray() {
            if (ClientInfo._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (ClientInfo._emptyArray == null) {
                        ClientInfo._emptyArray = new ClientInfo[0];
                    }
                }
            }
            return ClientInfo._emptyArray;
        }

        public ClientInfo() {
            this.clear();
        }

        public final ClientInfo clear() {
            this.userId = 0L;
            this.versionCode = 0;
            // Strings default to empty rather than null, while writeTo and computeSerializedSize
            // also guard against null in case a caller assigns it.
            this.sessionId = "";
            this.language = "";
            this.platform = 0;
            this.appId = 0;
            this.page = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // A zero field and an absent field decode to the same value, so leaving zeros out
            // loses nothing on a round trip.
            if (this.userId != 0L) {
                output.writeInt64(1, this.userId);
            }
            if (this.versionCode != 0) {
                // writeInt32 sign-extends, so a negative versionCode, platform or appId takes a
                // ten-byte varint instead of the one to five bytes used for non-negative values.
                output.writeInt32(2, this.versionCode);
            }
            if (this.sessionId != null && !this.sessionId.equals("")) {
                output.writeString(3, this.sessionId);
            }
            if (this.language != null && !this.language.equals("")) {
                output.writeString(4, this.language);
            }
            if (this.platform != 0) {
                output.writeInt32(5, this.platform);
            }
            if (this.appId != 0) {
                output.writeInt32(6, this.appId);
            }
            if (this.page != null && !this.page.equals("")) {
                output.writeString(7, this.page);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            // Mirrors writeTo field by field; each compute call includes the one-byte tag, so
            // userId 1 adds 2 bytes and a one-character language adds 3 (tag, length, character).
            int size = super.computeSerializedSize();
            if (this.userId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.userId);
            }
            if (this.versionCode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.versionCode);
            }
            if (this.sessionId != null && !this.sessionId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.sessionId);
            }
            if (this.language != null && !this.language.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.language);
            }
            if (this.platform != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.platform);
            }
            if (this.appId != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, this.appId);
            }
            if (this.page != null && !this.page.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.page);
            }
            return size;
        }

        @Override
        public final ClientInfo mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // 8, 16, 40 and 48 are varint tags (wire type 0) for fields 1, 2, 5 and 6; 26, 34
                // and 58 are length-delimited strings for fields 3, 4 and 7. When a scalar field
                // appears more than once, the last value wins.
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    case 8: {
                        this.userId = input.readInt64();
                        continue;
                    }
                    case 16: {
                        this.versionCode = input.readInt32();
                        continue;
                    }
                    case 26: {
                        this.sessionId = input.readString();
                        continue;
                    }
                    case 34: {
                        this.language = input.readString();
                        continue;
                    }
                    case 40: {
                        this.platform = input.readInt32();
                        continue;
                    }
                    case 48: {
                        this.appId = input.readInt32();
                        continue;
                    }
                    case 58: {
                        this.page = input.readString();
                        continue;
                    }
                    default: {
                        // Unrecognised tags are skipped and not stored; a false return stops the
                        // loop and returns the fields read so far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                }
            }
        }

        /**
         * The byte-array overload goes through MessageNano.mergeFrom, which reports malformed
         * input as InvalidProtocolBufferNanoException; the stream overload propagates IOException.
         */
        public static ClientInfo parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ClientInfo(), data);
        }

        public static ClientInfo parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new ClientInfo().mergeFrom(input);
        }
    }
}

/*
 * Declares two protobuf messages that act as shared context for each report. CommonPackage bundles
 * identity, app, device, network and location sub-messages, a repeated experiment list, several
 * strings and an encryption flag. AppPackage holds app version and build details and is nested in
 * CommonPackage as field 2. Both follow one pattern: clear sets defaults, computeSerializedSize
 * and writeTo skip the same default values in field order, and mergeFrom walks tags until the
 * input ends. A nested message is written with the length it reports, so it must not change
 * between computing the outer size and writing.
 */
package com.kuaishou.protobuf.log.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Common part of every Kanas report event, built by KanasEventHelper.
 */
public interface ClientCommon {
    /**
     * Sub-message fields stay null until they are set or parsed. A null sub-message is left out
     * entirely rather than written as an empty message.
     */
    final class CommonPackage extends MessageNano {
        private static volatile CommonPackage[] _emptyArray;
        public ClientBase.IdentityPackage identityPackage;
        public AppPackage appPackage;
        public ClientBase.DevicePackage devicePackage;
        public ClientBase.NetworkPackage networkPackage;
        public ClientBase.LocationPackage locationPackage;
        /**
         * Repeated field 6. clear never leaves it null because it assigns the shared empty array,
         * but writeTo and computeSerializedSize still tolerate null and skip null elements.
         */
        public ClientBase.Experiment[] experiment;
        public String sdkVersion;
        public String safetyId;
        public String styleType;
        public String serviceName;
        public String subBiz;
        public boolean needEncrypt;

        /**
         * Uses double-checked lazy creation of one shared zero-length array. Returning the same
         * instance lets repeated fields of this type start empty without a new allocation each
         * time.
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
            this.clear();
        }

        /**
         * Sub-messages are set to null rather than cleared in place, so any instance a caller
         * still holds keeps its old contents.
         */
        public final CommonPackage clear() {
            this.identityPackage = null;
            this.appPackage = null;
            this.devicePackage = null;
            this.networkPackage = null;
            this.locationPackage = null;
            // Uses the shared empty array instead of null. mergeFrom appends to this array, so
            // clearing first is what makes a reused object start a fresh list.
            this.experiment = ClientBase.Experiment.emptyArray();
            this.sdkVersion = "";
            this.safetyId = "";
            this.styleType = "";
            this.serviceName = "";
            this.subBiz = "";
            this.needEncrypt = false;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.identityPackage != null) {
                output.writeMessage(1, this.identityPackage);
            }
            if (this.appPackage != null) {
                output.writeMessage(2, this.appPackage);
            }
            if (this.devicePackage != null) {
                output.writeMessage(3, this.devicePackage);
            }
            if (this.networkPackage != null) {
                output.writeMessage(4, this.networkPackage);
            }
            if (this.locationPackage != null) {
                output.writeMessage(5, this.locationPackage);
            }
            // Each non-null experiment becomes its own field-6 record, with one tag and one length
            // prefix per element. Null entries are left out without notice, so the decoded list
            // can be shorter than this array.
            if (this.experiment != null && this.experiment.length > 0) {
                for (final ClientBase.Experiment element : this.experiment) {
                    if (element != null) {
                        output.writeMessage(6, element);
                    }
                }
            }
            // Strings are emitted in field order 7 to 11 and only when non-empty, so an empty
            // string and null both decode as empty.
            if (this.sdkVersion != null && !this.sdkVersion.equals("")) {
                output.writeString(7, this.sdkVersion);
            }
            if (this.safetyId != null && !this.safetyId.equals("")) {
                output.writeString(8, this.safetyId);
            }
            if (this.styleType != null && !this.styleType.equals("")) {
                output.writeString(9, this.styleType);
            }
            if (this.serviceName != null && !this.serviceName.equals("")) {
                output.writeString(10, this.serviceName);
            }
            if (this.subBiz != null && !this.subBiz.equals("")) {
                output.writeString(11, this.subBiz);
            }
            if (this.needEncrypt) {
                output.writeBool(12, this.needEncrypt);
            }
            // Unknown fields met while parsing are not kept, so nothing beyond the declared fields
            // survives a round trip.
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            // Must test exactly the same conditions as writeTo. This result becomes the length
            // prefix when the message is nested, and any mismatch would misframe the enclosing
            // message.
            int size = super.computeSerializedSize();
            if (this.identityPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.identityPackage);
            }
            if (this.appPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.appPackage);
            }
            if (this.devicePackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.devicePackage);
            }
            if (this.networkPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, this.networkPackage);
            }
            if (this.locationPackage != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, this.locationPackage);
            }
            // For example, two non-null experiments each add their own tag byte, length varint and
            // body size, matching the two records that writeTo emits.
            if (this.experiment != null && this.experiment.length > 0) {
                for (final ClientBase.Experiment element : this.experiment) {
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(6, element);
                    }
                }
            }
            if (this.sdkVersion != null && !this.sdkVersion.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.sdkVersion);
            }
            if (this.safetyId != null && !this.safetyId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.safetyId);
            }
            if (this.styleType != null && !this.styleType.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, this.styleType);
            }
            if (this.serviceName != null && !this.serviceName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, this.serviceName);
            }
            if (this.subBiz != null && !this.subBiz.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, this.subBiz);
            }
            if (this.needEncrypt) {
                size += CodedOutputByteBufferNano.computeBoolSize(12, this.needEncrypt);
            }
            return size;
        }

        @Override
        public final CommonPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    // Tags 10 to 42 are fields 1 to 5 with wire type 2. A sub-message that already
                    // exists is merged into rather than replaced, so repeated occurrences of the
                    // same field combine their contents.
                    case 10: {
                        if (this.identityPackage == null) {
                            this.identityPackage = new ClientBase.IdentityPackage();
                        }
                        input.readMessage(this.identityPackage);
                        continue;
                    }
                    case 18: {
                        if (this.appPackage == null) {
                            this.appPackage = new AppPackage();
                        }
                        input.readMessage(this.appPackage);
                        continue;
                    }
                    case 26: {
                        if (this.devicePackage == null) {
                            this.devicePackage = new ClientBase.DevicePackage();
                        }
                        input.readMessage(this.devicePackage);
                        continue;
                    }
                    case 34: {
                        if (this.networkPackage == null) {
                            this.networkPackage = new ClientBase.NetworkPackage();
                        }
                        input.readMessage(this.networkPackage);
                        continue;
                    }
                    case 42: {
                        if (this.locationPackage == null) {
                            this.locationPackage = new ClientBase.LocationPackage();
                        }
                        input.readMessage(this.locationPackage);
                        continue;
                    }
                    // getRepeatedFieldArrayLength counts this tag plus every immediately following
                    // occurrence of it, then rewinds, so all consecutive elements are read in one
                    // pass. Example: with two existing experiments and three back-to-back field-6
                    // records, newArray has length 5. The copy fills slots 0 and 1. The loop reads
                    // slots 2 and 3, each followed by readTag to consume the next field-6 tag.
                    // Slot 4 is read last without consuming a tag, so the outer loop reads the tag
                    // that follows.
                    case 50: {
                        final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 50);
                        int i = this.experiment == null ? 0 : this.experiment.length;
                        final ClientBase.Experiment[] newArray = new ClientBase.Experiment[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.experiment, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ClientBase.Experiment();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The final element is read outside the loop so that no trailing tag is
                        // swallowed. A later, non-adjacent run of field-6 records triggers another
                        // append.
                        newArray[i] = new ClientBase.Experiment();
                        input.readMessage(newArray[i]);
                        this.experiment = newArray;
                        continue;
                    }
                    // Tags 58 to 90 are string fields 7 to 11; a later occurrence replaces an
                    // earlier one.
                    case 58: {
                        this.sdkVersion = input.readString();
                        continue;
                    }
                    case 66: {
                        this.safetyId = input.readString();
                        continue;
                    }
                    case 74: {
                        this.styleType = input.readString();
                        continue;
                    }
                    case 82: {
                        this.serviceName = input.readString();
                        continue;
                    }
                    case 90: {
                        this.subBiz = input.readString();
                        continue;
                    }
                    // 96 is field 12 shifted left three bits with wire type 0, read as a varint
                    // boolean.
                    case 96: {
                        this.needEncrypt = input.readBool();
                        continue;
                    }
                    // Unknown fields, and known fields with an unexpected wire type, are skipped.
                    // A false return means an end-group tag, which stops parsing and returns what
                    // has been read so far.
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
         * Unlike the stream overload, this one checks that parsing ended at the end of the bytes.
         * It throws InvalidProtocolBufferNanoException if it did not, or if the input is
         * malformed.
         */
        public static CommonPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new CommonPackage(), data);
        }

        public static CommonPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new CommonPackage().mergeFrom(input);
        }
    }

    /**
     * App description nested in CommonPackage field 2, with three int32 fields and five strings.
     * All default to zero or empty and are omitted from output at those defaults.
     */
    final class AppPackage extends MessageNano {
        private static volatile AppPackage[] _emptyArray;
        public String versionName;
        public int versionCode;
        public String channel;
        public String language;
        public int platform;
        public int product;
        public String productName;
        public String packageName;

        public static AppPackage[] emptyArray() {
            if (AppPackage._emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (AppPackage._emptyArray == null) {
                        AppPackage._emptyArray = new AppPackage[0];
                    }
                }
            }
            return AppPackage._emptyArray;
        }

        public AppPackage() {
            this.clear();
        }

        public final AppPackage clear() {
            this.versionName = "";
            this.versionCode = 0;
            this.channel = "";
            this.language = "";
            this.platform = 0;
            this.product = 0;
            this.productName = "";
            this.packageName = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public final void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            if (this.versionName != null && !this.versionName.equals("")) {
                output.writeString(1, this.versionName);
            }
            // Zero values for versionCode, platform and product are never written, so 0 cannot be
            // sent as a real value. A negative value costs ten bytes as a sign-extended varint.
            if (this.versionCode != 0) {
                output.writeInt32(2, this.versionCode);
            }
            if (this.channel != null && !this.channel.equals("")) {
                output.writeString(3, this.channel);
            }
            if (this.language != null && !this.language.equals("")) {
                output.writeString(4, this.language);
            }
            if (this.platform != 0) {
                output.writeInt32(5, this.platform);
            }
            if (this.product != 0) {
                output.writeInt32(6, this.product);
            }
            if (this.productName != null && !this.productName.equals("")) {
                output.writeString(7, this.productName);
            }
            if (this.packageName != null && !this.packageName.equals("")) {
                output.writeString(8, this.packageName);
            }
            super.writeTo(output);
        }

        @Override
        public final int computeSerializedSize() {
            // Example: versionCode 1 alone gives 2 bytes, one tag byte for field 2 plus one varint
            // byte. A five-character ASCII versionName adds 7 bytes: tag, length and five data
            // bytes.
            int size = super.computeSerializedSize();
            if (this.versionName != null && !this.versionName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.versionName);
            }
            if (this.versionCode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.versionCode);
            }
            if (this.channel != null && !this.channel.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.channel);
            }
            if (this.language != null && !this.language.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.language);
            }
            if (this.platform != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.platform);
            }
            if (this.product != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, this.product);
            }
            if (this.productName != null && !this.productName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.productName);
            }
            if (this.packageName != null && !this.packageName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.packageName);
            }
            return size;
        }

        @Override
        public final AppPackage mergeFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    // Strings arrive on tags 10, 26, 34, 58 and 66 (wire type 2), and integers on
                    // 16, 40 and 48 (wire type 0). Each read overwrites the current value.
                    case 10: {
                        this.versionName = input.readString();
                        continue;
                    }
                    case 16: {
                        this.versionCode = input.readInt32();
                        continue;
                    }
                    case 26: {
                        this.channel = input.readString();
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
                        this.product = input.readInt32();
                        continue;
                    }
                    case 58: {
                        this.productName = input.readString();
                        continue;
                    }
                    case 66: {
                        this.packageName = input.readString();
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
         * Both parse helpers start from a freshly cleared instance, so no earlier state carries
         * over.
         */
        public static AppPackage parseFrom(final byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AppPackage(), data);
        }

        public static AppPackage parseFrom(final CodedInputByteBufferNano input) throws IOException {
            return new AppPackage().mergeFrom(input);
        }
    }
}

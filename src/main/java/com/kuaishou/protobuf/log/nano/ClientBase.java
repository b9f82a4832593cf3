/*
 * Defines client description messages for an application, a device, an experiment flag,
 * identities, a location and a network, plus two source-only sets of int constants. Each message
 * follows the same cycle. clear sets every field to its default and invalidates the cached size.
 * computeSerializedSize and writeTo visit fields in the same ascending order and skip any field
 * still at its default, so the size matches the bytes written. mergeFrom dispatches on raw tags
 * until end of input. Defaults never reach the wire, so a default value and an absent one read
 * back the same.
 */
package com.kuaishou.protobuf.log.nano;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public interface ClientBase {

    /**
     * Six fields: three strings (1–3), an int32 (4) and two bools (5–6).
     */
    final class ApplicationPackage extends MessageNano {
        private static volatile ApplicationPackage[] _emptyArray;
        public String name;
        public String packageName;
        public boolean running;
        public boolean system;
        public int versionCode;
        public String versionName;

        /**
         * Builds the shared zero-length array lazily. The volatile field and the second null check
         * under the library lock ensure it is created once even when threads race.
         */
        public static ApplicationPackage[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new ApplicationPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public ApplicationPackage() {
            clear();
        }

        public final ApplicationPackage clear() {
            this.packageName = "";
            this.name = "";
            this.versionName = "";
            this.versionCode = 0;
            this.system = false;
            this.running = false;
            // Setting -1 forces the base class to recompute the size after a reset rather than
            // reuse a length from earlier contents.
            this.cachedSize = -1;
            return this;
        }

        /**
         * The string fields must not be null here, because calling equals on a null field throws
         * NullPointerException. The empty string counts as unset and is not written.
         */
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.packageName.equals("")) {
                output.writeString(1, this.packageName);
            }
            if (!this.name.equals("")) {
                output.writeString(2, this.name);
            }
            if (!this.versionName.equals("")) {
                output.writeString(3, this.versionName);
            }
            // Zero is the default and is skipped. A negative versionCode is still written, as a
            // sign-extended varint that takes 10 bytes.
            if (this.versionCode != 0) {
                output.writeInt32(4, this.versionCode);
            }
            // Only true is written, since false is the default.
            if (this.system) {
                output.writeBool(5, this.system);
            }
            if (this.running) {
                output.writeBool(6, this.running);
            }
            super.writeTo(output);
        }

        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.packageName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.packageName);
            }
            if (!this.name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.name);
            }
            if (!this.versionName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.versionName);
            }
            if (this.versionCode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.versionCode);
            }
            if (this.system) {
                // A bool is encoded as a single varint byte, so its size is the tag size plus 1.
                // For field 5 the tag fits in one byte, giving 2 bytes.
                size += CodedOutputByteBufferNano.computeTagSize(5) + 1;
            }
            if (this.running) {
                // Last field, so its size is added in the return itself.
                return size + (CodedOutputByteBufferNano.computeTagSize(6) + 1);
            }
            return size;
        }

        /**
         * Tags 10, 18 and 26 are fields 1–3 with wire type 2 (length-delimited). Tags 32, 40 and
         * 48 are fields 4–6 as varints: 4<<3 = 32. When a field appears twice, the later value
         * overwrites the earlier one.
         */
        public final ApplicationPackage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 10) {
                    this.packageName = input.readString();
                } else if (tag == 18) {
                    this.name = input.readString();
                } else if (tag == 26) {
                    this.versionName = input.readString();
                } else if (tag == 32) {
                    this.versionCode = input.readInt32();
                } else if (tag == 40) {
                    this.system = input.readBool();
                } else if (tag == 48) {
                    this.running = input.readBool();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static ApplicationPackage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return (ApplicationPackage) MessageNano.mergeFrom(new ApplicationPackage(), data);
        }

        public static ApplicationPackage parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new ApplicationPackage().mergeFrom(input);
        }
    }

    /**
     * Three string fields (1–3), each skipped when empty.
     */
    final class DevicePackage extends MessageNano {
        private static volatile DevicePackage[] _emptyArray;
        public String model;
        public String osVersion;
        public String ua;

        public static DevicePackage[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new DevicePackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public DevicePackage() {
            clear();
        }

        /**
         * Resetting to "" keeps writeTo and computeSerializedSize from meeting a null.
         */
        public final DevicePackage clear() {
            this.osVersion = "";
            this.model = "";
            this.ua = "";
            this.cachedSize = -1;
            return this;
        }

        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.osVersion.equals("")) {
                output.writeString(1, this.osVersion);
            }
            if (!this.model.equals("")) {
                output.writeString(2, this.model);
            }
            if (!this.ua.equals("")) {
                output.writeString(3, this.ua);
            }
            super.writeTo(output);
        }

        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.osVersion.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.osVersion);
            }
            if (!this.model.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.model);
            }
            if (!this.ua.equals("")) {
                return size + CodedOutputByteBufferNano.computeStringSize(3, this.ua);
            }
            return size;
        }

        /**
         * Tags 10, 18 and 26 carry fields 1, 2 and 3 as length-delimited strings. When a field
         * repeats, the last value wins.
         */
        public final DevicePackage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 10) {
                    this.osVersion = input.readString();
                } else if (tag == 18) {
                    this.model = input.readString();
                } else if (tag == 26) {
                    this.ua = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static DevicePackage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return (DevicePackage) MessageNano.mergeFrom(new DevicePackage(), data);
        }

        public static DevicePackage parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new DevicePackage().mergeFrom(input);
        }
    }

    /**
     * A pair of strings: field 1 holds name and field 2 holds value. Either one is omitted when
     * empty.
     */
    final class Experiment extends MessageNano {
        private static volatile Experiment[] _emptyArray;
        public String name;
        public String value;

        public static Experiment[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Experiment[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Experiment() {
            clear();
        }

        public final Experiment clear() {
            this.name = "";
            this.value = "";
            this.cachedSize = -1;
            return this;
        }

        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.name.equals("")) {
                output.writeString(1, this.name);
            }
            if (!this.value.equals("")) {
                output.writeString(2, this.value);
            }
            super.writeTo(output);
        }

        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
            }
            if (!this.value.equals("")) {
                return size + CodedOutputByteBufferNano.computeStringSize(2, this.value);
            }
            return size;
        }

        /**
         * Reads tag 10 into name and tag 18 into value. Unknown tags are skipped until the helper
         * returns false or input ends.
         */
        public final Experiment mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 10) {
                    this.name = input.readString();
                } else if (tag == 18) {
                    this.value = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static Experiment parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return (Experiment) MessageNano.mergeFrom(new Experiment(), data);
        }

        public static Experiment parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Experiment().mergeFrom(input);
        }
    }

    /**
     * Six string identifiers carried as fields 1–6, each omitted when empty.
     */
    final class IdentityPackage extends MessageNano {
        private static volatile IdentityPackage[] _emptyArray;
        public String deviceId;
        public String globalId;
        public String iuId;
        public String openId;
        public String unionId;
        public String userId;

        public static IdentityPackage[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new IdentityPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public IdentityPackage() {
            clear();
        }

        public final IdentityPackage clear() {
            this.deviceId = "";
            this.userId = "";
            this.iuId = "";
            this.globalId = "";
            this.unionId = "";
            this.openId = "";
            this.cachedSize = -1;
            return this;
        }

        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.deviceId.equals("")) {
                output.writeString(1, this.deviceId);
            }
            if (!this.userId.equals("")) {
                output.writeString(2, this.userId);
            }
            if (!this.iuId.equals("")) {
                output.writeString(3, this.iuId);
            }
            if (!this.globalId.equals("")) {
                output.writeString(4, this.globalId);
            }
            if (!this.unionId.equals("")) {
                output.writeString(5, this.unionId);
            }
            if (!this.openId.equals("")) {
                output.writeString(6, this.openId);
            }
            super.writeTo(output);
        }

        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.deviceId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.deviceId);
            }
            if (!this.userId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.userId);
            }
            if (!this.iuId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.iuId);
            }
            if (!this.globalId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.globalId);
            }
            if (!this.unionId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.unionId);
            }
            if (!this.openId.equals("")) {
                return size + CodedOutputByteBufferNano.computeStringSize(6, this.openId);
            }
            return size;
        }

        /**
         * The tags run from 10 to 50 in steps of 8, since each field number is shifted left three
         * bits with wire type 2. For example, field 6 gives (6<<3)|2 = 50.
         */
        public final IdentityPackage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 10) {
                    this.deviceId = input.readString();
                } else if (tag == 18) {
                    this.userId = input.readString();
                } else if (tag == 26) {
                    this.iuId = input.readString();
                } else if (tag == 34) {
                    this.globalId = input.readString();
                } else if (tag == 42) {
                    this.unionId = input.readString();
                } else if (tag == 50) {
                    this.openId = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static IdentityPackage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return (IdentityPackage) MessageNano.mergeFrom(new IdentityPackage(), data);
        }

        public static IdentityPackage parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new IdentityPackage().mergeFrom(input);
        }
    }

    /**
     * Five address strings (fields 1–5) and two doubles (fields 6–7) that are stored as fixed
     * 64-bit values.
     */
    final class LocationPackage extends MessageNano {
        private static volatile LocationPackage[] _emptyArray;
        public String city;
        public String country;
        public String county;
        public double latitude;
        public double longitude;
        public String province;
        public String street;

        public static LocationPackage[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new LocationPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public LocationPackage() {
            clear();
        }

        public final LocationPackage clear() {
            this.country = "";
            this.province = "";
            this.city = "";
            this.county = "";
            this.street = "";
            this.latitude = 0.0d;
            this.longitude = 0.0d;
            this.cachedSize = -1;
            return this;
        }

        /**
         * The string fields must be non-null, since equals is called on each one.
         */
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.country.equals("")) {
                output.writeString(1, this.country);
            }
            if (!this.province.equals("")) {
                output.writeString(2, this.province);
            }
            if (!this.city.equals("")) {
                output.writeString(3, this.city);
            }
            if (!this.county.equals("")) {
                output.writeString(4, this.county);
            }
            if (!this.street.equals("")) {
                output.writeString(5, this.street);
            }
            // Comparing bit patterns means only +0.0 is skipped. -0.0 has a different bit pattern,
            // so it is written, and so is NaN.
            if (Double.doubleToLongBits(this.latitude) != Double.doubleToLongBits(0.0d)) {
                output.writeDouble(6, this.latitude);
            }
            if (Double.doubleToLongBits(this.longitude) != Double.doubleToLongBits(0.0d)) {
                output.writeDouble(7, this.longitude);
            }
            super.writeTo(output);
        }

        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.country.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.country);
            }
            if (!this.province.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.province);
            }
            if (!this.city.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.city);
            }
            if (!this.county.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.county);
            }
            if (!this.street.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.street);
            }
            if (Double.doubleToLongBits(this.latitude) != Double.doubleToLongBits(0.0d)) {
                // A double takes a fixed 8 bytes after its tag. Field 6 has a one-byte tag, so a
                // nonzero latitude adds 9 bytes.
                size += CodedOutputByteBufferNano.computeTagSize(6) + 8;
            }
            // Uses the same bit-pattern test as writeTo, so a written -0.0 longitude is also
            // counted.
            return Double.doubleToLongBits(this.longitude) != Double.doubleToLongBits(0.0d) ? size + (CodedOutputByteBufferNano.computeTagSize(7) + 8) : size;
        }

        /**
         * Tags 49 and 57 are fields 6 and 7 with wire type 1 (64-bit): (6<<3)|1 = 49. The 8 raw
         * little-endian bytes are turned back into a double bit for bit.
         */
        public final LocationPackage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 10) {
                    this.country = input.readString();
                } else if (tag == 18) {
                    this.province = input.readString();
                } else if (tag == 26) {
                    this.city = input.readString();
                } else if (tag == 34) {
                    this.county = input.readString();
                } else if (tag == 42) {
                    this.street = input.readString();
                } else if (tag == 49) {
                    this.latitude = Double.longBitsToDouble(input.readRawLittleEndian64());
                } else if (tag == 57) {
                    this.longitude = Double.longBitsToDouble(input.readRawLittleEndian64());
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static LocationPackage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return (LocationPackage) MessageNano.mergeFrom(new LocationPackage(), data);
        }

        public static LocationPackage parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new LocationPackage().mergeFrom(input);
        }
    }

    /**
     * Holds a network type code (field 1), the ISP and IP strings (fields 2–3), and raw IPv6 bytes
     * (field 4).
     */
    final class NetworkPackage extends MessageNano {
        private static volatile NetworkPackage[] _emptyArray;
        public String ip;
        public byte[] ipv6;
        public String isp;
        public int type;

        /**
         * Source-only retention, so these constants exist only for compile-time checks. Their
         * values 0–6 are the same codes mergeFrom accepts for type.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
            public static final int MOBILE_2G = 5;
            public static final int MOBILE_3G = 4;
            public static final int MOBILE_4G = 3;
            public static final int MOBILE_UNKNOWN = 6;
            public static final int NOT_CONNECTED = 1;
            public static final int UNKNOWN_NETWORK = 0;
            public static final int WIFI = 2;
        }

        public static NetworkPackage[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new NetworkPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public NetworkPackage() {
            clear();
        }

        public final NetworkPackage clear() {
            this.type = 0;
            this.isp = "";
            this.ip = "";
            // The shared empty byte array is the default for ipv6 and counts as unset.
            this.ipv6 = WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Type 0 is the default and is omitted, so an unknown network is never written.
            if (this.type != 0) {
                output.writeInt32(1, this.type);
            }
            if (!this.isp.equals("")) {
                output.writeString(2, this.isp);
            }
            if (!this.ip.equals("")) {
                output.writeString(3, this.ip);
            }
            // Arrays.equals compares contents, so any zero-length array counts as unset, not only
            // the shared constant.
            if (!Arrays.equals(this.ipv6, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(4, this.ipv6);
            }
            super.writeTo(output);
        }

        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.type != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
            }
            if (!this.isp.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.isp);
            }
            if (!this.ip.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.ip);
            }
            // Last field, so its size is folded into the return.
            if (!Arrays.equals(this.ipv6, WireFormatNano.EMPTY_BYTES)) {
                return size + CodedOutputByteBufferNano.computeBytesSize(4, this.ipv6);
            }
            return size;
        }

        /**
         * Tag 8 is field 1 as a varint, while tags 18, 26 and 34 are fields 2–4, all
         * length-delimited.
         */
        public final NetworkPackage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 8) {
                    // The varint is always consumed. Only values 0–6 are stored, and any other
                    // value is dropped and leaves type as it was. For example, reading 7 into a
                    // fresh message keeps type at 0, while a later valid 2 sets it to 2.
                    int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            this.type = value;
                            break;
                        default:
                            break;
                    }
                } else if (tag == 18) {
                    this.isp = input.readString();
                } else if (tag == 26) {
                    this.ip = input.readString();
                } else if (tag == 34) {
                    // Replaces any earlier ipv6 value and does not append to it.
                    this.ipv6 = input.readBytes();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static NetworkPackage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return (NetworkPackage) MessageNano.mergeFrom(new NetworkPackage(), data);
        }

        public static NetworkPackage parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new NetworkPackage().mergeFrom(input);
        }
    }

    /**
     * Int codes with source-only retention, so nothing of them survives at runtime. Each value
     * from 0 to 34 is used exactly once, and 0 means the platform is unknown.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ThirdPartyPlatform {
        public static final int BBM = 20;
        public static final int COPY_LINK = 24;
        public static final int EMAIL = 1;
        public static final int FACEBOOK = 8;
        public static final int FACEBOOK_LITE = 30;
        public static final int GOOGLE = 21;
        public static final int GOOGLEPLUS = 28;
        public static final int IM_FRIEND = 25;
        public static final int INSTAGRAM = 16;
        public static final int INSTAGRAM_STORY = 31;
        public static final int KAKAOTALK = 14;
        public static final int KAKAOTALK_STORY = 23;
        public static final int KIK = 15;
        public static final int LINE = 19;
        public static final int MESSENGER = 11;
        public static final int MESSENGER_LITE = 32;
        public static final int MORE = 29;
        public static final int NAVER = 22;
        public static final int PHONE = 2;
        public static final int PINTEREST = 13;
        public static final int QQ = 6;
        public static final int QQ_ZONE = 4;
        public static final int SINA_WEIBO = 7;
        public static final int SMS = 34;
        public static final int TELEGRAM = 27;
        public static final int TWITTER = 9;
        public static final int TWITTER_LITE = 33;
        public static final int UNKNOWN_THIRD_PARTY = 0;
        public static final int VIBER = 18;
        public static final int VK = 17;
        public static final int WECHAT = 5;
        public static final int WECHAT_TIMELINE = 3;
        public static final int WHATS_APP = 10;
        public static final int YOUTUBE = 12;
        public static final int ZALO = 26;
    }
}

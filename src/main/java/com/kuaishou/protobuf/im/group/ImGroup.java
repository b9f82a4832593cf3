/*
 * Encodes and decodes the protobuf-nano messages for groups. Label and Location are leaf records;
 * Group carries twenty-seven fields including repeated labels and user lists; GroupMember and
 * MemberInfo describe members. Wrappers nest these: GroupInfo holds a Group and a MemberInfo,
 * GroupGeneralInfo holds a GroupInfo and a GroupMember, and the list and batch responses hold
 * repeated GroupGeneralInfo or GroupMember entries, two of them alongside a SyncCookie. Every
 * class pairs writeTo with computeSerializedSize under identical skip conditions, because an
 * enclosing message writes the nested size as a length prefix before the nested bytes, and each
 * mergeFrom descends by calling readMessage on a child instance.
 */
package com.kuaishou.protobuf.im.group;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.im.proto.basic.ReadTarget;
import com.kuaishou.proto.im.basic.SyncCookie;

import java.io.IOException;

/**
 * Groups, their members and the group answers.
 */
public interface ImGroup {

    /**
     * Leaf message with one string field; Group holds any number of these as field 23.
     */
    final class Label extends MessageNano {
        /**
         * Null and "" both mean absent: neither is written, and a parsed Label without field 1
         * keeps "".
         */
        public String name = "";

        /**
         * Setting cachedSize to -1 here, as every constructor in this file does, makes the first
         * size query compute the size rather than use a cached one.
         */
        public Label() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.name != null && !this.name.equals("")) {
                output.writeString(1, this.name);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.name != null && !this.name.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
            }
            return size;
        }

        @Override
        public Label mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    this.name = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static Label parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Label(), data);
        }
    }

    /**
     * Leaf message nested singly in Group as field 24.
     */
    final class Location extends MessageNano {
        public String poi = "";
        public long poiId = 0L;
        /**
         * Latitude and longitude are held as strings, not numbers, and are written and read as
         * protobuf strings with no parsing or range check.
         */
        public String latitude = "";
        public String longitude = "";

        public Location() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.poi != null && !this.poi.equals("")) {
                output.writeString(1, this.poi);
            }
            // A poiId of 0 is not written, so 0 and absent cannot be told apart after parsing.
            if (this.poiId != 0) {
                output.writeInt64(2, this.poiId);
            }
            if (this.latitude != null && !this.latitude.equals("")) {
                output.writeString(3, this.latitude);
            }
            if (this.longitude != null && !this.longitude.equals("")) {
                output.writeString(4, this.longitude);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Sums the same four fields under the same tests as writeTo; e.g. poi "ab" alone costs
            // 1 tag byte + 1 length byte + 2 bytes = 4.
            int size = super.computeSerializedSize();
            if (this.poi != null && !this.poi.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.poi);
            }
            if (this.poiId != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, this.poiId);
            }
            if (this.latitude != null && !this.latitude.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.latitude);
            }
            if (this.longitude != null && !this.longitude.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.longitude);
            }
            return size;
        }

        @Override
        public Location mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Tags map as (field << 3) | wire type: 10, 26 and 34 are the length-delimited strings
            // for fields 1, 3 and 4, and 16 is the varint for field 2. Fields may arrive in any
            // order; each assignment overwrites, so the last occurrence wins.
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    this.poi = input.readString();
                } else if (tag == 16) {
                    this.poiId = input.readInt64();
                } else if (tag == 26) {
                    this.latitude = input.readString();
                } else if (tag == 34) {
                    this.longitude = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static Location parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Location(), data);
        }
    }

    /**
     * Scalars and strings are written only when they differ from their defaults, repeated fields
     * once per element, and nested messages only when non-null; fields go out in number order, 1
     * to 27.
     */
    final class Group extends MessageNano {
        public String groupId = "";
        public String groupName = "";
        public String description = "";
        /**
         * The int32 fields 4, 5, 7, 9, 10, 13 and 16 are plain ints with no range check here;
         * whatever value is set is written as a varint.
         */
        public int joinPermission = 0;
        public int invitePermission = 0;
        public ReadTarget master = null;
        public int groupType = 0;
        /**
         * createTime and lastUpdateTime are int64 fields 8 and 11, held as plain longs with no
         * unit conversion in this class.
         */
        public long createTime = 0L;
        public int forbiddenState = 0;
        public int groupStatus = 0;
        public long lastUpdateTime = 0L;
        public boolean isMuteAll = false;
        public int maxMemberCount = 0;
        public boolean onlyAdminRemindAll = false;
        public boolean onlyAdminUpdateSetting = false;
        public int maxManagerCount = 0;
        public String tag = "";
        public String groupNo = "";
        public String introduction = "";
        public String groupHeadUrl = "";
        public String groupBackName = "";
        public String extra = "";
        /**
         * Repeated messages are kept in arrays that start empty and grow by one element per parsed
         * entry.
         */
        public Label[] labels = new Label[0];
        public Location location = null;
        /**
         * Repeated int32, field 25: written as one tag-200 varint per element, while mergeFrom
         * also accepts the packed form under tag 202.
         */
        public int[] multiForbiddenState = WireFormatNano.EMPTY_INT_ARRAY;
        /**
         * canTalkUsers and keepSilenceUsers are separate repeated ReadTarget fields 26 and 27,
         * filled independently of each other.
         */
        public ReadTarget[] canTalkUsers = new ReadTarget[0];
        public ReadTarget[] keepSilenceUsers = new ReadTarget[0];

        public Group() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.groupId != null && !this.groupId.equals("")) {
                output.writeString(1, this.groupId);
            }
            if (this.groupName != null && !this.groupName.equals("")) {
                output.writeString(2, this.groupName);
            }
            if (this.description != null && !this.description.equals("")) {
                output.writeString(3, this.description);
            }
            // 0 is the default for every int field, so a group with joinPermission 0 writes
            // nothing for field 4 and parses back with 0.
            if (this.joinPermission != 0) {
                output.writeInt32(4, this.joinPermission);
            }
            if (this.invitePermission != 0) {
                output.writeInt32(5, this.invitePermission);
            }
            // A non-null master is always written, even when all its own fields are defaults, as a
            // length-delimited entry of length 0.
            if (this.master != null) {
                output.writeMessage(6, this.master);
            }
            if (this.groupType != 0) {
                output.writeInt32(7, this.groupType);
            }
            if (this.createTime != 0) {
                output.writeInt64(8, this.createTime);
            }
            if (this.forbiddenState != 0) {
                output.writeInt32(9, this.forbiddenState);
            }
            if (this.groupStatus != 0) {
                output.writeInt32(10, this.groupStatus);
            }
            if (this.lastUpdateTime != 0) {
                output.writeInt64(11, this.lastUpdateTime);
            }
            // Booleans are written only when true, so false and absent read back the same.
            if (this.isMuteAll) {
                output.writeBool(12, this.isMuteAll);
            }
            if (this.maxMemberCount != 0) {
                output.writeInt32(13, this.maxMemberCount);
            }
            if (this.onlyAdminRemindAll) {
                output.writeBool(14, this.onlyAdminRemindAll);
            }
            if (this.onlyAdminUpdateSetting) {
                output.writeBool(15, this.onlyAdminUpdateSetting);
            }
            if (this.maxManagerCount != 0) {
                output.writeInt32(16, this.maxManagerCount);
            }
            if (this.tag != null && !this.tag.equals("")) {
                output.writeString(17, this.tag);
            }
            if (this.groupNo != null && !this.groupNo.equals("")) {
                output.writeString(18, this.groupNo);
            }
            if (this.introduction != null && !this.introduction.equals("")) {
                output.writeString(19, this.introduction);
            }
            if (this.groupHeadUrl != null && !this.groupHeadUrl.equals("")) {
                output.writeString(20, this.groupHeadUrl);
            }
            if (this.groupBackName != null && !this.groupBackName.equals("")) {
                output.writeString(21, this.groupBackName);
            }
            if (this.extra != null && !this.extra.equals("")) {
                output.writeString(22, this.extra);
            }
            // A null array and null elements are skipped; computeSerializedSize follows the same
            // rules for field 23, so the size matches.
            for (Label v : this.labels != null ? this.labels : new Label[0]) {
                if (v != null) {
                    output.writeMessage(23, v);
                }
            }
            if (this.location != null) {
                output.writeMessage(24, this.location);
            }
            // Unlike the single int fields, every element is written including 0, so zeros in the
            // list survive a round trip.
            for (int v : this.multiForbiddenState != null ? this.multiForbiddenState : WireFormatNano.EMPTY_INT_ARRAY) {
                output.writeInt32(25, v);
            }
            for (ReadTarget v : this.canTalkUsers != null ? this.canTalkUsers : new ReadTarget[0]) {
                if (v != null) {
                    output.writeMessage(26, v);
                }
            }
            for (ReadTarget v : this.keepSilenceUsers != null ? this.keepSilenceUsers : new ReadTarget[0]) {
                if (v != null) {
                    output.writeMessage(27, v);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must add exactly what writeTo emits, field by field, under the same conditions; a
            // mismatch would make an enclosing message write a wrong length prefix and corrupt
            // whatever follows on the wire.
            int size = super.computeSerializedSize();
            if (this.groupId != null && !this.groupId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.groupId);
            }
            if (this.groupName != null && !this.groupName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.groupName);
            }
            if (this.description != null && !this.description.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.description);
            }
            if (this.joinPermission != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.joinPermission);
            }
            if (this.invitePermission != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.invitePermission);
            }
            if (this.master != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(6, this.master);
            }
            if (this.groupType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(7, this.groupType);
            }
            if (this.createTime != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(8, this.createTime);
            }
            if (this.forbiddenState != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(9, this.forbiddenState);
            }
            if (this.groupStatus != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(10, this.groupStatus);
            }
            if (this.lastUpdateTime != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(11, this.lastUpdateTime);
            }
            if (this.isMuteAll) {
                size += CodedOutputByteBufferNano.computeBoolSize(12, this.isMuteAll);
            }
            if (this.maxMemberCount != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(13, this.maxMemberCount);
            }
            if (this.onlyAdminRemindAll) {
                size += CodedOutputByteBufferNano.computeBoolSize(14, this.onlyAdminRemindAll);
            }
            if (this.onlyAdminUpdateSetting) {
                size += CodedOutputByteBufferNano.computeBoolSize(15, this.onlyAdminUpdateSetting);
            }
            if (this.maxManagerCount != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(16, this.maxManagerCount);
            }
            // Fields 16 and up need a two-byte tag, so tag "x" as field 17 costs 2 + 1 + 1 = 4
            // bytes.
            if (this.tag != null && !this.tag.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(17, this.tag);
            }
            if (this.groupNo != null && !this.groupNo.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(18, this.groupNo);
            }
            if (this.introduction != null && !this.introduction.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(19, this.introduction);
            }
            if (this.groupHeadUrl != null && !this.groupHeadUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(20, this.groupHeadUrl);
            }
            if (this.groupBackName != null && !this.groupBackName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(21, this.groupBackName);
            }
            if (this.extra != null && !this.extra.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(22, this.extra);
            }
            // Each non-null label adds its tag, a length varint and the label's own size; three
            // labels named "a" add 3 × (2 + 1 + 3) = 18, since the tag for field 23 takes two
            // bytes.
            for (Label v : this.labels != null ? this.labels : new Label[0]) {
                if (v != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(23, v);
                }
            }
            if (this.location != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(24, this.location);
            }
            // Unpacked, each element pays its own two-byte tag, so [1, 2] adds 2 × (2 + 1) = 6; a
            // negative element counts as a ten-byte varint, matching how writeInt32 sign-extends
            // it.
            for (int v : this.multiForbiddenState != null ? this.multiForbiddenState : WireFormatNano.EMPTY_INT_ARRAY) {
                size += CodedOutputByteBufferNano.computeInt32Size(25, v);
            }
            for (ReadTarget v : this.canTalkUsers != null ? this.canTalkUsers : new ReadTarget[0]) {
                if (v != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(26, v);
                }
            }
            for (ReadTarget v : this.keepSilenceUsers != null ? this.keepSilenceUsers : new ReadTarget[0]) {
                if (v != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(27, v);
                }
            }
            return size;
        }

        @Override
        public Group mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Dispatch is on the full tag, (field << 3) | wire type; for example 50 is field 6
                // with type 2, and 128 is field 16 with type 0, the first field whose tags need
                // two varint bytes. A known field number under another wire type falls through to
                // the unknown-field branch and is skipped, except field 25, which has both forms.
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    this.groupId = input.readString();
                } else if (tag == 18) {
                    this.groupName = input.readString();
                } else if (tag == 26) {
                    this.description = input.readString();
                } else if (tag == 32) {
                    this.joinPermission = input.readInt32();
                } else if (tag == 40) {
                    this.invitePermission = input.readInt32();
                } else if (tag == 50) {
                    // The nested ReadTarget is created on first use and reused, so several field-6
                    // entries merge into one object.
                    if (this.master == null) {
                        this.master = new ReadTarget();
                    }
                    input.readMessage(this.master);
                } else if (tag == 56) {
                    this.groupType = input.readInt32();
                } else if (tag == 64) {
                    this.createTime = input.readInt64();
                } else if (tag == 72) {
                    this.forbiddenState = input.readInt32();
                } else if (tag == 80) {
                    this.groupStatus = input.readInt32();
                } else if (tag == 88) {
                    this.lastUpdateTime = input.readInt64();
                } else if (tag == 96) {
                    // readBool treats any nonzero varint as true.
                    this.isMuteAll = input.readBool();
                } else if (tag == 104) {
                    this.maxMemberCount = input.readInt32();
                } else if (tag == 112) {
                    this.onlyAdminRemindAll = input.readBool();
                } else if (tag == 120) {
                    this.onlyAdminUpdateSetting = input.readBool();
                } else if (tag == 128) {
                    this.maxManagerCount = input.readInt32();
                } else if (tag == 138) {
                    // this. is required here: the local int tag holding the wire tag shadows the
                    // String field of the same name.
                    this.tag = input.readString();
                } else if (tag == 146) {
                    this.groupNo = input.readString();
                } else if (tag == 154) {
                    this.introduction = input.readString();
                } else if (tag == 162) {
                    this.groupHeadUrl = input.readString();
                } else if (tag == 170) {
                    this.groupBackName = input.readString();
                } else if (tag == 178) {
                    this.extra = input.readString();
                } else if (tag == 186) {
                    // Each field-23 entry is parsed into a fresh Label, then the array is copied
                    // to length + 1 with the new label last; with two labels present a third makes
                    // a three-element array. A null array becomes a one-element array.
                    Label v = new Label();
                    input.readMessage(v);
                    this.labels = this.labels == null ? new Label[1] : java.util.Arrays.copyOf(this.labels, this.labels.length + 1);
                    this.labels[this.labels.length - 1] = v;
                } else if (tag == 194) {
                    // Unlike labels, location is singular: a second field-24 entry merges into the
                    // same Location, and its later strings overwrite earlier ones.
                    if (this.location == null) {
                        this.location = new Location();
                    }
                    input.readMessage(this.location);
                } else if (tag == 200) {
                    // Unpacked form: tag 200 is field 25 as a varint, one element per tag.
                    this.multiForbiddenState = append(this.multiForbiddenState, input.readInt32());
                } else if (tag == 202) {
                    // Packed form, tag 202: the varint after the tag is the byte length of the
                    // run. pushLimit caps reading at that length and returns the previous limit,
                    // the loop reads varints until the run is used up, and popLimit restores the
                    // outer limit, without which later fields of this message could not be read. A
                    // run of bytes 01 02 with length 2 appends 1 then 2.
                    int limit = input.pushLimit(input.readRawVarint32());
                    while (input.getBytesUntilLimit() > 0) {
                        this.multiForbiddenState = append(this.multiForbiddenState, input.readInt32());
                    }
                    input.popLimit(limit);
                } else if (tag == 210) {
                    // Fields 26 and 27 each append a fresh ReadTarget per entry, keeping wire
                    // order.
                    ReadTarget v = new ReadTarget();
                    input.readMessage(v);
                    this.canTalkUsers = this.canTalkUsers == null ? new ReadTarget[1] : java.util.Arrays.copyOf(this.canTalkUsers, this.canTalkUsers.length + 1);
                    this.canTalkUsers[this.canTalkUsers.length - 1] = v;
                } else if (tag == 218) {
                    ReadTarget v = new ReadTarget();
                    input.readMessage(v);
                    this.keepSilenceUsers = this.keepSilenceUsers == null ? new ReadTarget[1] : java.util.Arrays.copyOf(this.keepSilenceUsers, this.keepSilenceUsers.length + 1);
                    this.keepSilenceUsers[this.keepSilenceUsers.length - 1] = v;
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * Parses a fresh Group from a complete byte array; calling mergeFrom on an existing
         * instance instead combines inputs and appends to its repeated fields.
         */
        public static Group parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Group(), data);
        }

        private static int[] append(int[] array, int value) {
            // Same growth rule for ints: null or empty gives new int[1], otherwise a copy of
            // length n + 1, so [3] plus 5 gives [3, 5].
            int n = array == null ? 0 : array.length;
            int[] result = n == 0 ? new int[1] : java.util.Arrays.copyOf(array, n + 1);
            result[n] = value;
            return result;
        }
    }

    final class GroupMember extends MessageNano {
        /**
         * Null user means field 1 is absent; parsing creates it on the first field-1 entry.
         */
        public ReadTarget user = null;
        public boolean antiDisturbing = false;
        public long silenceDeadline = 0L;
        /**
         * createTime, joinTime and updateTime are int64 fields 4, 6 and 10, and inviterUid is
         * field 5; all are written only when nonzero.
         */
        public long createTime = 0L;
        public long inviterUid = 0L;
        public long joinTime = 0L;
        public String nickName = "";
        /**
         * role and status are plain int32 values; this class writes and reads them without
         * checking them against any set of values.
         */
        public int role = 0;
        public int status = 0;
        public long updateTime = 0L;

        public GroupMember() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields are written in number order 1 to 10, each skipped at its default: null,
            // false, 0 or the empty string.
            if (this.user != null) {
                output.writeMessage(1, this.user);
            }
            if (this.antiDisturbing) {
                output.writeBool(2, this.antiDisturbing);
            }
            if (this.silenceDeadline != 0) {
                output.writeInt64(3, this.silenceDeadline);
            }
            if (this.createTime != 0) {
                output.writeInt64(4, this.createTime);
            }
            if (this.inviterUid != 0) {
                output.writeInt64(5, this.inviterUid);
            }
            if (this.joinTime != 0) {
                output.writeInt64(6, this.joinTime);
            }
            if (this.nickName != null && !this.nickName.equals("")) {
                output.writeString(7, this.nickName);
            }
            if (this.role != 0) {
                output.writeInt32(8, this.role);
            }
            if (this.status != 0) {
                output.writeInt32(9, this.status);
            }
            if (this.updateTime != 0) {
                output.writeInt64(10, this.updateTime);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo's conditions one for one; a parent GroupGeneralInfo or
            // GroupMemberListResponse uses this size as the length prefix.
            int size = super.computeSerializedSize();
            if (this.user != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.user);
            }
            if (this.antiDisturbing) {
                size += CodedOutputByteBufferNano.computeBoolSize(2, this.antiDisturbing);
            }
            if (this.silenceDeadline != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, this.silenceDeadline);
            }
            if (this.createTime != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(4, this.createTime);
            }
            if (this.inviterUid != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(5, this.inviterUid);
            }
            if (this.joinTime != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(6, this.joinTime);
            }
            if (this.nickName != null && !this.nickName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.nickName);
            }
            if (this.role != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(8, this.role);
            }
            if (this.status != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(9, this.status);
            }
            if (this.updateTime != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(10, this.updateTime);
            }
            return size;
        }

        @Override
        public GroupMember mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // 24 is field 3 as a varint (3 << 3 | 0) and 58 is field 7 length-delimited (7 <<
                // 3 | 2); every scalar branch overwrites, so the last occurrence wins.
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    if (this.user == null) {
                        this.user = new ReadTarget();
                    }
                    input.readMessage(this.user);
                } else if (tag == 16) {
                    this.antiDisturbing = input.readBool();
                } else if (tag == 24) {
                    this.silenceDeadline = input.readInt64();
                } else if (tag == 32) {
                    this.createTime = input.readInt64();
                } else if (tag == 40) {
                    this.inviterUid = input.readInt64();
                } else if (tag == 48) {
                    this.joinTime = input.readInt64();
                } else if (tag == 58) {
                    this.nickName = input.readString();
                } else if (tag == 64) {
                    this.role = input.readInt32();
                } else if (tag == 72) {
                    this.status = input.readInt32();
                } else if (tag == 80) {
                    this.updateTime = input.readInt64();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static GroupMember parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new GroupMember(), data);
        }
    }

    final class MemberInfo extends MessageNano {
        /**
         * Repeated field 1; starts empty, and each parsed entry appends one ReadTarget.
         */
        public ReadTarget[] topMembers = new ReadTarget[0];
        /**
         * memberCount is its own field, written as given; it is not derived from
         * topMembers.length.
         */
        public int memberCount = 0;

        public MemberInfo() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Elements go out in array order and parse back in the same order; null elements are
            // dropped.
            for (ReadTarget v : this.topMembers != null ? this.topMembers : new ReadTarget[0]) {
                if (v != null) {
                    output.writeMessage(1, v);
                }
            }
            if (this.memberCount != 0) {
                output.writeInt32(2, this.memberCount);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            for (ReadTarget v : this.topMembers != null ? this.topMembers : new ReadTarget[0]) {
                if (v != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, v);
                }
            }
            if (this.memberCount != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.memberCount);
            }
            return size;
        }

        @Override
        public MemberInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    // Each field-1 entry is read into a new ReadTarget before the array grows, so
                    // if readMessage throws, topMembers is left as it was.
                    ReadTarget v = new ReadTarget();
                    input.readMessage(v);
                    this.topMembers = this.topMembers == null ? new ReadTarget[1] : java.util.Arrays.copyOf(this.topMembers, this.topMembers.length + 1);
                    this.topMembers[this.topMembers.length - 1] = v;
                } else if (tag == 16) {
                    this.memberCount = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static MemberInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new MemberInfo(), data);
        }
    }

    final class GroupInfo extends MessageNano {
        /**
         * Both nested messages are null until set or parsed; null ones are omitted on write.
         */
        public Group group = null;
        public MemberInfo memberInfo = null;

        public GroupInfo() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // writeMessage writes the nested Group's size before its bytes, so
            // Group.computeSerializedSize and Group.writeTo must agree for the parent's bytes to
            // parse.
            if (this.group != null) {
                output.writeMessage(1, this.group);
            }
            if (this.memberInfo != null) {
                output.writeMessage(2, this.memberInfo);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Adding the nested sizes recurses: Group's size includes its labels, location and
            // user lists, so sizing a GroupInfo walks the whole tree below it.
            if (this.group != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.group);
            }
            if (this.memberInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.memberInfo);
            }
            return size;
        }

        @Override
        public GroupInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    // Created on the first field-1 entry and reused, so split entries for the same
                    // Group merge: a later groupName overwrites, while labels and the other
                    // repeated fields accumulate.
                    if (this.group == null) {
                        this.group = new Group();
                    }
                    input.readMessage(this.group);
                } else if (tag == 18) {
                    if (this.memberInfo == null) {
                        this.memberInfo = new MemberInfo();
                    }
                    input.readMessage(this.memberInfo);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static GroupInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new GroupInfo(), data);
        }
    }

    final class GroupGeneralInfo extends MessageNano {
        /**
         * Pairs a GroupInfo with one GroupMember; either may be null and is then left out of the
         * output.
         */
        public GroupInfo groupInfo = null;
        public GroupMember member = null;

        public GroupGeneralInfo() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // groupInfo is written before member, each as a length-prefixed message; an empty but
            // non-null GroupInfo still produces a two-byte entry, tag 10 and length 0.
            if (this.groupInfo != null) {
                output.writeMessage(1, this.groupInfo);
            }
            if (this.member != null) {
                output.writeMessage(2, this.member);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.groupInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.groupInfo);
            }
            if (this.member != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.member);
            }
            return size;
        }

        @Override
        public GroupGeneralInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    // Lazy creation for both fields means a GroupGeneralInfo parsed from empty
                    // input keeps both null rather than holding empty messages.
                    if (this.groupInfo == null) {
                        this.groupInfo = new GroupInfo();
                    }
                    input.readMessage(this.groupInfo);
                } else if (tag == 18) {
                    if (this.member == null) {
                        this.member = new GroupMember();
                    }
                    input.readMessage(this.member);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static GroupGeneralInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new GroupGeneralInfo(), data);
        }
    }

    final class UserGroupListResponse extends MessageNano {
        /**
         * Repeated field 1, appended in wire order by mergeFrom; the cookie beside it is field 2.
         */
        public GroupGeneralInfo[] groups = new GroupGeneralInfo[0];
        public SyncCookie syncCookie = null;

        public UserGroupListResponse() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Null groups produce no entry, so the receiver's list can be shorter than the
            // sender's array.
            for (GroupGeneralInfo v : this.groups != null ? this.groups : new GroupGeneralInfo[0]) {
                if (v != null) {
                    output.writeMessage(1, v);
                }
            }
            if (this.syncCookie != null) {
                output.writeMessage(2, this.syncCookie);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            for (GroupGeneralInfo v : this.groups != null ? this.groups : new GroupGeneralInfo[0]) {
                if (v != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, v);
                }
            }
            if (this.syncCookie != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.syncCookie);
            }
            return size;
        }

        @Override
        public UserGroupListResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    // A fresh GroupGeneralInfo per entry: unlike the singular cookie, each field-1
                    // entry becomes its own element.
                    GroupGeneralInfo v = new GroupGeneralInfo();
                    input.readMessage(v);
                    this.groups = this.groups == null ? new GroupGeneralInfo[1] : java.util.Arrays.copyOf(this.groups, this.groups.length + 1);
                    this.groups[this.groups.length - 1] = v;
                } else if (tag == 18) {
                    // The cookie merges across repeated field-2 entries instead of being replaced.
                    if (this.syncCookie == null) {
                        this.syncCookie = new SyncCookie();
                    }
                    input.readMessage(this.syncCookie);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static UserGroupListResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new UserGroupListResponse(), data);
        }
    }

    final class GroupBatchGetResponse extends MessageNano {
        /**
         * Same repeated GroupGeneralInfo field 1 as UserGroupListResponse but with no cookie, so
         * both encode their groups identically.
         */
        public GroupGeneralInfo[] groups = new GroupGeneralInfo[0];

        public GroupBatchGetResponse() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A null array and null elements produce no output; computeSerializedSize skips the
            // same ones.
            for (GroupGeneralInfo v : this.groups != null ? this.groups : new GroupGeneralInfo[0]) {
                if (v != null) {
                    output.writeMessage(1, v);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            for (GroupGeneralInfo v : this.groups != null ? this.groups : new GroupGeneralInfo[0]) {
                if (v != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, v);
                }
            }
            return size;
        }

        @Override
        public GroupBatchGetResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    GroupGeneralInfo v = new GroupGeneralInfo();
                    input.readMessage(v);
                    // Copy-and-grow per element: with k groups already parsed, the next one copies
                    // k references into a new array of k + 1.
                    this.groups = this.groups == null ? new GroupGeneralInfo[1] : java.util.Arrays.copyOf(this.groups, this.groups.length + 1);
                    this.groups[this.groups.length - 1] = v;
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static GroupBatchGetResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new GroupBatchGetResponse(), data);
        }
    }

    final class GroupMemberListResponse extends MessageNano {
        /**
         * Members in wire order, field 1; syncCookie is field 2 and is null until set or parsed.
         */
        public GroupMember[] members = new GroupMember[0];
        public SyncCookie syncCookie = null;

        public GroupMemberListResponse() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Members go out before the cookie, though mergeFrom accepts the two fields in any
            // order, even interleaved.
            for (GroupMember v : this.members != null ? this.members : new GroupMember[0]) {
                if (v != null) {
                    output.writeMessage(1, v);
                }
            }
            if (this.syncCookie != null) {
                output.writeMessage(2, this.syncCookie);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each member adds 1 tag byte, a length varint and the member's own size; a member
            // with only role 2 set adds 1 + 1 + 2 = 4.
            for (GroupMember v : this.members != null ? this.members : new GroupMember[0]) {
                if (v != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, v);
                }
            }
            if (this.syncCookie != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.syncCookie);
            }
            return size;
        }

        @Override
        public GroupMemberListResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    // Each member is parsed fully into its own GroupMember before being added, so
                    // a failing read leaves members unchanged.
                    GroupMember v = new GroupMember();
                    input.readMessage(v);
                    this.members = this.members == null ? new GroupMember[1] : java.util.Arrays.copyOf(this.members, this.members.length + 1);
                    this.members[this.members.length - 1] = v;
                } else if (tag == 18) {
                    if (this.syncCookie == null) {
                        this.syncCookie = new SyncCookie();
                    }
                    input.readMessage(this.syncCookie);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static GroupMemberListResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // The static helper wraps data in a CodedInputByteBufferNano and throws
            // InvalidProtocolBufferNanoException when the bytes do not parse, for example on
            // truncated input.
            return MessageNano.mergeFrom(new GroupMemberListResponse(), data);
        }
    }
}

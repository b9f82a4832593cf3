/*
 * Encodes and decodes three protobuf-nano request messages: one holding an optional SyncCookie,
 * one holding a repeated string list, and one holding a string plus an optional SyncCookie. Each
 * follows the same pattern: writeTo emits the set fields in field-number order,
 * computeSerializedSize adds the size of exactly the fields writeTo would emit, and mergeFrom
 * reads tags until the input ends, merging into the current instance. The cookie is always nested
 * as a length-delimited message.
 */
package com.kuaishou.protobuf.im.group;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.proto.im.basic.SyncCookie;

import java.io.IOException;

/**
 * Group requests.
 */
public interface GroupMessages {

    final class UserGroupListRequest extends MessageNano {
        /**
         * Null means absent: writeTo then omits field 1, and mergeFrom creates the instance only
         * when field 1 arrives.
         */
        public SyncCookie syncCookie = null;

        public UserGroupListRequest() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // writeMessage writes the nested message's size as a length prefix before its bytes,
            // so the size SyncCookie reports must match what it writes.
            if (this.syncCookie != null) {
                output.writeMessage(1, this.syncCookie);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.syncCookie != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.syncCookie);
            }
            return size;
        }

        @Override
        public UserGroupListRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    // A second field-1 entry merges into the existing cookie instead of replacing
                    // it, following protobuf's rule for repeated occurrences of a message field.
                    if (this.syncCookie == null) {
                        this.syncCookie = new SyncCookie();
                    }
                    input.readMessage(this.syncCookie);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static UserGroupListRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new UserGroupListRequest(), data);
        }
    }

    final class UserGroupGetRequest extends MessageNano {
        /**
         * Starts as the shared empty array, so a fresh request writes no entries.
         */
        public String[] groupIds = WireFormatNano.EMPTY_STRING_ARRAY;

        public UserGroupGetRequest() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // The null array and null entries are skipped here just as in computeSerializedSize,
            // so the count of entries written and the computed size agree.
            for (String v : this.groupIds != null ? this.groupIds : WireFormatNano.EMPTY_STRING_ARRAY) {
                if (v != null) {
                    output.writeString(1, v);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            for (String v : this.groupIds != null ? this.groupIds : WireFormatNano.EMPTY_STRING_ARRAY) {
                if (v != null) {
                    size += CodedOutputByteBufferNano.computeStringSize(1, v);
                }
            }
            return size;
        }

        @Override
        public UserGroupGetRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    // Each tag-10 entry appends one string through append, preserving wire order
                    // and any ids already present.
                    this.groupIds = append(this.groupIds, input.readString());
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static UserGroupGetRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new UserGroupGetRequest(), data);
        }

        private static String[] append(String[] array, String value) {
            // Null or empty input gives a new one-element array; otherwise a copy of length n + 1,
            // e.g. ["g1"] plus "g2" gives ["g1", "g2"].
            int n = array == null ? 0 : array.length;
            String[] result = n == 0 ? new String[1] : java.util.Arrays.copyOf(array, n + 1);
            result[n] = value;
            return result;
        }
    }

    final class GroupMemberListGetRequest extends MessageNano {
        public String groupId = "";
        public SyncCookie syncCookie = null;

        public GroupMemberListGetRequest() {
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // The id is omitted when null or empty; the cookie, field 2, is written after it, so
            // fields go out in number order.
            if (this.groupId != null && !this.groupId.equals("")) {
                output.writeString(1, this.groupId);
            }
            if (this.syncCookie != null) {
                output.writeMessage(2, this.syncCookie);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.groupId != null && !this.groupId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.groupId);
            }
            if (this.syncCookie != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.syncCookie);
            }
            return size;
        }

        @Override
        public GroupMemberListGetRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 10) {
                    this.groupId = input.readString();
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

        public static GroupMemberListGetRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new GroupMemberListGetRequest(), data);
        }
    }
}

package com.kuaishou.protobuf.log.nano;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b;
import com.google.protobuf.nano.d;
import com.google.protobuf.nano.f;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;

import java.io.IOException;

public interface BizCustomSdkLogProto {
    /**
     * A wrapper around two nested messages. Either may be null, and a null field is neither
     * written nor counted in the size.
     */
    final class BizCustomSdkLog extends d {
        private static volatile BizCustomSdkLog[] _emptyArray;
        public ClientCommon.CommonPackage commonPackage;
        public ClientStat.CustomProtoEvent customProtoEvent;

        /**
         * Double-checked locking: the volatile field makes the shared zero-length array visible to
         * other threads once it exists.
         */
        public static BizCustomSdkLog[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (b.c) {
                    if (_emptyArray == null) {
                        _emptyArray = new BizCustomSdkLog[0];
                    }
                }
            }
            return _emptyArray;
        }

        public BizCustomSdkLog() {
            clear();
        }

        public final BizCustomSdkLog clear() {
            this.customProtoEvent = null;
            this.commonPackage = null;
            this.cachedSize = -1;
            return this;
        }

        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.customProtoEvent != null) {
                output.a(1, this.customProtoEvent);
            }
            if (this.commonPackage != null) {
                output.a(2, this.commonPackage);
            }
            super.writeTo(output);
        }

        /**
         * This must test exactly the same conditions as writeTo, or the computed size will not
         * match the bytes written.
         */
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.customProtoEvent != null) {
                size += CodedOutputByteBufferNano.b(1, this.customProtoEvent);
            }
            if (this.commonPackage != null) {
                return size + CodedOutputByteBufferNano.b(2, this.commonPackage);
            }
            return size;
        }

        public final BizCustomSdkLog mergeFrom(a_2 input) {
            while (true) {
                int tag = input.a();
                if (tag == 0) {
                    return this;
                }
                // Tag 10 is field 1 with wire type 2 (length-delimited). Tag 18 is field 2 with
                // the same wire type.
                if (tag == 10) {
                    // An instance that is already set is kept rather than replaced.
                    if (this.customProtoEvent == null) {
                        this.customProtoEvent = new ClientStat.CustomProtoEvent();
                    }
                    input.a(this.customProtoEvent);
                } else if (tag == 18) {
                    if (this.commonPackage == null) {
                        this.commonPackage = new ClientCommon.CommonPackage();
                    }
                    input.a(this.commonPackage);
                } else if (!f.a(input, tag)) {
                    return this;
                }
            }
        }

        public static BizCustomSdkLog parseFrom(byte[] data) {
            return (BizCustomSdkLog) d.mergeFrom(new BizCustomSdkLog(), data);
        }

        public static BizCustomSdkLog parseFrom(a_2 input) {
            return new BizCustomSdkLog().mergeFrom(input);
        }
    }
}

/*
 * Holds one log record made of two nested messages, a custom event and a common package, and moves
 * it to and from the protobuf nano wire format. The MessageNano base serializes it by calling
 * computeSerializedSize and then writeTo, so those two methods must visit the same fields in the
 * same order. parseFrom goes the other way by running mergeFrom over a fresh instance. A null
 * field means absent, and it is neither written nor counted.
 */
package com.kuaishou.protobuf.log.nano;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;

import java.io.IOException;

public interface BizCustomSdkLogProto {
    final class BizCustomSdkLog extends MessageNano {
        /**
         * Shared zero-length array, created once on first request. Being volatile and checked
         * twice under the library lock, it stays built exactly once when callers race.
         */
        private static volatile BizCustomSdkLog[] _emptyArray;
        public ClientCommon.CommonPackage commonPackage;
        public ClientStat.CustomProtoEvent customProtoEvent;

        public static BizCustomSdkLog[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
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
            // -1 marks the cached serialized size as unknown, so a reset message never reuses a
            // stale length.
            this.cachedSize = -1;
            return this;
        }

        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.customProtoEvent != null) {
                output.writeMessage(1, this.customProtoEvent);
            }
            if (this.commonPackage != null) {
                output.writeMessage(2, this.commonPackage);
            }
            super.writeTo(output);
        }

        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.customProtoEvent != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.customProtoEvent);
            }
            if (this.commonPackage != null) {
                return size + CodedOutputByteBufferNano.computeMessageSize(2, this.commonPackage);
            }
            return size;
        }

        /**
         * Reads tags until readTag returns 0 at end of input. Tag 10 is field 1 and tag 18 is
         * field 2, both length-delimited: (1<<3)|2 = 10. A repeated occurrence merges into the
         * existing nested object instead of replacing it. Other tags are skipped, and reading
         * stops once the unknown-field helper returns false.
         */
        public final BizCustomSdkLog mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 10) {
                    if (this.customProtoEvent == null) {
                        this.customProtoEvent = new ClientStat.CustomProtoEvent();
                    }
                    input.readMessage(this.customProtoEvent);
                } else if (tag == 18) {
                    if (this.commonPackage == null) {
                        this.commonPackage = new ClientCommon.CommonPackage();
                    }
                    input.readMessage(this.commonPackage);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static BizCustomSdkLog parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return (BizCustomSdkLog) MessageNano.mergeFrom(new BizCustomSdkLog(), data);
        }

        public static BizCustomSdkLog parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new BizCustomSdkLog().mergeFrom(input);
        }
    }
}

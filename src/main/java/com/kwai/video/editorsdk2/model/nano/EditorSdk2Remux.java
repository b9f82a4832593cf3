/*
 * Defines the protobuf-nano messages that describe a remux job and its outcome. PrivateRemuxParams
 * holds an output path, a comment and a list of PrivateRemuxInputParams, each naming a source
 * file, an optional time range and which streams to take, while PrivateRemuxResult carries one
 * integer. Every message follows the same nano life cycle: the constructor calls clear to set
 * defaults, writeTo and computeSerializedSize emit only non-default fields in field-number order,
 * and mergeFrom reads tags until the input ends, overwriting scalar fields and appending repeated
 * ones. The three integer constants are the only values mergeFrom accepts for an input's type.
 */
package com.kwai.video.editorsdk2.model.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface EditorSdk2Remux {
    /**
     * Values for PrivateRemuxInputParams.type; 0 is also the proto default, so video-only is never
     * written to the wire and is what an absent field decodes to.
     */
    int INPUT_STREAM_TYPE_ALL = 2;
    int INPUT_STREAM_TYPE_AUDIO = 1;
    int INPUT_STREAM_TYPE_VIDEO = 0;

    final class PrivateRemuxResult extends MessageNano {
        /**
         * Shared zero-length array, created lazily with double-checked locking under the
         * library-wide lock; volatile lets the unlocked first check in emptyArray see a fully
         * built array.
         */
        private static volatile PrivateRemuxResult[] _emptyArray;
        public int result;

        public static PrivateRemuxResult[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new PrivateRemuxResult[0];
                    }
                }
            }
            return _emptyArray;
        }

        public PrivateRemuxResult() {
            clear();
        }

        /**
         * Resets to defaults and returns this for chaining; a cachedSize of -1 marks the
         * serialized size as not yet computed, so a size from before the reset is not reused.
         */
        public final PrivateRemuxResult clear() {
            this.result = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override // com.google.protobuf.nano.MessageNano
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            int result = this.result;
            // A result of 0 is skipped, so a cleared message serializes to zero bytes and still
            // reads back as 0.
            if (result != 0) {
                output.writeInt32(1, result);
            }
            super.writeTo(output);
        }

        @Override // com.google.protobuf.nano.MessageNano
        public final int computeSerializedSize() {
            // Must apply exactly the same skip rules as writeTo, or the length prefix written when
            // this message is nested would disagree with the bytes actually written.
            int size = super.computeSerializedSize();
            int result = this.result;
            if (result != 0) {
                return size + CodedOutputByteBufferNano.computeInt32Size(1, result);
            }
            return size;
        }

        @Override // com.google.protobuf.nano.MessageNano
        public final PrivateRemuxResult mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // readTag returns 0 at the end of input, which is the normal way out of the loop;
                // tag 8 is field 1 with varint wire type.
                if (tag == 0) {
                    return this;
                }
                if (tag != 8) {
                    // Unknown fields are skipped; when the helper reports it cannot continue, such
                    // as on an end-group tag, parsing stops and keeps what was read so far.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    this.result = input.readInt32();
                }
            }
        }

        public static PrivateRemuxResult parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PrivateRemuxResult(), data);
        }

        /**
         * Reads until readTag returns 0, so the stream must end or be limited where this message
         * ends.
         */
        public static PrivateRemuxResult parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new PrivateRemuxResult().mergeFrom(input);
        }
    }

    final class PrivateRemuxInputParams extends MessageNano {
        private static volatile PrivateRemuxInputParams[] _emptyArray;
        public EditorSdk2.TimeRange fileTimeRange;
        public String path;
        public int type;

        public static PrivateRemuxInputParams[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new PrivateRemuxInputParams[0];
                    }
                }
            }
            return _emptyArray;
        }

        public PrivateRemuxInputParams() {
            clear();
        }

        public final PrivateRemuxInputParams clear() {
            // path defaults to empty rather than null; writeTo and computeSerializedSize call
            // equals on it, so it must not be set to null.
            this.path = "";
            // Null means the time range is absent, and then no field 2 is written.
            this.fileTimeRange = null;
            this.type = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override // com.google.protobuf.nano.MessageNano
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.path.equals("")) {
                output.writeString(1, this.path);
            }
            EditorSdk2.TimeRange timeRange = this.fileTimeRange;
            if (timeRange != null) {
                output.writeMessage(2, timeRange);
            }
            int type = this.type;
            if (type != 0) {
                output.writeInt32(3, type);
            }
            super.writeTo(output);
        }

        @Override // com.google.protobuf.nano.MessageNano
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.path.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.path);
            }
            EditorSdk2.TimeRange timeRange = this.fileTimeRange;
            if (timeRange != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, timeRange);
            }
            int type = this.type;
            if (type != 0) {
                return size + CodedOutputByteBufferNano.computeInt32Size(3, type);
            }
            return size;
        }

        @Override // com.google.protobuf.nano.MessageNano
        public final PrivateRemuxInputParams mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Tags 10, 18 and 24 are field 1 (length-delimited string), field 2
                // (length-delimited message) and field 3 (varint).
                if (tag != 10) {
                    if (tag != 18) {
                        if (tag != 24) {
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                        } else {
                            int value = input.readInt32();
                            // Only the three INPUT_STREAM_TYPE values are accepted; any other
                            // number, say 5, is dropped without error and type keeps its previous
                            // value.
                            if (value == 0 || value == 1 || value == 2) {
                                this.type = value;
                            }
                        }
                    } else {
                        // A repeated field 2 merges into the existing TimeRange instead of
                        // replacing it, which is protobuf's rule for singular message fields.
                        if (this.fileTimeRange == null) {
                            this.fileTimeRange = new EditorSdk2.TimeRange();
                        }
                        input.readMessage(this.fileTimeRange);
                    }
                } else {
                    this.path = input.readString();
                }
            }
        }

        public static PrivateRemuxInputParams parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PrivateRemuxInputParams(), data);
        }

        public static PrivateRemuxInputParams parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new PrivateRemuxInputParams().mergeFrom(input);
        }
    }

    final class PrivateRemuxParams extends MessageNano {
        private static volatile PrivateRemuxParams[] _emptyArray;
        public String comment;
        public PrivateRemuxInputParams[] inputs;
        public String output;

        public static PrivateRemuxParams[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new PrivateRemuxParams[0];
                    }
                }
            }
            return _emptyArray;
        }

        public PrivateRemuxParams() {
            clear();
        }

        public final PrivateRemuxParams clear() {
            // Starts from the shared empty array so an empty list allocates nothing; mergeFrom
            // builds a new array instead of writing into this one.
            this.inputs = PrivateRemuxInputParams.emptyArray();
            this.output = "";
            this.comment = "";
            this.cachedSize = -1;
            return this;
        }

        @Override // com.google.protobuf.nano.MessageNano
        public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
            PrivateRemuxInputParams[] inputsArray = this.inputs;
            // inputs may be null and null entries are skipped; each element is written as its own
            // field-1 record in array order.
            if (inputsArray != null && inputsArray.length > 0) {
                int i = 0;
                while (true) {
                    PrivateRemuxInputParams[] currentInputs = this.inputs;
                    if (i >= currentInputs.length) {
                        break;
                    }
                    PrivateRemuxInputParams element = currentInputs[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                    i++;
                }
            }
            if (!this.output.equals("")) {
                output.writeString(2, this.output);
            }
            if (!this.comment.equals("")) {
                output.writeString(3, this.comment);
            }
            super.writeTo(output);
        }

        @Override // com.google.protobuf.nano.MessageNano
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            PrivateRemuxInputParams[] inputsArray = this.inputs;
            if (inputsArray != null && inputsArray.length > 0) {
                int i = 0;
                while (true) {
                    PrivateRemuxInputParams[] currentInputs = this.inputs;
                    if (i >= currentInputs.length) {
                        break;
                    }
                    PrivateRemuxInputParams element = currentInputs[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                    i++;
                }
            }
            if (!this.output.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.output);
            }
            if (!this.comment.equals("")) {
                return size + CodedOutputByteBufferNano.computeStringSize(3, this.comment);
            }
            return size;
        }

        @Override // com.google.protobuf.nano.MessageNano
        public final PrivateRemuxParams mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Tags 10, 18 and 26 are fields 1, 2 and 3, all length-delimited.
                if (tag != 10) {
                    if (tag != 18) {
                        if (tag != 26) {
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                        } else {
                            this.comment = input.readString();
                        }
                    } else {
                        this.output = input.readString();
                    }
                } else {
                    // Counts how many consecutive field-1 records follow, starting with the one
                    // whose tag was just read, without consuming them, so the array is grown once
                    // per run.
                    int count = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    PrivateRemuxInputParams[] oldInputs = this.inputs;
                    int index = oldInputs == null ? 0 : oldInputs.length;
                    PrivateRemuxInputParams[] newInputs = new PrivateRemuxInputParams[(index + count)];
                    if (index != 0) {
                        System.arraycopy(oldInputs, 0, newInputs, 0, index);
                    }
                    // Every record but the last is followed by a readTag that consumes the next
                    // field-1 tag; the last is read without one so the outer loop's readTag sees
                    // the tag that follows. Example: 1 existing input and a run of 3 records give
                    // 4 slots, slot 0 copied, slots 1 and 2 read each with a tag skip, slot 3 read
                    // last.
                    while (index < newInputs.length - 1) {
                        newInputs[index] = new PrivateRemuxInputParams();
                        input.readMessage(newInputs[index]);
                        input.readTag();
                        index++;
                    }
                    newInputs[index] = new PrivateRemuxInputParams();
                    input.readMessage(newInputs[index]);
                    // Field-1 runs separated by other fields append to the list rather than
                    // replacing it.
                    this.inputs = newInputs;
                }
            }
        }

        public static PrivateRemuxParams parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PrivateRemuxParams(), data);
        }

        public static PrivateRemuxParams parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new PrivateRemuxParams().mergeFrom(input);
        }
    }
}

package com.kwai.imsdk.internal.db.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * Vtable offsets follow FlatBuffers' 4 + 2 × field index: msgId is field 0 at offset 4, and
 * targetName is field 7 at offset 18. Stored rows depend on these numbers never changing. An
 * absent field reads as 0 or null.
 */
public final class RemindBodyTable extends Table {
    public final long msgId() {
        int o = __offset(4);
        return o != 0 ? bb.getLong(o + bb_pos) : 0L;
    }

    public final int type() {
        int o = __offset(6);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public final String targetId() {
        int o = __offset(8);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public final int startIndex() {
        int o = __offset(10);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public final int length() {
        int o = __offset(12);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public final String conversationId() {
        int o = __offset(14);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public final int conversationType() {
        int o = __offset(16);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public final String targetName() {
        int o = __offset(18);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public static int createBody(FlatBufferBuilder builder, long msgId, int type, int targetId, int startIndex, int length, int conversationId, int conversionType, int temp) {
        builder.b(8);
        builder.a(0, msgId);
        builder.b(7, temp);
        builder.a(6, conversionType);
        builder.b(5, conversationId);
        builder.a(4, length);
        builder.a(3, startIndex);
        builder.b(2, targetId);
        builder.a(1, type);
        return builder.b();
    }

    /**
     * The table's first 4 bytes hold a signed distance back to its vtable, whose first short is
     * the vtable size.
     */
    public final RemindBodyTable init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
        vtable_start = bb_pos - bb.getInt(bb_pos);
        vtable_size = bb.getShort(vtable_start);
        return this;
    }
}

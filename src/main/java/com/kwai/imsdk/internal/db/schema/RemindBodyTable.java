/*
 * Reads one remind body record from a FlatBuffers buffer and writes a whole record in one call.
 * Readers use vtable offset 4 + 2 × slot, so msgId at slot 0 reads offset 4 and targetName at slot
 * 7 reads offset 18. Absent fields read as 0 or null.
 */
package com.kwai.imsdk.internal.db.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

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
        // The string offsets must be created before startTable opens this table. The last
        // parameter fills slot 7, which targetName reads. Fields may be added in any slot order,
        // since readers look each one up by its slot.
        builder.startTable(8);
        builder.addLong(0, msgId, 0L);
        builder.addOffset(7, temp, 0);
        builder.addInt(6, conversionType, 0);
        builder.addOffset(5, conversationId, 0);
        builder.addInt(4, length, 0);
        builder.addInt(3, startIndex, 0);
        builder.addOffset(2, targetId, 0);
        builder.addInt(1, type, 0);
        return builder.endTable();
    }

    public final RemindBodyTable init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
        __reset(bb_pos, bb);
        return this;
    }
}

/*
 * Root table of a serialized reminder. Its one field, at slot 0 with vtable offset 4, is a vector
 * of RemindBodyTable offsets. Building calls createBodiesVector and then createReminder.
 */
package com.kwai.imsdk.internal.db.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ReminderTable extends Table {
    public static ReminderTable fromBuffer(ByteBuffer _bb) {
        ReminderTable table = new ReminderTable();
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        table.init(_bb.getInt(_bb.position()) + _bb.position(), _bb);
        return table;
    }

    final void init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
        __reset(bb_pos, bb);
    }

    public final RemindBodyTable getBody(int j) {
        return getBody(new RemindBodyTable(), j);
    }

    private RemindBodyTable getBody(RemindBodyTable obj, int j) {
        int o = __offset(4);
        // Each element is a 4-byte relative offset, so element j sits at the vector start plus 4j
        // and __indirect follows it to the body; j must stay below size().
        return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public final int size() {
        int o = __offset(4);
        return o != 0 ? __vector_len(o) : 0;
    }


    public static int createReminder(FlatBufferBuilder builder, int bodiesOffset) {
        builder.startTable(1);
        builder.addOffset(0, bodiesOffset, 0);
        return builder.endTable();
    }


    public static int createBodiesVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        // Offsets are added last to first because the builder writes backward, which keeps element
        // 0 as the first body.
        for (int i = data.length - 1; i >= 0; i--)
            builder.addOffset(data[i]);
        return builder.endVector();
    }
}

/*
 * Translates between the FlatBuffers reminder tables and KwaiReminder and KwaiRemindBody objects.
 * fromTable copies each RemindBodyTable field into a new KwaiRemindBody, and writeBodies turns a
 * body list into the offset vector that ReminderTable.createReminder takes.
 */
package com.kwai.imsdk.internal.db.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.kwai.chat.components.utils.StringUtils;
import com.kwai.imsdk.internal.dataobj.KwaiRemindBody;
import com.kwai.imsdk.internal.dataobj.KwaiReminder;

import java.util.ArrayList;
import java.util.List;

public final class ReminderCodec {

    public static KwaiReminder fromTable(ReminderTable origin) {
        // A null table counts as zero bodies, so the reminder then wraps an empty list.
        int count = origin != null ? origin.size() : 0;
        // The capacity is 1.5 times the body count: 4 bodies give room for 6.
        List<KwaiRemindBody> remindBodies = new ArrayList<>((int)(count * 1.5f));

        for (int i = 0; i < count; i++) {
            // The loop keeps i below size(), so the vector exists and every index is in range;
            // each call allocates a new RemindBodyTable.
            RemindBodyTable orignBody = origin.getBody(i);

            KwaiRemindBody remindBody = new KwaiRemindBody(
                    orignBody.type(),
                    orignBody.msgId(),
                    orignBody.targetId(),
                    orignBody.startIndex(),
                    orignBody.length(),
                    orignBody.conversationId(),
                    orignBody.conversationType(),
                    orignBody.targetName()
            );

            remindBodies.add(remindBody);
        }

        return new KwaiReminder(remindBodies);
    }


    public static int writeBodies(FlatBufferBuilder builder, List<KwaiRemindBody> remindBodies) {
        // A null list gives a zero-length array, which still writes an empty vector.
        int[] bodiesOffsets = new int[remindBodies != null ? remindBodies.size() : 0];

        int i = 0;
        for (i = 0; i < bodiesOffsets.length; i++) {
            KwaiRemindBody body = remindBodies.get(i);

            // All three strings are created before createBody opens its table, because a string
            // cannot be built inside an open table.
            int targetId = builder.createString(StringUtils.getStringNotNull(body.targetId));
            int conversationId = builder.createString(StringUtils.getStringNotNull(body.conversationId));
            int targetName = builder.createString(StringUtils.getStringNotNull(body.targetName));
            int bodyOffset = RemindBodyTable.createBody(builder, body.msgId, body.type, targetId,
                    body.startIndex,
                    body.length, conversationId, body.conversationType, targetName);
            bodiesOffsets[i] = bodyOffset;

        }
        return ReminderTable.createBodiesVector(builder, bodiesOffsets);
    }
}

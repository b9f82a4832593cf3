/*
 * Converts a reminder's list of KwaiRemindBody entries to and from a FlatBuffers byte array that
 * greenDAO stores in a column. Writing runs encode, then ReminderCodec.writeBodies, then
 * ReminderTable.createReminder. Reading runs decode, then ReminderTable.fromBuffer, then
 * ReminderCodec.fromTable, and finally sorts the bodies with bodyComparator.
 */
package com.kwai.imsdk.internal.db;

import com.google.flatbuffers.FlatBufferBuilder;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.internal.dataobj.KwaiRemindBody;
import com.kwai.imsdk.internal.dataobj.KwaiReminder;
import com.kwai.imsdk.internal.db.schema.ReminderCodec;
import com.kwai.imsdk.internal.db.schema.ReminderTable;
import com.kwai.imsdk.internal.util.CollectionUtils;
import com.kwai.imsdk.internal.util.SessionSyncHelper;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public final class RemindBodyConverter implements PropertyConverter {

    public static final Comparator<KwaiRemindBody> bodyComparator =
            (body1, body2) -> {
                return compareBodies(body1, body2);
            };

    @Override
    public final Object convertToEntityProperty(Object databaseValue) {
        // The raw converter interface means the column value is cast here, so a value that is not
        // a byte[] throws ClassCastException before decode's try block is reached.
        return RemindBodyConverter.decode((byte[]) databaseValue);
    }

    @Override
    public final Object convertToDatabaseValue(Object entityProperty) {
        return RemindBodyConverter.encode((List) entityProperty);
    }

    private static int compareBodies(KwaiRemindBody body1, KwaiRemindBody body2) {
        int compareResult = SessionSyncHelper.compareTypes(body1.type, body2.type);

        if (compareResult != 0) {
            return compareResult;
        }

        // Ties on type are broken by msgId in descending order. For msgIds 5 and 9, comparing 5 to
        // 9 returns 1, so 9 sorts first. Equal type and msgId give 0, and Collections.sort is
        // stable, so such bodies keep their stored order.
        if (body1.msgId != body2.msgId) {
            return body1.msgId < body2.msgId ? 1 : -1;
        }

        return 0;
    }

    public static List<KwaiRemindBody> decode(byte[] data) {
        // Empty input gets Collections.emptyList(), which is immutable, so callers must not add to
        // the list returned in this case.
        if (CollectionUtils.isEmptyArray(data)) {
            return Collections.emptyList();
        }

        List<KwaiRemindBody> remindBodies;
        try {
            ReminderTable orignTable = ReminderTable.fromBuffer(ByteBuffer.wrap(data));

            KwaiReminder reminder = ReminderCodec.fromTable(orignTable);

            //按照类型排序
            Collections.sort(reminder.remindBodies, bodyComparator);

            remindBodies = reminder.remindBodies;

        } catch (Exception e) {
            MyLog.e(e);
            remindBodies = Collections.emptyList();
        }

        return remindBodies;
    }

    public static byte[] encode(List<KwaiRemindBody> remindBodies) {
        // 200 is only the starting capacity in bytes; the builder enlarges its buffer when the
        // bodies need more.
        FlatBufferBuilder builder = new FlatBufferBuilder(200);
        int bodiesOffset = ReminderCodec.writeBodies(builder, remindBodies);
        int reminder = ReminderTable.createReminder(builder, bodiesOffset);

        // finish writes the root offset that ReminderTable.fromBuffer reads from the first four
        // bytes; sizedByteArray then returns just the bytes in use.
        builder.finish(reminder);

        byte[] serialized = builder.sizedByteArray();
        return serialized;
    }
}

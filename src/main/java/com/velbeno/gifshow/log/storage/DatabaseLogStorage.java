/*
 * Implements LogStorage on the shared log database's LOG_RECORD table, storing each event as
 * serialized protobuf bytes plus a failure count and a first-failure time. Every public method
 * first checks isOpen and, when the DAO is missing, returns 0, null or nothing without touching
 * storage. Reads rebuild LogProto events and copy the row id into them; that id is what callers
 * later pass back to the failure and delete methods.
 */
package com.velbeno.gifshow.log.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.protobuf.log.common.nano.LogProto;
import com.velbeno.gifshow.log.db.greendao.LogDatabase;
import com.velbeno.gifshow.log.db.greendao.LogRecord2;
import com.velbeno.gifshow.log.db.greendao.LogRecordDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public final class DatabaseLogStorage implements LogStorage {
    private SQLiteDatabase mDatabase;
    private LogRecordDao mLogRecordDao;
    private final Context context;

    public DatabaseLogStorage(Context context) {
        this.context = context;
        final LogDatabase instance;
        // Any failure while opening is swallowed, leaving mLogRecordDao null, so the instance acts
        // as closed rather than throwing from the constructor.
        try {
            instance = LogDatabase.getInstance(this.context);

            mDatabase = instance.database;
            mLogRecordDao = instance.logRecordDao;
        } catch (Exception e) {
        }
    }

    @Override
    public final int getFailedCount(long id) {
        if (!isOpen()) {
            return 0;
        }
        final LogRecord2 record = findRecord(id);
        if (record == null) {
            return 0;
        }
        if (record.failedCount == null) {
            return 0;
        }
        return record.failedCount;
    }

    @Override
    public final void incrementFailedCount(long id) {
        if (!isOpen()) {
            return;
        }
        final LogRecord2 record = findRecord(id);
        if (record == null) {
            return;
        }

        // Only the first failure sets the timestamp, and a stored 0 counts as unset. A null count
        // becomes 1; a count of 2 becomes 3.
        if (record.firstFailTimestamp == null || record.firstFailTimestamp == 0) {
            record.firstFailTimestamp = System.currentTimeMillis();
        }
        // 失败次数递增
        int count = record.failedCount == null ? 0 : record.failedCount;
        count++;// 递增
        record.failedCount = count;
        mLogRecordDao.update(record);
    }

    @Override
    public final long getFirstFailTimestamp(long id) {
        if (!isOpen()) {
            return 0;
        }
        final LogRecord2 record = findRecord(id);
        // A missing record and an unset timestamp both read as 0.
        return record == null ? 0 : record.firstFailTimestamp == null ? 0 : record.firstFailTimestamp;
    }

    private LogProto.LogEvent parseRecord(long id) {
        if (!isOpen()) {
            return null;
        }
        final LogRecord2 record = findRecord(id);
        if (record == null) {
            return null;
        }
        try {
            return MessageNano.mergeFrom(new LogProto.LogEvent(), record.logContent);
        } catch (Exception ignore) {
            mLogRecordDao.delete(record);
            return null;
        }
    }

    private LogRecord2 findRecord(long id) {
        final List<LogRecord2> recordList = mLogRecordDao.queryBuilder()
                .where(LogRecordDao.Properties.Id.eq(id)).list();
        if (recordList == null || recordList.isEmpty()) {
            return null;
        }
        return recordList.get(0);
    }

    @Override
    public void saveRecord(LogProto.LogEvent event) {
        if (!isOpen()) {
            return;
        }
        try {
            final LogRecord2 record = new LogRecord2();
            // Changes the caller's event before encoding; the row id is assigned by SQLite and
            // written to the record only, not to the event.
            event.timestamp = System.currentTimeMillis();
            record.logContent = MessageNano.toByteArray(event);
            this.mLogRecordDao.insert(record);
        } catch (Exception e) {
            Log.e("DatabaseLogStorage", Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    @Override
    public void deleteRecords(LogProto.LogEvent[] logEvents) {
        if (!isOpen()) {
            return;
        }
        if (logEvents == null || logEvents.length == 0) {
            return;
        }

        // These ids come from events as getRecords returns them, where id was set to the row id.
        Long[] ids = new Long[logEvents.length];

        for (int i = 0; i < logEvents.length; i++) {
            ids[i] = logEvents[i].id;
        }

        try {
            mLogRecordDao.deleteByKeyInTx(ids);
        } catch (Exception e) {
            Log.e("DatabaseLogStorage", Log.getStackTraceString(e));
            e.printStackTrace();
            // Falls back to one delete per id when the batch transaction throws.
            for (LogProto.LogEvent event : logEvents) {
                deleteRecord(event.id);
            }
        }

        // If the first event's row can still be read and parsed after deleting, every id is
        // deleted again with raw SQL; for ids 4 and 7 the statement ends in (4,7).
        LogProto.LogEvent event = parseRecord(logEvents[0].id);
        if (event != null) {
            mLogRecordDao.getDatabase().execSQL("delete from LOG_RECORD where "+LogRecordDao.Properties.Id.columnName+" in ("+TextUtils.join(",",ids)+")");
        }
    }

    @Override
    public void clear() {
        if (!isOpen()) {
            return;
        }
        mLogRecordDao.deleteAll();
    }

    @Override
    public void deleteRecord(long id) {
        if (!isOpen()) {
            return;
        }
        mLogRecordDao.deleteByKey(id);
    }

    @Override
    public LogProto.LogEvent[] getRecordsBefore(long before) {
        if (!isOpen()) {
            return null;
        }
        QueryBuilder<LogRecord2> builder = mLogRecordDao.queryBuilder();
        // No order or limit is applied, so all rows with a smaller id come back, and a row that
        // fails to parse leaves a null slot in the array.
        List<LogRecord2> list = builder.where(LogRecordDao.Properties.Id.lt(before)).list();
        if (list == null || list.isEmpty()) {
            return null;
        }

        LogProto.LogEvent[] records = new LogProto.LogEvent[list.size()];

        for (int i = 0; i < list.size(); i++) {
            try {
                LogProto.LogEvent record = MessageNano.mergeFrom(new LogProto.LogEvent(), list.get(i).logContent);
                // Both id fields get the row id so the caller can pass it to deleteRecords or the
                // failure methods.
                record.id = record.logId = list.get(i).id;
                records[i] = record;
            } catch (Exception ignore) {
                // do nothing
            }
        }
        return records;
    }

    @Override
    public final LogProto.LogEvent[] getRecords() {
        if (!isOpen()) {
            return null;
        }

        // Reads at most 500 rows; unlike getRecordsBefore, finding none gives an empty array
        // rather than null.
        List<LogRecord2> index = mLogRecordDao.queryBuilder().limit(500).list();
        final LogProto.LogEvent[] records = new LogProto.LogEvent[index.size()];
        if (index.isEmpty()) {
            return records;
        }

        for (int i = 0; i < index.size(); i++) {
            try {
                LogProto.LogEvent record = MessageNano.mergeFrom(new LogProto.LogEvent(), index.get(i).logContent);
                record.id = record.logId = index.get(i).id;
                records[i] = record;
            } catch (Exception ignore) {
                // An unparseable row is deleted and its slot stays null.
                mLogRecordDao.delete(index.get(i));
            }
        }
        return records;
    }

    /**
     * 判断 数据库是否可用
     *
     * @return true:可用 false:不可用
     */
    private boolean isOpen() {
        // Only the DAO is checked; it stays null when the constructor's lookup threw.
        return mLogRecordDao != null;
    }
}

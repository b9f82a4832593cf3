/*
 * Maps LogRecord2 objects to the LOG_RECORD table for greenDAO. It creates and drops the table,
 * binds entity fields to statement parameters for insert and update, and rebuilds entities from
 * cursor columns. Column positions are fixed by Properties: parameter n in the binders is the
 * column at cursor offset n-1, so the schema, both binders and both readers must keep the same
 * order.
 */
package com.velbeno.gifshow.log.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LogRecordDao extends AbstractDao<LogRecord2, Long> {

    /** greenDAO reads the table name from this field. */
    public static final String TABLENAME = "LOG_RECORD";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LogContent = new Property(1, byte[].class, "logContent", false, "LOG_CONTENT");
        public final static Property FirstFailTimestamp = new Property(2, Long.class, "firstFailTimestamp", false, "FIRST_FAIL_TIMESTAMP");
        public final static Property FailedCount = new Property(3, Integer.class, "failedCount", false, "FAILED_COUNT");
    }


    public LogRecordDao(DaoConfig config, LogDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db) {
        StringBuilder constraint = new StringBuilder();
        constraint.append("");

        // The id column is AUTOINCREMENT, so SQLite never reuses the id of a deleted row.
        // LOG_CONTENT is NOT NULL, so every record must carry bytes before insert.
        db.execSQL("CREATE TABLE " + constraint + "\"LOG_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LOG_CONTENT\" BLOB NOT NULL ," + // 1: logContent
                "\"FIRST_FAIL_TIMESTAMP\" INTEGER," + // 2: firstFailTimestamp
                "\"FAILED_COUNT\" INTEGER);"); // 3: failedCount
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db) {
        db.execSQL("DROP TABLE IF EXISTS \"LOG_RECORD\"");
    }

    @Override
    public void bindValues(DatabaseStatement stmt, LogRecord2 entity) {
        // Clearing first resets every parameter to NULL, so a null id, timestamp or count left
        // unbound from an earlier entity stays NULL; with no id bound, SQLite assigns the next row
        // id.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check, so a record must always have logContent set.
        stmt.bindBlob(2, entity.logContent);

        Long firstFailTimestamp = entity.firstFailTimestamp;
        if (firstFailTimestamp != null) {
            stmt.bindLong(3, firstFailTimestamp);
        }

        Integer failedCount = entity.failedCount;
        if (failedCount != null) {
            stmt.bindLong(4, failedCount);
        }
    }

    @Override
    public void bindValues(SQLiteStatement stmt, LogRecord2 entity) {
        // Same binding as the DatabaseStatement overload; greenDAO may call either one, so a
        // column change must be made in both.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindBlob(2, entity.logContent);

        Long firstFailTimestamp = entity.firstFailTimestamp;
        if (firstFailTimestamp != null) {
            stmt.bindLong(3, firstFailTimestamp);
        }

        Integer failedCount = entity.failedCount;
        if (failedCount != null) {
            stmt.bindLong(4, failedCount);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LogRecord2 readEntity(Cursor cursor, int offset) {
        // Offset is where this entity's first column sits in the cursor row; for offset 0, id is
        // column 0 and failedCount is column 3. LOG_CONTENT skips the null test because the schema
        // forbids NULL there.
        LogRecord2 entity = new LogRecord2( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getBlob(offset + 1), // logContent
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // firstFailTimestamp
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // failedCount
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LogRecord2 entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.logContent = cursor.getBlob(offset + 1);
        entity.firstFailTimestamp = cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
        entity.failedCount = cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3);
    }

    @Override
    public Long updateKeyAfterInsert(LogRecord2 entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so an inserted record can be found or
        // updated by id afterwards.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(LogRecord2 entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LogRecord2 entity) {
        // Unlike getKey, this does not accept a null entity.
        return entity.id != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}

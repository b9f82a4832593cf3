/*
 * greenDAO mapping between LogRecord and the LOG_RECORD table. createTable, Properties and the
 * bind and read methods must all agree on column order: bindValues binds by one-based index
 * (ordinal + 1), and readEntity reads at cursor offset plus ordinal. An insert leaves id unbound
 * when it is null, so SQLite assigns it, and updateKeyAfterInsert then writes the row id back into
 * the entity.
 */
package com.kwai.kanas.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps LogRecord to LOG_RECORD; a Property's ordinal is its column position.
 */
public class LogRecordDao extends AbstractDao<LogRecord, Long> {

    /** greenDAO reads the table name from this field. */
    public static final String TABLENAME = "LOG_RECORD";

    public static class Properties {
        /**
         * The true flag marks ordinal 0 as the primary key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Content = new Property(1, byte[].class, "content", false, "CONTENT");
        public final static Property FailedTime = new Property(2, Long.class, "failedTime", false, "FAILED_TIME");
        public final static Property RetryCount = new Property(3, Integer.class, "retryCount", false, "RETRY_COUNT");
        public final static Property UploadStat = new Property(4, Integer.class, "uploadStat", false, "UPLOAD_STAT");
    }

    public LogRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * UPLOAD_STAT defaults to 0, so a row inserted with a null uploadStat reads back as 0, the
     * pending state.
     */
    public static void createTable(Database db) {
        db.execSQL("CREATE TABLE \"LOG_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTENT\" BLOB NOT NULL ," + // 1: content
                "\"FAILED_TIME\" INTEGER," + // 2: failedTime
                "\"RETRY_COUNT\" INTEGER," + // 3: retryCount
                "\"UPLOAD_STAT\" INTEGER DEFAULT 0);"); // 4: uploadStat
    }

    /**
     * IF EXISTS lets this run on a database that never had the table.
     */
    public static void dropTable(Database db) {
        db.execSQL("DROP TABLE IF EXISTS \"LOG_RECORD\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, LogRecord entity) {
        // The statement is reused, and null fields are skipped below; clearing first leaves them
        // NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        if (entity.id != null) {
            // Parameter 1 is _id; left unbound it is NULL, and SQLite then picks the next row id.
            stmt.bindLong(1, entity.id);
        }
        // content has no null check: callers must set it, as the column is NOT NULL.
        stmt.bindBlob(2, entity.content);
        if (entity.failedTime != null) {
            stmt.bindLong(3, entity.failedTime);
        }
        if (entity.retryCount != null) {
            stmt.bindLong(4, entity.retryCount);
        }
        if (entity.uploadStat != null) {
            stmt.bindLong(5, entity.uploadStat);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LogRecord entity) {
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        stmt.bindBlob(2, entity.content);
        if (entity.failedTime != null) {
            stmt.bindLong(3, entity.failedTime);
        }
        if (entity.retryCount != null) {
            stmt.bindLong(4, entity.retryCount);
        }
        if (entity.uploadStat != null) {
            stmt.bindLong(5, entity.uploadStat);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and the key is the first of
        // them.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public LogRecord readEntity(Cursor cursor, int offset) {
        // Offsets follow the Properties ordinals: +0 id, +1 content, +2 failedTime, +3 retryCount,
        // +4 uploadStat; content skips the isNull check because the column is NOT NULL.
        return new LogRecord(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getBlob(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, LogRecord entity, int offset) {
        // Refreshes an existing object in place, using the same offsets as the constructor form
        // above.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.content = cursor.getBlob(offset + 1);
        entity.failedTime = cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
        entity.retryCount = cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3);
        entity.uploadStat = cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4);
    }

    @Override
    protected Long updateKeyAfterInsert(LogRecord entity, long rowId) {
        // rowId equals _id because an INTEGER PRIMARY KEY column is SQLite's row id.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(LogRecord entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean hasKey(LogRecord entity) {
        // An entity with a null id has no row yet.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO run UPDATE on loaded rows, for example to change uploadStat or retryCount.
        return true;
    }
}

/*
 * Persists TaskRecord objects in the kwai_receipt table through greenDAO. createTable builds the
 * table with an AUTOINCREMENT key and a unique index over three columns. The two bindValues
 * overloads write the record's seven fields to parameters 1 to 7, and the two readEntity methods
 * read them back from cursor offsets 0 to 6 in the same order. recordId is the row key and is set
 * from the new rowid after insert.
 */
package com.kwai.imsdk.internal.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.kwai.imsdk.internal.entity.TaskRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class KwaiReceiptDao extends AbstractDao<TaskRecord, Long> {

    public static final String TABLENAME = "kwai_receipt";

    public KwaiReceiptDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db) {
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row, so every new row gets
        // an id larger than any this table has ever used.
        db.execSQL("CREATE TABLE "
                + "\"kwai_receipt\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"target\" TEXT,"
                + "\"targetType\" INTEGER NOT NULL ,"
                + "\"seq\" INTEGER NOT NULL ,"
                + "\"readCount\" INTEGER NOT NULL ,"
                + "\"unreadCount\" INTEGER NOT NULL ,"
                + "\"serverTime\" INTEGER NOT NULL );");
        // A plain insert repeating target, targetType and seq fails on this unique index, while
        // rows whose target is NULL never collide with each other.
        db.execSQL("CREATE UNIQUE INDEX "
                + "IDX_kwai_receipt_target_targetType_seq ON \"kwai_receipt\""
                + " (\"target\" ASC,"
                + "\"targetType\" ASC,"
                + "\"seq\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db) {
        String sql = "DROP TABLE IF EXISTS \"kwai_receipt\"";
        db.execSQL(sql);
    }

    /**
     * Parameter n carries the field that readEntity reads at offset n-1: recordId, path, status,
     * startOffset, endOffset, totalBytes, downloadedBytes.
     */
    @Override
    public void bindValues(DatabaseStatement stmt, TaskRecord entity) {
        // Without this reset, a reused statement would keep a prior record's value wherever
        // recordId or path is null.
        stmt.clearBindings();

        Long recordId = entity.recordId;
        // A null recordId leaves parameter 1 NULL, so AUTOINCREMENT assigns the id on insert.
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }

        String path = entity.path;
        if (path != null) {
            stmt.bindString(2, path);
        }
        stmt.bindLong(3, entity.status);
        stmt.bindLong(4, entity.startOffset);
        stmt.bindLong(5, entity.endOffset);
        stmt.bindLong(6, entity.totalBytes);
        stmt.bindLong(7, entity.downloadedBytes);
    }

    /**
     * Must stay identical, position for position, to the DatabaseStatement overload above.
     */
    @Override
    public void bindValues(SQLiteStatement stmt, TaskRecord entity) {
        stmt.clearBindings();

        Long recordId = entity.recordId;
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }

        String path = entity.path;
        if (path != null) {
            stmt.bindString(2, path);
        }
        stmt.bindLong(3, entity.status);
        stmt.bindLong(4, entity.startOffset);
        stmt.bindLong(5, entity.endOffset);
        stmt.bindLong(6, entity.totalBytes);
        stmt.bindLong(7, entity.downloadedBytes);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TaskRecord readEntity(Cursor cursor, int offset) {
        TaskRecord entity = new TaskRecord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // recordId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // path
                cursor.getInt(offset + 2), // status
                cursor.getLong(offset + 3), // startOffset
                cursor.getLong(offset + 4), // endOffset
                cursor.getLong(offset + 5), // totalBytes
                cursor.getLong(offset + 6) // downloadedBytes
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TaskRecord entity, int offset) {
        // Every field is reassigned, so an object reused across rows carries nothing over from the
        // previous row.
        entity.recordId = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.path = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.status = cursor.getInt(offset + 2);
        entity.startOffset = cursor.getLong(offset + 3);
        entity.endOffset = cursor.getLong(offset + 4);
        entity.totalBytes = cursor.getLong(offset + 5);
        entity.downloadedBytes = cursor.getLong(offset + 6);
    }

    /** @inheritdoc */
    @Override
    public Long updateKeyAfterInsert(TaskRecord entity, long rowId) {
        // For example, an insert that produces rowId 7 leaves recordId set to 7, so later updates
        // find the row.
        entity.recordId = rowId;
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TaskRecord entity) {
        if (entity != null) {
            return entity.recordId;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TaskRecord entity) {
        // Dereferences entity, so a null argument throws, unlike getKey.
        return entity.recordId != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity TaskRecord.
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        /**
         * Each ordinal is the cursor offset of that column, and the last argument is the name used
         * in SQL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TargetId = new Property(1, String.class, "targetId", false, "target");
        public final static Property TargetType = new Property(2, int.class, "targetType", false, "targetType");
        public final static Property SeqId = new Property(3, long.class, "seqId", false, "seq");
        public final static Property ReadCount = new Property(4, long.class, "readCount", false, "readCount");
        public final static Property UnreadCount = new Property(5, long.class, "unreadCount", false, "unreadCount");
        public final static Property ServerTime = new Property(6, long.class, "serverTime", false, "serverTime");
    }
}

/*
 * Maps RealShowEvent objects to the REAL_SHOW_EVENT table for greenDAO; this table is the queue
 * the real-show reporter inserts into, reads in id order and deletes from. The binders write
 * fields as 1-based statement parameters, and the readers take them back from cursor columns
 * offset+0 to offset+3, in the order Properties fixes.
 */
package com.velbeno.gifshow.log.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velbeno.gifshow.log.realshow.RealShowEvent;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RealShowEventDao extends AbstractDao<RealShowEvent, Long> {

    /** greenDAO reads the table name from this field. */
    public static final String TABLENAME = "REAL_SHOW_EVENT";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Llsid = new Property(1, long.class, "llsid", false, "LLSID");
        public final static Property Content = new Property(2, byte[].class, "content", false, "CONTENT");
        public final static Property IsDelayLog = new Property(3, boolean.class, "isDelayLog", false, "IS_DELAY_LOG");
    }

    public RealShowEventDao(DaoConfig config, LogDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db) {
        StringBuilder constraint = new StringBuilder();
        constraint.append("");

        // Unlike LOG_RECORD, _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may hand
        // out an id again after the highest row is deleted; the other three columns are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"REAL_SHOW_EVENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LLSID\" INTEGER NOT NULL ," + // 1: llsid
                "\"CONTENT\" BLOB NOT NULL ," + // 2: content
                "\"IS_DELAY_LOG\" INTEGER NOT NULL );"); // 3: isDelayLog
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db) {
        db.execSQL("DROP TABLE IF EXISTS \"REAL_SHOW_EVENT\"");
    }

    @Override
    public void bindValues(DatabaseStatement stmt, RealShowEvent entity) {
        // With bindings cleared, a null id stays NULL and SQLite picks the row id, while a set id
        // lets insertOrReplace overwrite that row.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.llsid);
        stmt.bindBlob(3, entity.content);
        // The boolean is stored as INTEGER 1 or 0; readEntity turns any non-zero value back into
        // true.
        stmt.bindLong(4, entity.isDelayLog ? 1L : 0L);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, RealShowEvent entity) {
        // Mirror of the binder above for Android's own statement type; both must change together.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.llsid);
        stmt.bindBlob(3, entity.content);
        stmt.bindLong(4, entity.isDelayLog ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RealShowEvent readEntity(Cursor cursor, int offset) {
        // llsid and isDelayLog are primitives stored in NOT NULL columns, so they are read without
        // null tests; only id can be null.
        RealShowEvent entity = new RealShowEvent( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // llsid
                cursor.getBlob(offset + 2), // content
                cursor.getShort(offset + 3) != 0 // isDelayLog
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RealShowEvent entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.llsid = cursor.getLong(offset + 1);
        entity.content = cursor.getBlob(offset + 2);
        entity.isDelayLog = cursor.getShort(offset + 3) != 0;
    }

    @Override
    public Long updateKeyAfterInsert(RealShowEvent entity, long rowId) {
        // Writes the assigned row id back, so a later insertOrReplace of the same object replaces
        // its row rather than adding a new one.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(RealShowEvent entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RealShowEvent entity) {
        return entity.id != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}

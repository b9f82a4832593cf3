/*
 * greenDAO data-access object that maps ExtraInfo entities onto the four-column ktv_data table: a
 * rowid primary key, key and value text, and an integer type. Writes go through bindValues, which
 * fills statement parameters from the entity. Reads go through readEntity, which rebuilds an
 * entity from cursor columns starting at an offset. Column position is the contract shared by
 * Properties, createTable, the bind indexes and the cursor offsets, so all four must change
 * together.
 */
package com.kwai.imsdk.internal.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.kwai.imsdk.internal.entity.ExtraInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
* DAO for table "ktv_data".
*/
public class KeyValueDao extends AbstractDao<ExtraInfo, Long> {

    public static final String TABLENAME = "ktv_data";

    /**
     * Properties of entity ExtraInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal, which equals the cursor offset used in
         * readEntity and is one less than the bind index used in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "key");
        public final static Property Value = new Property(2, String.class, "value", false, "value");
        public final static Property Type = new Property(3, int.class, "type", false, "type");
    };


    public KeyValueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db) {
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases SQLite's rowid and is
        // assigned automatically when left unbound.
        db.execSQL("CREATE TABLE " + "\"ktv_data\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"key\" TEXT," + // 1: key
                "\"value\" TEXT," + // 2: value
                "\"type\" INTEGER NOT NULL );"); // 3: type
        // At most one row may hold a given key and type pair; rows with a NULL key are not
        // constrained against each other, since SQLite treats NULLs as distinct in unique indexes.
        db.execSQL("CREATE UNIQUE INDEX " + "IDX_ktv_data_key_DESC_type_DESC" + //
                " ON \"ktv_data\"" + //
                " (\"key\" DESC,\"type\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db) {
        String sql = "DROP TABLE IF EXISTS \"ktv_data\"";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(DatabaseStatement stmt, ExtraInfo entity) {
        // Clearing first makes every parameter skipped below for a null field bind as NULL,
        // instead of keeping a value left over from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.sessionId;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.name;
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String value = entity.value;
        if (value != null) {
            stmt.bindString(3, value);
        }
        // count is a primitive int, so it is always bound, which satisfies the NOT NULL type
        // column.
        stmt.bindLong(4, entity.count);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, ExtraInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.sessionId;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.name;
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String value = entity.value;
        if (value != null) {
            stmt.bindString(3, value);
        }
        stmt.bindLong(4, entity.count);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ExtraInfo readEntity(Cursor cursor, int offset) {
        ExtraInfo entity = new ExtraInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // value
            cursor.getInt(offset + 3) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ExtraInfo entity, int offset) {
        // Overwrites all four fields of an existing instance in place; type is NOT NULL, so it is
        // read without a null check.
        entity.sessionId = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.value = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.count = cursor.getInt(offset + 3);
     }
    
    /** @inheritdoc */
    @Override
    public Long updateKeyAfterInsert(ExtraInfo entity, long rowId) {
        // Writes the rowid that SQLite assigned back into sessionId, so hasKey turns true after an
        // insert that left the id unbound.
        entity.sessionId = rowId;
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ExtraInfo entity) {
        if(entity != null) {
            return entity.sessionId;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ExtraInfo entity) {
        return entity.sessionId != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}

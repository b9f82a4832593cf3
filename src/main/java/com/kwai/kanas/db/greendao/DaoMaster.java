/*
 * Entry point to the greenDAO database that holds only the LOG_RECORD table. The constructor
 * registers LogRecordDao, which puts its config into daoConfigMap, and each newSession hands that
 * map to a DaoSession that builds the DAO from it. OpenHelper opens the file at SCHEMA_VERSION and
 * builds every table when the file is first created.
 */
package com.kwai.kanas.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Kanas log database. Schema 2 added UPLOAD_STAT; LogDatabaseHelper migrates version 1.
 */
public final class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to AbstractDaoMaster and to OpenHelper, so an existing file at a lower version
     * goes through the helper's upgrade path instead of onCreate.
     */
    public static final int SCHEMA_VERSION = 2;

    /**
     * LOG_RECORD is the only table, so creating all tables means creating that one.
     */
    public static void createAllTables(Database db) {
        LogRecordDao.createTable(db);
    }

    public static void dropAllTables(Database db) {
        LogRecordDao.dropTable(db);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Must run before newSession, because DaoSession clones the config registered here.
        registerDaoClass(LogRecordDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by key for the life of this one session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db);
        }
    }
}

/*
 * Builds and owns the log database schema through greenDAO. Static helpers create or drop both
 * tables, and the open helpers run them when the SQLite file is created or upgraded. The master
 * registers both DAO classes so that the sessions it hands out share their configurations. Callers
 * open a database through DevOpenHelper, wrap it in a master, and then create a session to reach
 * the DAOs.
 */
package com.velbeno.gifshow.log.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public final class LogDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; raising it sends an existing file through
     * DevOpenHelper.onUpgrade, which discards every stored row.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db) {
        RealShowEventDao.createTable(db);
        LogRecordDao.createTable(db);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db) {
        RealShowEventDao.dropTable(db);
        LogRecordDao.dropTable(db);
    }

    /** Drops all tables on upgrade. */
    public static final class DevOpenHelper extends LogOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public final void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping must come before onCreate because createTable issues a plain CREATE TABLE
            // without IF NOT EXISTS, so creating over existing tables would fail.
            dropAllTables(db);
            onCreate(db);
        }
    }

    public static abstract class LogOpenHelper extends DatabaseOpenHelper {
        public LogOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db);
        }
    }

    public LogDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    private LogDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap; the session constructor looks up
        // and clones both, so leaving one unregistered would make session creation throw.
        registerDaoClass(RealShowEventDao.class);
        registerDaoClass(LogRecordDao.class);
    }

    @Override
    public final AbstractDaoSession newSession() {
        return createSession();
    }

    public final LogDaoSession createSession() {
        return new LogDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public final AbstractDaoSession newSession(IdentityScopeType type) {
        return new LogDaoSession(db, type, daoConfigMap);
    }

}

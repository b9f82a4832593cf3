/*
 * Sets up a greenDAO schema at version 6 that holds the single NET_COST_INFO table. It registers
 * NetCostInfoDao, hands out NetCostInfoDaoSession objects built from the registered config map,
 * and supplies open helpers that create the table on first open and drop and recreate it on
 * upgrade.
 */
package com.kwai.android.quality.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public final class NetCostInfoDaoMaster extends AbstractDaoMaster {

    public static void createAllTables(Database db) {
        NetCostInfoDao.createTable(db);
    }

    public static void dropAllTables(Database db) {
        NetCostInfoDao.dropTable(db);
    }

    private NetCostInfoDaoMaster(Database db) {
        // 6 is the schema version, and it must match the version in SchemaOpenHelper, because that
        // value decides when onUpgrade runs.
        super(db, 6);
        registerDaoClass(NetCostInfoDao.class);
    }

    public NetCostInfoDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    @Override
    public final AbstractDaoSession newSession() {
        return createSession();
    }

    /**
     * Sessions made here use Session identity scope, so each session keeps its own cache of loaded
     * entities.
     */
    public final NetCostInfoDaoSession createSession() {
        return new NetCostInfoDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public final AbstractDaoSession newSession(IdentityScopeType type) {
        return new NetCostInfoDaoSession(db, type, daoConfigMap);
    }

    /**
     * Drops all tables on upgrade.
     */
    public static final class UpgradeOpenHelper extends SchemaOpenHelper {
        public UpgradeOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public final void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every stored NET_COST_INFO row is lost on upgrade, because the table is dropped and
            // then rebuilt empty by onCreate.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db);
            onCreate(db);
        }
    }

    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        public SchemaOpenHelper(Context context, String name) {
            super(context, name, 6);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 6");
            createAllTables(db);
        }
    }

}

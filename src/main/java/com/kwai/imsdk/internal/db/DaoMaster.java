/*
 * Defines the greenDAO schema for the six IM tables at version 13 and is the entry point to it.
 * The constructor registers each DAO class, which fills the inherited daoConfigMap. newSession
 * then hands that map to a DaoSession, which clones the configs into live DAOs. The static
 * createAllTables and dropAllTables run each DAO's table DDL and are reused by the open helpers
 * here and by MigrationOpenHelper. SchemaOpenHelper creates every table on a fresh database, and
 * DropAllOpenHelper rebuilds them on upgrade, discarding stored rows. The same six DAO classes are
 * listed in each of these methods and in DaoSession, so adding a table means touching all of them.
 */
package com.kwai.imsdk.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public final class DaoMaster extends AbstractDaoMaster {
  /**
   * Raising this number makes the open helper call onUpgrade when it opens a database created with
   * an older version.
   */
  public static final int SCHEMA_VERSION = 13;

  /** Creates underlying database table using DAOs. */
  public static void createAllTables(Database db) {
    KwaiConversationDao.createTable(db);
    KwaiMsgDao.createTable(db);
    KwaiReceiptDao.createTable(db);
    KwaiGroupInfoDao.createTable(db);
    KeyValueDao.createTable(db);
    KwaiGroupMemberDao.createTable(db);
  }

  /** Drops underlying database table using DAOs. */
  public static void dropAllTables(Database db) {
    KwaiConversationDao.dropTable(db);
    KwaiMsgDao.dropTable(db);
    KwaiReceiptDao.dropTable(db);
    KwaiGroupInfoDao.dropTable(db);
    KeyValueDao.dropTable(db);
    KwaiGroupMemberDao.dropTable(db);
  }

  public DaoMaster(SQLiteDatabase db) {
    this(new StandardDatabase(db));
  }

  private DaoMaster(Database db) {
    super(db, SCHEMA_VERSION);
    registerDaoClass(KwaiConversationDao.class);
    registerDaoClass(KwaiMsgDao.class);
    registerDaoClass(KwaiReceiptDao.class);
    registerDaoClass(KwaiGroupInfoDao.class);
    registerDaoClass(KeyValueDao.class);
    registerDaoClass(KwaiGroupMemberDao.class);
  }

  @Override
  public DaoSession newSession() {
    // Session scope caches loaded entities by key, so repeated loads of the same key in one
    // session return the same object.
    return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }

  @Override
  public DaoSession newSession(IdentityScopeType type) {
    return new DaoSession(db, type, daoConfigMap);
  }

  /**
   * Calls {@link #createAllTables(Database)} in {@link #onCreate(Database)}.
   */
  public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
    public SchemaOpenHelper(Context context, String name) {
      super(context, name, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(Database db) {
      Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
      createAllTables(db);
    }
  }

  /** Drops all tables on upgrade and creates them again. */
  public static class DropAllOpenHelper extends SchemaOpenHelper {
    public DropAllOpenHelper(Context context, String name) {
      super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
      Log.i("greenDAO",
          "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
      DaoMaster.dropAllTables(db);
      onCreate(db);
    }
  }

}

/*
 * Open helper whose upgrade path, unlike the parent's drop-and-recreate, hands all six DAO classes
 * to MigrationHelper.migrate. It also passes a listener through which that helper drops and
 * recreates every table using DaoMaster's static methods. A downgrade drops all tables and creates
 * them again, so stored rows are lost.
 */
package com.kwai.imsdk.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.github.yuweiguocn.library.greendao.MigrationHelper;

import org.greenrobot.greendao.database.Database;

public final class MigrationOpenHelper extends DaoMaster.DropAllOpenHelper {
  public MigrationOpenHelper(Context context, String name) {
    super(context, name);
  }

  /**
   * db版本升级时调用，通过迁移工具对所有表进行迁移
   *
   * @param db         sqlite数据库
   * @param oldVersion 升级前的版本
   * @param newVersion 升级后的新库版本
   */
  @Override
  public void onUpgrade(Database db, int oldVersion, int newVersion) {
    Log.i("greenDAO",
        "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");

    // The ifNotExists and ifExists flags that the helper passes in are not forwarded to the
    // DaoMaster methods.
    MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
      @Override
      public void onCreateAllTables(Database db, boolean ifNotExists) {
        //创建所有表
        DaoMaster.createAllTables(db);
      }

      @Override
      public void onDropAllTables(Database db, boolean ifExists) {
        //删除所有表
        DaoMaster.dropAllTables(db);
      }
    }, KwaiConversationDao.class, KwaiMsgDao.class, KwaiReceiptDao.class, KwaiGroupInfoDao.class, KeyValueDao.class,
        KwaiGroupMemberDao.class);
  }

  /**
   * SQLiteOpenHelper's default downgrade throws, so this override is what lets a lower version
   * open. wrap adapts the raw database for dropAllTables, and onCreate(SQLiteDatabase) leads to
   * SchemaOpenHelper.onCreate, which rebuilds the tables.
   */
  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i("greenDAO",
        "onDowngrade schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");

    DaoMaster.dropAllTables(wrap(db));
    onCreate(db);
  }
}

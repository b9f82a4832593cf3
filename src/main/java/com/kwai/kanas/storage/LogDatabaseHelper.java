/*
 * Opens the greenDAO log database and adapts its schema when the stored version differs.
 */
package com.kwai.kanas.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.kwai.kanas.db.greendao.DaoMaster;
import com.kwai.kanas.db.greendao.LogRecordDao;

import org.greenrobot.greendao.database.Database;

public final class LogDatabaseHelper extends DaoMaster.OpenHelper {
  public LogDatabaseHelper(Context context, String name) {
    super(context, name);
  }

  @Override
  public void onUpgrade(Database db, int oldVersion, int newVersion) {
    // Databases older than version 2 gain the upload status column, and existing rows default to
    // 0.
    if (oldVersion < 2){
      db.execSQL("ALTER TABLE LOG_RECORD ADD COLUMN " + LogRecordDao.Properties.UploadStat.columnName + " INTEGER DEFAULT 0");
    }
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // On downgrade every table is dropped and recreated empty, so stored logs are discarded.
    DaoMaster.dropAllTables(wrap(db));
    onCreate(db);
  }
}

/*
 * Implements the push database on Room. createOpenHelper supplies the schema, the creation SQL,
 * the open hooks and a post-migration check for the single push_message table. The other methods
 * clear that table, track it for change notifications and lazily build the DAO. The onOpen step
 * must run before the database is used, because it stores the live handle in mDatabase and starts
 * the invalidation tracker.
 */
package com.android.kwai.foundation.push.model.dao;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class PushDatabase_Impl extends PushDatabase {
  private volatile PushMessageDao _pushMessageDao;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The first hash passed after the delegate must equal the one inserted into
    // room_master_table at creation, because Room compares them on open to detect a schema that
    // differs from this code.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public final void createAllTables(SupportSQLiteDatabase _db) {
        // Only id is NOT NULL and forms the primary key; every other column accepts null, which
        // validateMigration mirrors below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `push_message` (`id` TEXT NOT NULL, `title` TEXT, `body` TEXT, `uri` TEXT, `offline_expire_millis` INTEGER, `create_time` INTEGER, `image` TEXT, `style` INTEGER, `server_key` TEXT, `small_picture` TEXT, `badge` INTEGER, `heads_up` INTEGER, `priority` INTEGER, `skip_frequency_control` INTEGER, `message_type` INTEGER, `channel` TEXT, `has_shown` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at id 42 even if creation runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"304b39ba177b59163e9d2050b0b10688\")");
      }

      @Override
      public final void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `push_message`");
      }

      @Override
      public final void onCreate(SupportSQLiteDatabase _db) {
        // Registered RoomDatabase callbacks run in list order after the tables exist; a null list
        // simply skips them.
        if (PushDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PushDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            RoomDatabase.Callback _item = PushDatabase_Impl.this.mCallbacks.get(_i);
            _item.onCreate(_db);
          }
        }
      }

      @Override
      public final void onOpen(SupportSQLiteDatabase _db) {
        // The handle and invalidation tracker are set before user callbacks run, so a callback
        // that queries or observes the database finds it ready.
        PushDatabase_Impl.this.mDatabase = _db;
        PushDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (PushDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PushDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            RoomDatabase.Callback _item = PushDatabase_Impl.this.mCallbacks.get(_i);
            _item.onOpen(_db);
          }
        }
      }

      @Override
      public final void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives the name, SQL type, NOT NULL flag and primary-key position; id is
        // position 1 and all others are 0, matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsPushMessage = new HashMap<String, TableInfo.Column>(17);
        _columnsPushMessage.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsPushMessage.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsPushMessage.put("body", new TableInfo.Column("body", "TEXT", false, 0));
        _columnsPushMessage.put("uri", new TableInfo.Column("uri", "TEXT", false, 0));
        _columnsPushMessage.put("offline_expire_millis", new TableInfo.Column("offline_expire_millis", "INTEGER", false, 0));
        _columnsPushMessage.put("create_time", new TableInfo.Column("create_time", "INTEGER", false, 0));
        _columnsPushMessage.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsPushMessage.put("style", new TableInfo.Column("style", "INTEGER", false, 0));
        _columnsPushMessage.put("server_key", new TableInfo.Column("server_key", "TEXT", false, 0));
        _columnsPushMessage.put("small_picture", new TableInfo.Column("small_picture", "TEXT", false, 0));
        _columnsPushMessage.put("badge", new TableInfo.Column("badge", "INTEGER", false, 0));
        _columnsPushMessage.put("heads_up", new TableInfo.Column("heads_up", "INTEGER", false, 0));
        _columnsPushMessage.put("priority", new TableInfo.Column("priority", "INTEGER", false, 0));
        _columnsPushMessage.put("skip_frequency_control", new TableInfo.Column("skip_frequency_control", "INTEGER", false, 0));
        _columnsPushMessage.put("message_type", new TableInfo.Column("message_type", "INTEGER", false, 0));
        _columnsPushMessage.put("channel", new TableInfo.Column("channel", "TEXT", false, 0));
        _columnsPushMessage.put("has_shown", new TableInfo.Column("has_shown", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPushMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPushMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPushMessage = new TableInfo("push_message", _columnsPushMessage, _foreignKeysPushMessage, _indicesPushMessage);
        // Reads the table's real shape from the database; any difference in columns, types,
        // nullability, keys or indices makes equals fail.
        final TableInfo _existingPushMessage = TableInfo.read(_db, "push_message");
        if (! _infoPushMessage.equals(_existingPushMessage)) {
          // Throwing here stops the open with both the expected and the found layouts in the
          // message, rather than running on a table the DAO does not match.
          throw new IllegalStateException("Migration didn't properly handle push_message(com.android.kwai.foundation.push.model.bean.PushMessage).\n"
                  + " Expected:\n" + _infoPushMessage + "\n"
                  + " Found:\n" + _existingPushMessage);
        }
      }
    }, "304b39ba177b59163e9d2050b0b10688", "dc9339e12b46478677b50e54f74d39c8");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfig.name(configuration.name);
    _sqliteConfig.callback(_openCallback);
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig.build());
  }

  @Override
  public void clearAllTables() {
    // Deleting rows blocks, so calling this on the main thread fails at this check.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction; if execSQL throws, setTransactionSuccessful is skipped
      // and endTransaction in finally rolls it back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `push_message`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // Observers are notified of changes only for push_message, the sole table listed here.
    return new InvalidationTracker(this, "push_message");
  }

  @Override
  public final PushMessageDao getPushMessageDao() {
    // Fast path without locking; the volatile field makes a DAO built by another thread visible
    // here.
    if (_pushMessageDao != null) {
      return _pushMessageDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads racing past the first check still create
        // only one PushMessageDaoImpl.
        if(_pushMessageDao == null) {
          _pushMessageDao = new PushMessageDaoImpl(this);
        }
        return _pushMessageDao;
      }
    }
  }
}

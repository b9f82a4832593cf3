/*
 * Stores push messages in the SQLite table push_message through Room and reads them back as
 * PushMessage objects. The constructor builds four reusable statement holders over one
 * RoomDatabase: an insert adapter, an update adapter and two DELETE statements, and each write
 * method runs one of them inside its own transaction. Each read method binds the caller's current
 * time into a pooled query, walks the cursor, maps the 17 columns onto PushMessage setters by
 * column name, and closes the cursor and releases the query in a finally block. A row counts as
 * expired when offline_expire_millis <= now - create_time, and the pending queries use the strict
 * opposite of that test, so at any one time a row falls on exactly one side unless a NULL is
 * involved.
 */
package com.android.kwai.foundation.push.model.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.android.kwai.foundation.push.model.bean.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance builds its own set of statement holders, all tied to the RoomDatabase passed to
 * the constructor, and reuses them on every call.
 */
public final class PushMessageDaoImpl implements PushMessageDao {

  /**
   * Database on which every statement, transaction and query in this class runs; set once in the
   * constructor and never replaced.
   */
  private final RoomDatabase __db;
  /**
   * Writes rows with INSERT OR IGNORE; used only by insertAll.
   */
  private final EntityInsertionAdapter<PushMessage> __insertionAdapterOfPushMessage;
  /**
   * Rewrites the stored row whose id equals the message's id; used only by insert.
   */
  private final EntityDeletionOrUpdateAdapter<PushMessage> __updateAdapterOfPushMessage;
  /**
   * Reusable DELETE for rows whose lifetime has run out; used by deleteExpired.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteExpired;
  /**
   * Reusable DELETE for has_shown = 0 rows outside the newest ones; used by trimShownMessages,
   * which binds the limit.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteExtraShown;

  public PushMessageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The column list in the query and the bind calls must stay in the same order: placeholder n
    // is filled by the bind call with index n, counting from 1.
    this.__insertionAdapterOfPushMessage = new EntityInsertionAdapter<PushMessage>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip a row that would break a table constraint instead of raising
        // an error, so one such row does not abort the rest of a batch.
        return "INSERT OR IGNORE INTO `push_message`(`id`,`title`,`body`,`uri`,`offline_expire_millis`,`create_time`,`image`,`style`,`server_key`,`small_picture`,`badge`,`heads_up`,`priority`,`skip_frequency_control`,`message_type`,`channel`,`has_shown`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushMessage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBody());
        }
        if (value.getUri() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUri());
        }
        // Long and Integer getters are auto-unboxed when passed to bindLong, so without the null
        // check a null field would throw a NullPointerException instead of binding NULL.
        if (value.getOfflineExpireMillis() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getOfflineExpireMillis());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getCreateTime());
        }
        if (value.getImage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImage());
        }
        if (value.getStyle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getStyle());
        }
        if (value.getServerKey() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getServerKey());
        }
        if (value.getSmallPicture() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSmallPicture());
        }
        if (value.getBadge() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getBadge());
        }
        if (value.getHeadsUp() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getHeadsUp());
        }
        if (value.getPriority() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getPriority());
        }
        // Booleans are stored as integers: true becomes 1, false becomes 0 and null stays NULL,
        // which the read methods turn back with a nonzero test.
        final Integer _tmp;
        if (value.getSkipFrequencyControl() == null) {
          _tmp = null;
        } else {
          _tmp = value.getSkipFrequencyControl() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp);
        }
        if (value.getMessageType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getMessageType());
        }
        if (value.getChannel() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getChannel());
        }
        // has_shown uses the same 1/0/NULL encoding; the queries filter on has_shown = 0, so a
        // message saved with false counts as unshown, while one saved with null never matches
        // has_shown = 0 and is never picked as pending or trimmed.
        final Integer _tmp_1;
        if (value.getHasShown() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getHasShown() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_1);
        }
      }
    };
    // Binds the same 17 columns as the insert adapter, in the same order, plus an 18th placeholder
    // for the WHERE clause.
    this.__updateAdapterOfPushMessage = new EntityDeletionOrUpdateAdapter<PushMessage>(__db) {
      @Override
      public String createQuery() {
        // Every column is overwritten, including those the PushMessage leaves null, so a partly
        // filled object clears the stored values it lacks rather than keeping them.
        return "UPDATE OR REPLACE `push_message` SET `id` = ?,`title` = ?,`body` = ?,`uri` = ?,`offline_expire_millis` = ?,`create_time` = ?,`image` = ?,`style` = ?,`server_key` = ?,`small_picture` = ?,`badge` = ?,`heads_up` = ?,`priority` = ?,`skip_frequency_control` = ?,`message_type` = ?,`channel` = ?,`has_shown` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushMessage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBody());
        }
        if (value.getUri() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUri());
        }
        if (value.getOfflineExpireMillis() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getOfflineExpireMillis());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getCreateTime());
        }
        if (value.getImage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImage());
        }
        if (value.getStyle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getStyle());
        }
        if (value.getServerKey() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getServerKey());
        }
        if (value.getSmallPicture() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSmallPicture());
        }
        if (value.getBadge() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getBadge());
        }
        if (value.getHeadsUp() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getHeadsUp());
        }
        if (value.getPriority() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getPriority());
        }
        final Integer _tmp;
        if (value.getSkipFrequencyControl() == null) {
          _tmp = null;
        } else {
          _tmp = value.getSkipFrequencyControl() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp);
        }
        if (value.getMessageType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getMessageType());
        }
        if (value.getChannel() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getChannel());
        }
        final Integer _tmp_1;
        if (value.getHasShown() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getHasShown() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_1);
        }
        // Placeholder 18 feeds WHERE `id` = ?; a null id binds NULL, and id = NULL is never true
        // in SQL, so such a message updates no row.
        if (value.getId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes a row once its age, now minus create_time, has reached offline_expire_millis.
        // Example: create_time 1000 and offline_expire_millis 500 at now 1600 give 1600 - 1000 =
        // 600, and 500 <= 600, so the row goes; at now 1400 the age is 400 and the row stays. A
        // NULL in either column makes the comparison NULL, so such a row is never deleted here.
        final String _query = "DELETE FROM push_message WHERE offline_expire_millis <= ? - create_time";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteExtraShown = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps the newest has_shown = 0 rows up to the bound limit, ordered by create_time
        // descending, and deletes every other has_shown = 0 row; shown rows and rows with NULL
        // has_shown are never touched. SQLite sorts NULL below every number, so unshown rows with
        // NULL create_time land at the end of the DESC order and are the first to be deleted, and
        // rows that tie on create_time at the cut-off are split in an order SQLite does not
        // define.
        final String _query = "DELETE FROM push_message WHERE has_shown = 0 AND id NOT IN ( SELECT id FROM push_message WHERE has_shown = 0 ORDER BY create_time DESC LIMIT ? )";
        return _query;
      }
    };
  }

  /**
   * Writes the whole list inside one transaction, so if an exception escapes partway, none of the
   * rows from this call are kept.
   */
  @Override
  public void insertAll(List<PushMessage> messages) {
    __db.beginTransaction();
    try {
      // Binds and runs the shared INSERT once per element; an empty list runs no statement and
      // commits an empty transaction.
      __insertionAdapterOfPushMessage.insert(messages);
      // Reached only when every insert returned normally; endTransaction in the finally commits if
      // this was called and rolls back otherwise.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the UPDATE OR REPLACE adapter, not the INSERT one, so it rewrites the stored row with
   * this message's id; when no row has that id the statement matches nothing and the table is
   * unchanged. The row count returned by handle is discarded, so the caller cannot tell which case
   * happened.
   */
  @Override
  public void insert(PushMessage message) {
    __db.beginTransaction();
    try {
      __updateAdapterOfPushMessage.handle(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed, as reported by executeUpdateDelete, using the expiry rule
   * built into the shared statement.
   */
  @Override
  public int deleteExpired(long nowMillis) {
    // acquire borrows the compiled statement held by the SharedSQLiteStatement and release in the
    // finally gives it back; the two must stay paired on every path, including when the delete
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Binding is 1-based and this is the only placeholder, the ? in "? - create_time", so
      // nowMillis must use the same clock and unit as the stored create_time for the age
      // comparison to mean anything.
      _stmt.bindLong(_argIndex, nowMillis);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExpired.release(_stmt);
    }
  }

  /**
   * Deletes the has_shown = 0 rows beyond the ten newest and returns how many went. Example: with
   * 13 such rows and distinct create_time values, the 3 oldest are removed and 3 is returned; with
   * 10 or fewer, nothing is removed and 0 is returned.
   */
  @Override
  public int trimShownMessages() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExtraShown.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final long _tmp;
      // The limit is fixed at 10 here, not taken from the caller; getUnshownMessagesBeyondLimit
      // binds the same value, and the two must change together for that method to list exactly the
      // rows this one deletes.
      _tmp = (long) (10);
      _stmt.bindLong(_argIndex, _tmp);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExtraShown.release(_stmt);
    }
  }

  /**
   * Returns the id of every row in no defined order, since the query has no ORDER BY; an empty
   * table yields an empty list, never null.
   */
  @Override
  public List<String> getAllIds() {
    final String _sql = "SELECT id FROM push_message";
    // acquire(sql, 0) takes a pooled query object sized for no arguments; release in the finally
    // returns it to the pool, so neither it nor the cursor may be used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Presizing with the cursor's row count means the list never needs to grow while it is
      // filled.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the only selected column; a NULL id is added to the list as null.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one unshown, unexpired message: the one with the highest priority, and among equal
   * priorities the one with the oldest create_time; returns null when no row qualifies.
   */
  @Override
  public PushMessage getNextPendingMessage(long nowMillis) {
    // Pending means now - create_time < offline_expire_millis: with create_time 1000 and
    // offline_expire_millis 500, a row is pending at now 1499 and not at 1500, the same instant
    // deleteExpired starts removing it. NULL priority sorts below every number, so such rows come
    // after all prioritized ones in the DESC order, and rows with NULL expiry or create_time never
    // qualify.
    final String _sql = "SELECT * FROM push_message WHERE has_shown = 0 AND offline_expire_millis > ? - create_time ORDER BY priority DESC, create_time ASC LIMIT 1";
    // One argument slot is reserved for the single ? bound just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nowMillis);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are located by name because SELECT * returns them in table order, which this class
      // does not fix; getColumnIndexOrThrow throws IllegalArgumentException for a missing column
      // before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfOfflineExpireMillis = _cursor.getColumnIndexOrThrow("offline_expire_millis");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfStyle = _cursor.getColumnIndexOrThrow("style");
      final int _cursorIndexOfServerKey = _cursor.getColumnIndexOrThrow("server_key");
      final int _cursorIndexOfSmallPicture = _cursor.getColumnIndexOrThrow("small_picture");
      final int _cursorIndexOfBadge = _cursor.getColumnIndexOrThrow("badge");
      final int _cursorIndexOfHeadsUp = _cursor.getColumnIndexOrThrow("heads_up");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfSkipFrequencyControl = _cursor.getColumnIndexOrThrow("skip_frequency_control");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfChannel = _cursor.getColumnIndexOrThrow("channel");
      final int _cursorIndexOfHasShown = _cursor.getColumnIndexOrThrow("has_shown");
      final PushMessage _result;
      // moveToFirst is false on an empty result; because of LIMIT 1, at most one row is ever
      // mapped.
      if(_cursor.moveToFirst()) {
        _result = new PushMessage();
        final String _tmpId;
        // Text columns go straight through getString, which gives null for NULL, so they need no
        // isNull check.
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpBody;
        _tmpBody = _cursor.getString(_cursorIndexOfBody);
        _result.setBody(_tmpBody);
        final String _tmpUri;
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        _result.setUri(_tmpUri);
        final Long _tmpOfflineExpireMillis;
        // Numeric columns are tested with isNull first, because getLong and getInt return
        // primitives and could not report a NULL; the entity keeps null apart from 0.
        if (_cursor.isNull(_cursorIndexOfOfflineExpireMillis)) {
          _tmpOfflineExpireMillis = null;
        } else {
          _tmpOfflineExpireMillis = _cursor.getLong(_cursorIndexOfOfflineExpireMillis);
        }
        _result.setOfflineExpireMillis(_tmpOfflineExpireMillis);
        final Long _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _result.setCreateTime(_tmpCreateTime);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _result.setImage(_tmpImage);
        final Integer _tmpStyle;
        if (_cursor.isNull(_cursorIndexOfStyle)) {
          _tmpStyle = null;
        } else {
          _tmpStyle = _cursor.getInt(_cursorIndexOfStyle);
        }
        _result.setStyle(_tmpStyle);
        final String _tmpServerKey;
        _tmpServerKey = _cursor.getString(_cursorIndexOfServerKey);
        _result.setServerKey(_tmpServerKey);
        final String _tmpSmallPicture;
        _tmpSmallPicture = _cursor.getString(_cursorIndexOfSmallPicture);
        _result.setSmallPicture(_tmpSmallPicture);
        final Integer _tmpBadge;
        if (_cursor.isNull(_cursorIndexOfBadge)) {
          _tmpBadge = null;
        } else {
          _tmpBadge = _cursor.getInt(_cursorIndexOfBadge);
        }
        _result.setBadge(_tmpBadge);
        final Integer _tmpHeadsUp;
        if (_cursor.isNull(_cursorIndexOfHeadsUp)) {
          _tmpHeadsUp = null;
        } else {
          _tmpHeadsUp = _cursor.getInt(_cursorIndexOfHeadsUp);
        }
        _result.setHeadsUp(_tmpHeadsUp);
        final Integer _tmpPriority;
        if (_cursor.isNull(_cursorIndexOfPriority)) {
          _tmpPriority = null;
        } else {
          _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        }
        _result.setPriority(_tmpPriority);
        // Stored integers map back to Boolean by != 0: 1 or any other nonzero value reads as true,
        // 0 as false, and NULL as null.
        final Boolean _tmpSkipFrequencyControl;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfSkipFrequencyControl)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfSkipFrequencyControl);
        }
        if (_tmp == null) {
          _tmpSkipFrequencyControl = null;
        } else {
          _tmpSkipFrequencyControl = _tmp != 0;
        }
        _result.setSkipFrequencyControl(_tmpSkipFrequencyControl);
        final Integer _tmpMessageType;
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _tmpMessageType = null;
        } else {
          _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        }
        _result.setMessageType(_tmpMessageType);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        _result.setChannel(_tmpChannel);
        final Boolean _tmpHasShown;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfHasShown)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfHasShown);
        }
        if (_tmp_1 == null) {
          _tmpHasShown = null;
        } else {
          _tmpHasShown = _tmp_1 != 0;
        }
        _result.setHasShown(_tmpHasShown);
      } else {
        // No qualifying row at nowMillis, so the caller receives null and must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when column lookup or mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same selection and ordering as getNextPendingMessage, restricted to rows whose message_type is
   * 2.
   */
  @Override
  public PushMessage getNextPendingSpecialMessage(long nowMillis) {
    // A row whose message_type is NULL or outside 0, 1 and 2 never matches here or in
    // getNextPendingNormalMessage, yet getNextPendingMessage can still return it, because that
    // query has no type filter.
    final String _sql = "SELECT * FROM push_message WHERE has_shown = 0 AND message_type == 2 AND offline_expire_millis > ? - create_time ORDER BY priority DESC, create_time ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nowMillis);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfOfflineExpireMillis = _cursor.getColumnIndexOrThrow("offline_expire_millis");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfStyle = _cursor.getColumnIndexOrThrow("style");
      final int _cursorIndexOfServerKey = _cursor.getColumnIndexOrThrow("server_key");
      final int _cursorIndexOfSmallPicture = _cursor.getColumnIndexOrThrow("small_picture");
      final int _cursorIndexOfBadge = _cursor.getColumnIndexOrThrow("badge");
      final int _cursorIndexOfHeadsUp = _cursor.getColumnIndexOrThrow("heads_up");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfSkipFrequencyControl = _cursor.getColumnIndexOrThrow("skip_frequency_control");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfChannel = _cursor.getColumnIndexOrThrow("channel");
      final int _cursorIndexOfHasShown = _cursor.getColumnIndexOrThrow("has_shown");
      final PushMessage _result;
      // As in the other single-row reads, LIMIT 1 leaves at most one row to map, and an empty
      // result skips straight to the null branch.
      if(_cursor.moveToFirst()) {
        _result = new PushMessage();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpBody;
        _tmpBody = _cursor.getString(_cursorIndexOfBody);
        _result.setBody(_tmpBody);
        final String _tmpUri;
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        _result.setUri(_tmpUri);
        final Long _tmpOfflineExpireMillis;
        if (_cursor.isNull(_cursorIndexOfOfflineExpireMillis)) {
          _tmpOfflineExpireMillis = null;
        } else {
          _tmpOfflineExpireMillis = _cursor.getLong(_cursorIndexOfOfflineExpireMillis);
        }
        _result.setOfflineExpireMillis(_tmpOfflineExpireMillis);
        final Long _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _result.setCreateTime(_tmpCreateTime);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _result.setImage(_tmpImage);
        final Integer _tmpStyle;
        if (_cursor.isNull(_cursorIndexOfStyle)) {
          _tmpStyle = null;
        } else {
          _tmpStyle = _cursor.getInt(_cursorIndexOfStyle);
        }
        _result.setStyle(_tmpStyle);
        final String _tmpServerKey;
        _tmpServerKey = _cursor.getString(_cursorIndexOfServerKey);
        _result.setServerKey(_tmpServerKey);
        final String _tmpSmallPicture;
        _tmpSmallPicture = _cursor.getString(_cursorIndexOfSmallPicture);
        _result.setSmallPicture(_tmpSmallPicture);
        final Integer _tmpBadge;
        if (_cursor.isNull(_cursorIndexOfBadge)) {
          _tmpBadge = null;
        } else {
          _tmpBadge = _cursor.getInt(_cursorIndexOfBadge);
        }
        _result.setBadge(_tmpBadge);
        final Integer _tmpHeadsUp;
        if (_cursor.isNull(_cursorIndexOfHeadsUp)) {
          _tmpHeadsUp = null;
        } else {
          _tmpHeadsUp = _cursor.getInt(_cursorIndexOfHeadsUp);
        }
        _result.setHeadsUp(_tmpHeadsUp);
        final Integer _tmpPriority;
        if (_cursor.isNull(_cursorIndexOfPriority)) {
          _tmpPriority = null;
        } else {
          _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        }
        _result.setPriority(_tmpPriority);
        final Boolean _tmpSkipFrequencyControl;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfSkipFrequencyControl)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfSkipFrequencyControl);
        }
        if (_tmp == null) {
          _tmpSkipFrequencyControl = null;
        } else {
          _tmpSkipFrequencyControl = _tmp != 0;
        }
        _result.setSkipFrequencyControl(_tmpSkipFrequencyControl);
        final Integer _tmpMessageType;
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _tmpMessageType = null;
        } else {
          _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        }
        // The WHERE clause allows only 2 here, so a returned message always carries 2 in this
        // field.
        _result.setMessageType(_tmpMessageType);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        _result.setChannel(_tmpChannel);
        final Boolean _tmpHasShown;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfHasShown)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfHasShown);
        }
        if (_tmp_1 == null) {
          _tmpHasShown = null;
        } else {
          _tmpHasShown = _tmp_1 != 0;
        }
        _result.setHasShown(_tmpHasShown);
      } else {
        // Null means no unshown, unexpired row of type 2 exists at nowMillis.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same as getNextPendingSpecialMessage but for message_type 0 or 1; the two queries together
   * cover types 0, 1 and 2 and nothing else.
   */
  @Override
  public PushMessage getNextPendingNormalMessage(long nowMillis) {
    // Example: unshown, unexpired rows A (priority 5, create_time 300), B (priority 5, create_time
    // 200) and C (priority 9, create_time 900) give C; without C, B wins over A because it is
    // older. A type 2 row is skipped here even if its priority is higher.
    final String _sql = "SELECT * FROM push_message WHERE has_shown = 0 AND (message_type == 0 OR message_type == 1) AND offline_expire_millis > ? - create_time ORDER BY priority DESC, create_time ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nowMillis);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfOfflineExpireMillis = _cursor.getColumnIndexOrThrow("offline_expire_millis");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfStyle = _cursor.getColumnIndexOrThrow("style");
      final int _cursorIndexOfServerKey = _cursor.getColumnIndexOrThrow("server_key");
      final int _cursorIndexOfSmallPicture = _cursor.getColumnIndexOrThrow("small_picture");
      final int _cursorIndexOfBadge = _cursor.getColumnIndexOrThrow("badge");
      final int _cursorIndexOfHeadsUp = _cursor.getColumnIndexOrThrow("heads_up");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfSkipFrequencyControl = _cursor.getColumnIndexOrThrow("skip_frequency_control");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfChannel = _cursor.getColumnIndexOrThrow("channel");
      final int _cursorIndexOfHasShown = _cursor.getColumnIndexOrThrow("has_shown");
      final PushMessage _result;
      // LIMIT 1 again leaves at most one row to map.
      if(_cursor.moveToFirst()) {
        _result = new PushMessage();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpBody;
        _tmpBody = _cursor.getString(_cursorIndexOfBody);
        _result.setBody(_tmpBody);
        final String _tmpUri;
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        _result.setUri(_tmpUri);
        final Long _tmpOfflineExpireMillis;
        if (_cursor.isNull(_cursorIndexOfOfflineExpireMillis)) {
          _tmpOfflineExpireMillis = null;
        } else {
          _tmpOfflineExpireMillis = _cursor.getLong(_cursorIndexOfOfflineExpireMillis);
        }
        _result.setOfflineExpireMillis(_tmpOfflineExpireMillis);
        final Long _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _result.setCreateTime(_tmpCreateTime);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _result.setImage(_tmpImage);
        final Integer _tmpStyle;
        if (_cursor.isNull(_cursorIndexOfStyle)) {
          _tmpStyle = null;
        } else {
          _tmpStyle = _cursor.getInt(_cursorIndexOfStyle);
        }
        _result.setStyle(_tmpStyle);
        final String _tmpServerKey;
        _tmpServerKey = _cursor.getString(_cursorIndexOfServerKey);
        _result.setServerKey(_tmpServerKey);
        final String _tmpSmallPicture;
        _tmpSmallPicture = _cursor.getString(_cursorIndexOfSmallPicture);
        _result.setSmallPicture(_tmpSmallPicture);
        final Integer _tmpBadge;
        if (_cursor.isNull(_cursorIndexOfBadge)) {
          _tmpBadge = null;
        } else {
          _tmpBadge = _cursor.getInt(_cursorIndexOfBadge);
        }
        _result.setBadge(_tmpBadge);
        final Integer _tmpHeadsUp;
        if (_cursor.isNull(_cursorIndexOfHeadsUp)) {
          _tmpHeadsUp = null;
        } else {
          _tmpHeadsUp = _cursor.getInt(_cursorIndexOfHeadsUp);
        }
        _result.setHeadsUp(_tmpHeadsUp);
        final Integer _tmpPriority;
        if (_cursor.isNull(_cursorIndexOfPriority)) {
          _tmpPriority = null;
        } else {
          _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        }
        _result.setPriority(_tmpPriority);
        final Boolean _tmpSkipFrequencyControl;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfSkipFrequencyControl)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfSkipFrequencyControl);
        }
        if (_tmp == null) {
          _tmpSkipFrequencyControl = null;
        } else {
          _tmpSkipFrequencyControl = _tmp != 0;
        }
        _result.setSkipFrequencyControl(_tmpSkipFrequencyControl);
        final Integer _tmpMessageType;
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _tmpMessageType = null;
        } else {
          _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        }
        // The WHERE clause allows only 0 or 1, so a returned message carries one of those two
        // values here.
        _result.setMessageType(_tmpMessageType);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        _result.setChannel(_tmpChannel);
        final Boolean _tmpHasShown;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfHasShown)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfHasShown);
        }
        if (_tmp_1 == null) {
          _tmpHasShown = null;
        } else {
          _tmpHasShown = _tmp_1 != 0;
        }
        _result.setHasShown(_tmpHasShown);
      } else {
        // Null means no unshown, unexpired row of type 0 or 1 exists at nowMillis.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row that deleteExpired would remove for the same nowMillis, in no defined order
   * and with no has_shown filter, so shown and unshown messages both appear. Read this before
   * calling deleteExpired if the removed messages are needed; the two calls share no transaction,
   * so a write in between can change the set.
   */
  @Override
  public List<PushMessage> getExpiredMessages(long nowMillis) {
    // Rows with NULL offline_expire_millis or create_time are not returned, matching
    // deleteExpired, which also keeps them.
    final String _sql = "SELECT * FROM push_message WHERE offline_expire_millis <= ? - create_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nowMillis);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfOfflineExpireMillis = _cursor.getColumnIndexOrThrow("offline_expire_millis");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfStyle = _cursor.getColumnIndexOrThrow("style");
      final int _cursorIndexOfServerKey = _cursor.getColumnIndexOrThrow("server_key");
      final int _cursorIndexOfSmallPicture = _cursor.getColumnIndexOrThrow("small_picture");
      final int _cursorIndexOfBadge = _cursor.getColumnIndexOrThrow("badge");
      final int _cursorIndexOfHeadsUp = _cursor.getColumnIndexOrThrow("heads_up");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfSkipFrequencyControl = _cursor.getColumnIndexOrThrow("skip_frequency_control");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfChannel = _cursor.getColumnIndexOrThrow("channel");
      final int _cursorIndexOfHasShown = _cursor.getColumnIndexOrThrow("has_shown");
      // Presized to the cursor's row count; an empty result gives an empty list, never null.
      final List<PushMessage> _result = new ArrayList<PushMessage>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and the loop
      // ends at once on an empty result.
      while(_cursor.moveToNext()) {
        final PushMessage _item;
        _item = new PushMessage();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpBody;
        _tmpBody = _cursor.getString(_cursorIndexOfBody);
        _item.setBody(_tmpBody);
        final String _tmpUri;
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        _item.setUri(_tmpUri);
        final Long _tmpOfflineExpireMillis;
        if (_cursor.isNull(_cursorIndexOfOfflineExpireMillis)) {
          _tmpOfflineExpireMillis = null;
        } else {
          _tmpOfflineExpireMillis = _cursor.getLong(_cursorIndexOfOfflineExpireMillis);
        }
        _item.setOfflineExpireMillis(_tmpOfflineExpireMillis);
        final Long _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item.setImage(_tmpImage);
        final Integer _tmpStyle;
        if (_cursor.isNull(_cursorIndexOfStyle)) {
          _tmpStyle = null;
        } else {
          _tmpStyle = _cursor.getInt(_cursorIndexOfStyle);
        }
        _item.setStyle(_tmpStyle);
        final String _tmpServerKey;
        _tmpServerKey = _cursor.getString(_cursorIndexOfServerKey);
        _item.setServerKey(_tmpServerKey);
        final String _tmpSmallPicture;
        _tmpSmallPicture = _cursor.getString(_cursorIndexOfSmallPicture);
        _item.setSmallPicture(_tmpSmallPicture);
        final Integer _tmpBadge;
        if (_cursor.isNull(_cursorIndexOfBadge)) {
          _tmpBadge = null;
        } else {
          _tmpBadge = _cursor.getInt(_cursorIndexOfBadge);
        }
        _item.setBadge(_tmpBadge);
        final Integer _tmpHeadsUp;
        if (_cursor.isNull(_cursorIndexOfHeadsUp)) {
          _tmpHeadsUp = null;
        } else {
          _tmpHeadsUp = _cursor.getInt(_cursorIndexOfHeadsUp);
        }
        _item.setHeadsUp(_tmpHeadsUp);
        final Integer _tmpPriority;
        if (_cursor.isNull(_cursorIndexOfPriority)) {
          _tmpPriority = null;
        } else {
          _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        }
        _item.setPriority(_tmpPriority);
        final Boolean _tmpSkipFrequencyControl;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfSkipFrequencyControl)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfSkipFrequencyControl);
        }
        if (_tmp == null) {
          _tmpSkipFrequencyControl = null;
        } else {
          _tmpSkipFrequencyControl = _tmp != 0;
        }
        _item.setSkipFrequencyControl(_tmpSkipFrequencyControl);
        final Integer _tmpMessageType;
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _tmpMessageType = null;
        } else {
          _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        }
        _item.setMessageType(_tmpMessageType);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        _item.setChannel(_tmpChannel);
        final Boolean _tmpHasShown;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfHasShown)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfHasShown);
        }
        if (_tmp_1 == null) {
          _tmpHasShown = null;
        } else {
          _tmpHasShown = _tmp_1 != 0;
        }
        _item.setHasShown(_tmpHasShown);
        // Each row gets its own PushMessage; no object is reused across iterations.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows trimShownMessages would delete at this moment: the has_shown = 0 rows outside
   * the ten newest by create_time. Example: 12 unshown rows with distinct create_time values give
   * the 2 oldest; 10 or fewer give an empty list.
   */
  @Override
  public List<PushMessage> getUnshownMessagesBeyondLimit() {
    // If any of the ten ids kept by the inner SELECT is NULL, NOT IN evaluates to NULL for every
    // row and nothing is selected; the DELETE in trimShownMessages behaves the same way, so the
    // two stay in step even then.
    final String _sql = "SELECT * FROM push_message WHERE has_shown = 0 AND id NOT IN ( SELECT id FROM push_message WHERE has_shown = 0 ORDER BY create_time DESC LIMIT ? )";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    // Must equal the 10 bound in trimShownMessages for this list to match what that method
    // deletes.
    _tmp = (long) (10);
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfOfflineExpireMillis = _cursor.getColumnIndexOrThrow("offline_expire_millis");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfStyle = _cursor.getColumnIndexOrThrow("style");
      final int _cursorIndexOfServerKey = _cursor.getColumnIndexOrThrow("server_key");
      final int _cursorIndexOfSmallPicture = _cursor.getColumnIndexOrThrow("small_picture");
      final int _cursorIndexOfBadge = _cursor.getColumnIndexOrThrow("badge");
      final int _cursorIndexOfHeadsUp = _cursor.getColumnIndexOrThrow("heads_up");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfSkipFrequencyControl = _cursor.getColumnIndexOrThrow("skip_frequency_control");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfChannel = _cursor.getColumnIndexOrThrow("channel");
      final int _cursorIndexOfHasShown = _cursor.getColumnIndexOrThrow("has_shown");
      // Presized to the row count; with 10 or fewer unshown rows the cursor is empty and the list
      // stays empty.
      final List<PushMessage> _result = new ArrayList<PushMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PushMessage _item;
        _item = new PushMessage();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpBody;
        _tmpBody = _cursor.getString(_cursorIndexOfBody);
        _item.setBody(_tmpBody);
        final String _tmpUri;
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        _item.setUri(_tmpUri);
        final Long _tmpOfflineExpireMillis;
        if (_cursor.isNull(_cursorIndexOfOfflineExpireMillis)) {
          _tmpOfflineExpireMillis = null;
        } else {
          _tmpOfflineExpireMillis = _cursor.getLong(_cursorIndexOfOfflineExpireMillis);
        }
        _item.setOfflineExpireMillis(_tmpOfflineExpireMillis);
        final Long _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item.setImage(_tmpImage);
        final Integer _tmpStyle;
        if (_cursor.isNull(_cursorIndexOfStyle)) {
          _tmpStyle = null;
        } else {
          _tmpStyle = _cursor.getInt(_cursorIndexOfStyle);
        }
        _item.setStyle(_tmpStyle);
        final String _tmpServerKey;
        _tmpServerKey = _cursor.getString(_cursorIndexOfServerKey);
        _item.setServerKey(_tmpServerKey);
        final String _tmpSmallPicture;
        _tmpSmallPicture = _cursor.getString(_cursorIndexOfSmallPicture);
        _item.setSmallPicture(_tmpSmallPicture);
        final Integer _tmpBadge;
        if (_cursor.isNull(_cursorIndexOfBadge)) {
          _tmpBadge = null;
        } else {
          _tmpBadge = _cursor.getInt(_cursorIndexOfBadge);
        }
        _item.setBadge(_tmpBadge);
        final Integer _tmpHeadsUp;
        if (_cursor.isNull(_cursorIndexOfHeadsUp)) {
          _tmpHeadsUp = null;
        } else {
          _tmpHeadsUp = _cursor.getInt(_cursorIndexOfHeadsUp);
        }
        _item.setHeadsUp(_tmpHeadsUp);
        final Integer _tmpPriority;
        if (_cursor.isNull(_cursorIndexOfPriority)) {
          _tmpPriority = null;
        } else {
          _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        }
        _item.setPriority(_tmpPriority);
        final Boolean _tmpSkipFrequencyControl;
        // These temporaries are numbered _tmp_1 and _tmp_2 because _tmp already holds the bound
        // limit; they play the same roles as _tmp and _tmp_1 in the other read methods.
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSkipFrequencyControl)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfSkipFrequencyControl);
        }
        if (_tmp_1 == null) {
          _tmpSkipFrequencyControl = null;
        } else {
          _tmpSkipFrequencyControl = _tmp_1 != 0;
        }
        _item.setSkipFrequencyControl(_tmpSkipFrequencyControl);
        final Integer _tmpMessageType;
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _tmpMessageType = null;
        } else {
          _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        }
        _item.setMessageType(_tmpMessageType);
        final String _tmpChannel;
        _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
        _item.setChannel(_tmpChannel);
        final Boolean _tmpHasShown;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfHasShown)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfHasShown);
        }
        if (_tmp_2 == null) {
          _tmpHasShown = null;
        } else {
          _tmpHasShown = _tmp_2 != 0;
        }
        _item.setHasShown(_tmpHasShown);
        // Rows are added in cursor order, which the outer SELECT leaves undefined because it has
        // no ORDER BY.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query returned on every exit, including when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}

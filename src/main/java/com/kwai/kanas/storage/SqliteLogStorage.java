/*
 * Stores report events in the LOG_RECORD table as serialized protobuf bytes and tracks each row's
 * upload state in uploadStat: 0 pending, 1 uploading, 3 waiting for retry. addEvent inserts
 * pending rows, and getPendingEvents reads up to 500 rows in state 0 or 3. markEventsUploading
 * moves those rows to 1; then deleteEvents removes them after success, or markEventRetry moves one
 * to 3. resetUploadingStatus returns rows stuck in 1 to 0. If the database cannot be opened, dao
 * stays null and every operation does nothing or returns an empty array.
 */
package com.kwai.kanas.storage;

import android.content.Context;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.protobuf.log.nano.ClientLog;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.model.ReportStats;
import com.kwai.kanas.db.greendao.DaoMaster;
import com.kwai.kanas.db.greendao.LogRecord;
import com.kwai.kanas.db.greendao.LogRecordDao;
import com.kwai.middleware.azeroth.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public final class SqliteLogStorage implements LogStorage {
  private final LogRecordDao dao;
  /**
   * Read from the Kanas singleton during construction, so its clientInfo must already be set when
   * this storage is created.
   */
  private final ReportStats logger = Kanas.Holder.INSTANCE.clientInfo.reporter();

  public SqliteLogStorage(Context context,String dbName) {
    LogDatabaseHelper helper = new LogDatabaseHelper(context,dbName);
    SQLiteDatabase database = null;
    try {
      // Opening the writable database runs the helper's create, upgrade or downgrade. A
      // SQLiteException is logged and leaves the storage without a DAO.
      database = helper.getWritableDatabase();
    } catch (SQLiteException e) {
      Log.e("KanasLogStorage", "Kanas create db failed: ", e);
    }

    if (database != null) {
      DaoMaster daoMaster = new DaoMaster(database);
      dao = daoMaster.newSession().logRecordDao;
    } else {
      dao = null;
    }
  }

  /**
   * Stores a new event as pending (uploadStat 0).
   */
  public synchronized void addEvent(ClientLog.ReportEvent reportEvent) {
    if (!isDatabaseReady()) {
      return;
    }
    try {
      // A null id lets the database assign the row key, which later becomes the event's
      // clientIncrementId.
      dao.insert(new LogRecord(null, MessageNano.toByteArray(reportEvent), null, 0, 0));
    } catch (SQLiteException e) {
      Log.e("KanasLogStorage", "Kanas-log db operation failed : ", e);
      logger.reportException(e);
    }
  }

  @Override
  public synchronized ClientLog.ReportEvent[] getPendingEvents() {
    if (!isDatabaseReady()) {
      return new ClientLog.ReportEvent[0];
    }

    // Returns at most 500 rows in state 0 or 3. Rows whose bytes cannot be parsed are deleted and
    // left out, so the result can be shorter.
    try {
      //先去将重复字段过滤，再limit限制返回的条目数
      List<LogRecord> eventRecords =
          dao.queryBuilder().whereOr(LogRecordDao.Properties.UploadStat.eq(0),LogRecordDao.Properties.UploadStat.eq(3)).limit(500)
              .distinct().list();
      if (eventRecords == null) {
        return new ClientLog.ReportEvent[0];
      }

      List<ClientLog.ReportEvent> reportEvents = new ArrayList<>();

      for (LogRecord record : eventRecords) {
        ClientLog.ReportEvent event = toReportEvent(record);
        if (event != null) {
          reportEvents.add(event);
        }
      }

      return reportEvents.toArray(new ClientLog.ReportEvent[0]);
    } catch (SQLiteException e) {
      Log.e("KanasLogStorage", "Kanas-log db operation failed : ", e);
      // A row too large to read aborts the whole query. Purging rows over 1000000 bytes lets the
      // next call succeed, though this call still returns an empty array.
      if (e instanceof SQLiteBlobTooBigException) {
        deleteOversizedRecords();
      }
    }
    return new ClientLog.ReportEvent[0];
  }

  @Override
  public synchronized void markEventRetry(long clientIncrementId) {
    if (!isDatabaseReady()) {
      return;
    }

    LogRecord record = findRecordById(clientIncrementId);
    if(null == record){
      return;
    }
    // failedTime records only the first failure; later calls keep it and just raise retryCount. A
    // null count is treated as 0, so the first retry stores 1.
    if(null == record.failedTime){
      record.failedTime = System.currentTimeMillis();
    }
    record.retryCount = ObjectUtils.defaultIfNull(record.retryCount, 0) + 1;
    record.uploadStat = 3;

    try {
      dao.update(record);
    } catch (SQLiteException e) {
      Log.e("KanasLogStorage", "Kanas-log db operation failed : ", e);
    }
  }

  @Override
  public synchronized void deleteEvents(ClientLog.ReportEvent[] reportEvents) {
    if (!isDatabaseReady()) {
      return;
    }

    // Ids come from clientIncrementId, which toReportEvent sets to the row key; null entries are
    // skipped.
    List<Long> ids = new ArrayList<>(reportEvents.length);

    for (ClientLog.ReportEvent reportEvent : reportEvents) {
      if (reportEvent != null) {
        ids.add(reportEvent.clientIncrementId);
      }
    }

    // These events can be deleted by batch mode
    try {
      // All keys are deleted inside one transaction.
      dao.deleteByKeyInTx(ids);
    } catch (SQLiteException e) {
      Log.e("KanasLogStorage", "Kanas-log db operation failed : ", e);
    }
  }

  /**
   * Returns the first row with that key, or null when none exists or the query fails.
   */
  private synchronized LogRecord findRecordById(long clientIncrementId) {
    if (!isDatabaseReady()) {
      return null;
    }

    try {
      List<LogRecord> findResult =
          dao.queryBuilder().where(LogRecordDao.Properties.Id.eq(clientIncrementId)).list();
      if (null != findResult && !findResult.isEmpty()) {
        return findResult.get(0);
      }
    } catch (SQLiteException e) {
      Log.e("KanasLogStorage", "Kanas-log db operation failed : ", e);
    }

    return null;
  }

  /**
   * 将正在上传中的log重置为PENDING
   */
  public synchronized void resetUploadingStatus() {
    if (!isDatabaseReady()) {
      return;
    }

    //将在上传中的log设置为"待上传"
    String sql =
        "UPDATE LOG_RECORD SET " + LogRecordDao.Properties.UploadStat
            .columnName + " = \"0\" WHERE " + LogRecordDao.Properties
            .UploadStat.columnName + " = \"1\"";
    execSql(sql);
  }

  @Override
  public synchronized void markEventsUploading(ClientLog.ReportEvent[] reportEvents) {
    if (!isDatabaseReady() || reportEvents.length <= 0) {
      return;
    }

    // Builds a quoted, comma-separated key list, skipping nulls; e.g. ids 7 and 9 give IN ("7",
    // "9").
    StringBuilder idBuilder = new StringBuilder();
    for (int i = 0; i < reportEvents.length; ++i) {
      if (reportEvents[i] == null) {
        continue;
      }
      if (idBuilder.length() > 0) {
        idBuilder.append(", ");
      }
      idBuilder.append("\"");
      idBuilder.append(reportEvents[i].clientIncrementId);
      idBuilder.append("\"");
    }

    //将指定的log设置为"上传中"
    String sql = "UPDATE LOG_RECORD SET " + LogRecordDao.Properties
        .UploadStat.columnName + " = \"1\" WHERE " +
        LogRecordDao.Properties.Id.columnName + " IN (" + idBuilder.toString() + ")";
    execSql(sql);
  }

  /**
   * Callers check isDatabaseReady first, since dao is dereferenced here. Failures are logged and
   * swallowed, so a failed update leaves rows in their prior state.
   */
  private synchronized void execSql(String sql) {
    Log.i("KanasLogStorage", "Kanas execSQL sql: " + sql);
    try {
      dao.getDatabase().execSQL(sql);
    } catch (SQLiteException e) {
      Log.e("KanasLogStorage", "Kanas-log db operation failed : ", e);
    }
  }

  /**
   * Not synchronized itself; it runs inside getPendingEvents, which holds the instance lock.
   */
  private ClientLog.ReportEvent toReportEvent(LogRecord record) {
    if (!isDatabaseReady()) {
      return null;
    }

    if (record == null) {
      return null;
    }

    try {
      ClientLog.ReportEvent reportEvent =
          MessageNano.mergeFrom(new ClientLog.ReportEvent(), record.content);
      // Copying the row key onto the event lets markEventsUploading, markEventRetry and
      // deleteEvents find this row again.
      reportEvent.clientIncrementId = record.id;
      return reportEvent;
    } catch (InvalidProtocolBufferNanoException e) {
      // Delete invalid data.
      try {
        // A row whose bytes do not parse is deleted so later reads do not return to it.
        dao.delete(record);
      } catch (SQLiteException ex) {
        Log.e("KanasLogStorage", "Kanas-log db operation failed : ", ex);
      }

      return null;
    }
  }

  /**
   * dao is final and set once in the constructor, so readiness never changes for an instance.
   */
  private boolean isDatabaseReady() {
    return dao != null;
  }

  /**
   * 删除数据库中已经过大的log条目
   */
  private synchronized void deleteOversizedRecords() {
    if (!isDatabaseReady()) {
      return;
    }

    // LENGTH of the content blob counts bytes, and rows over 1000000 are removed whatever their
    // upload state.
    String sql = "DELETE FROM LOG_RECORD WHERE LENGTH(" +
        LogRecordDao.Properties.Content.columnName + ") > 1000000";
    execSql(sql);
  }
}

/*
 * Immutable request to change stored records, passed to Database.submit; both the records and the
 * type are public final fields.
 */
package com.kuaishou.android.vader.persistent;

import java.util.List;

/**
 * A write the database runs on its own thread: for now, deleting records that were sent.
 */
public final class DBAction {
  public enum Type {
    Delete
  }

  public final List<LogRecord> records;
  public final Type type;

  public DBAction(List<LogRecord> records, Type type) {
    this.records = records;
    this.type = type;
  }
}

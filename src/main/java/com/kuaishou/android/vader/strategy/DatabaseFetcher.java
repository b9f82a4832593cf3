/*
 * Tops up a list of log records from the database to at most 500, waiting up to one second for the
 * query. It reports whether the database returned fewer rows than requested, which signals that no
 * more matching records remain.
 */
package com.kuaishou.android.vader.strategy;

import android.util.Log;

import com.kuaishou.android.vader.Sender;
import com.kuaishou.android.vader.model.Query;
import com.kuaishou.android.vader.persistent.Database;
import com.kuaishou.android.vader.persistent.LogRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DatabaseFetcher {
  private final Sender sender;
  private final Database database;

  DatabaseFetcher(Sender sender, Database database) {
    this.sender = sender;
    this.database = database;
  }

  final boolean fetchAdditional(List<LogRecord> records, Query query) {
    String tag = query.getChannel().name();
    int queried = records.size();
    boolean drained = false;
    // The database is not queried once the list holds 500 or more, and drained stays false.
    // Example: with 120 records present, the limit is 380.
    if (queried < 500) {
      int limit = 500 - records.size();
      Future<List<LogRecord>> future = database.query(
          query.getChannel(), query.getStart(), query.getEnd(), limit);
      List<LogRecord> records1 = new ArrayList<>();
      try {
        records1 = future.get(1, TimeUnit.SECONDS);
        Log.d(tag, "Get additional from database: " + records1.size());
        if (records1.size() < limit) {
          // The database returned fewer records than were asked for.
          drained = true;
        }
      } catch (TimeoutException e) {
        // ignore
      } catch (Exception e) {
        // Other failures are logged and passed to the sender's onException. As with a timeout,
        // nothing is added and drained stays false.
        Log.d(tag, "Get additional from database: ", e);
        sender.onException(e);
      }
      // This runs on success and on failure alike; after a failure records1 is still the empty
      // list, so records is unchanged.
      records.addAll(records1);
    }
    return drained;
  }
}

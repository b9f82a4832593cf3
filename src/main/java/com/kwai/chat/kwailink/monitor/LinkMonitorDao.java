/*
 * Data-access singleton for monitoring records, built on CommonDaoImpl with a
 * LinkMonitorDatabaseHelper. It turns cursors and ContentValues into LinkMonitorDataObj instances
 * and passes false as the notify flag on insert, delete and update. Deleting or updating a single
 * object goes through an _id=? clause built from the record's id. Bulk insert runs the whole batch
 * inside one transaction while holding the helper's write lock.
 */
package com.kwai.chat.kwailink.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.kwai.chat.components.mydao.CommonDaoImpl;
import com.kwai.chat.components.mydao.db.DatabaseHelper;
import com.kwai.chat.kwailink.base.KwaiLinkGlobal;

import java.util.List;

class LinkMonitorDao extends CommonDaoImpl<LinkMonitorDataObj> {
    /**
     * Built eagerly when the class is loaded, using the global context, and shared by every caller
     * through getInstance.
     */
    private static LinkMonitorDao sInstance = new LinkMonitorDao(new LinkMonitorDatabaseHelper(), KwaiLinkGlobal.getContext());
    public static LinkMonitorDao getInstance() {
        return sInstance;
    }
    private LinkMonitorDao(DatabaseHelper helper, Context context) {
        super(helper, context);
    }
    private static final String CRITERIA_ID = "_id=?";

    @Override
    protected LinkMonitorDataObj getDataObject(Cursor cursor) {
        return new LinkMonitorDataObj(cursor);
    }

    @Override
    protected LinkMonitorDataObj getDataObject(ContentValues contentValues) {
        return new LinkMonitorDataObj(contentValues);
    }

    @Override
    public boolean insert(LinkMonitorDataObj data) {
        // Passes false as the notify flag for every insert made through this DAO.
        return super.insert(data, false);
    }

    @Override
    public int delete(String clause, String[] args) {
        // Uses the same false notify flag as insert; LinkMonitorBiz's two-argument deletes go
        // through here.
        return super.delete(clause, args, false);
    }
    @Override
    public int update(ContentValues contentValues, String clause, String[] args) {
        return super.update(contentValues, clause, args, false);
    }
    @Override
    public int delete(LinkMonitorDataObj data) {
        if (data != null) {
            // Deletes by id alone, and a null record deletes nothing and returns 0.
            return delete(CRITERIA_ID, new String[]{String.valueOf(data.getId())});
        } else {
            return 0;
        }
    }
    @Override
    public int update(LinkMonitorDataObj data) {
        if (data != null) {
            // Writes the record's set fields back to the row that has its id.
            return update(data.toContentValues(), CRITERIA_ID, new String[]{String.valueOf(data.getId())});
        } else {
            return 0;
        }
    }

    @Override
    public int bulkInsert(ContentValues[] values, boolean notify) {
        // Null or empty input returns 0 without taking the lock.
        if (values == null || values.length <= 0) {
            return 0;
        }

        int count = 0;
        DatabaseHelper dbHelper = getDatabaseHelper();
        String table = dbHelper.getFirstTableProperty().getTableName();
        try {
            // The write lock is taken before the transaction opens and released in the outer
            // finally, so it is freed even when the transaction code throws.
            dbHelper.tryLockWrite();
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (ContentValues value : values) {
                    long result;
                    try {
                        // SQLiteDatabase.CONFLICT_REPLACE
                        result = db.insertWithOnConflict(table, null, value, 5);
                    } catch (SQLException e) {
                        // A failing row counts as 0 and the loop moves on, so one bad row does not
                        // stop the batch.
                        result = 0;
                    }
                    // insertWithOnConflict returns the new row id or -1, so only positive results
                    // are counted; three values with one failure return 2.
                    if (result > 0) {
                        ++count;
                    }
                }
                // Reached only when the loop finishes; otherwise endTransaction rolls the batch
                // back.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // the rows inserted so far are still counted
            } finally {
                db.endTransaction();
            }
        } finally {
            dbHelper.tryUnlockWrite();
        }
        return count;
    }

    @Override
    public List<String> getLogicalPrimaryKeyColunmName() {
        return null;
    }
}

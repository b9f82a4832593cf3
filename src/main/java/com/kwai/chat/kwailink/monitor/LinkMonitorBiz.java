/*
 * Persists network-quality monitoring records through the LinkMonitorDao singleton and serves as
 * the static entry point the other monitor code uses. It hands out increasing row ids seeded from
 * the table's largest stored id. It reads records newest first by descending _id, deletes them by
 * id range, id list, single record or whole table, and rewrites the errorCode of rows that match a
 * seqId and command. Most methods catch any Throwable, log it under TAG and return null or
 * nothing, so callers see a failure only as a missing result.
 */
package com.kwai.chat.kwailink.monitor;

import android.content.ContentValues;

import com.kwai.chat.components.mydao.db.DBUtils;
import com.kwai.chat.kwailink.debug.KwaiLinkLog;

import java.util.List;

/**
 * 网络质量检测数据
 *
 */
class LinkMonitorBiz {
    private final static String TAG = "LinkMonitorBiz";
    /**
     * Last id handed out; zero or below means the generator has not been seeded yet. Both
     * accessors are synchronized on the class, so every thread shares one sequence.
     */
    private static long sBaseId = -1;
    private static synchronized long initIdGenerator() {
        try {
            // Seeds from the largest stored id, floored at 1, so an empty table still yields 1 and
            // the first new id is 2.
            return Math.max(LinkMonitorDao.getInstance().getMaxId(), 1);
        } catch (Throwable e) {
            KwaiLinkLog.e(TAG, e);
            // On failure the seed is 0, so the first id returned is 1 and no later call retries
            // seeding, since sBaseId is then positive.
            return 0;
        }
    }
    public static synchronized long getNewId() {
        // Seeds lazily on the first call. For example, a stored maximum of 41 makes sBaseId 41,
        // and calls then return 42, 43 and so on.
        if (sBaseId<=0) {
            sBaseId = initIdGenerator();
        }
        return ++sBaseId;
    }

    public static final int MAX_GET_MONITOR_DATA_SIZE = 500;

    /**
     * 获取cursor对应列的下标
     */
    public static int getColumnIndex(String columnName) {
        // The index is looked up by name through the database helper rather than from any
        // particular cursor.
        return LinkMonitorDao.getInstance().getDatabaseHelper().getColumnIndex(columnName);
    }

    /**
     * 获取所有监测数据
     */
    public static List<LinkMonitorDataObj> getAllMonitorData() {
        // Unlike the other reads this one has no try/catch, so a database error reaches the
        // caller; the filter leaves out a row whose _id is 0.
        return LinkMonitorDao.getInstance().queryList("_id!=0", null, null, null, null, null);
    }

    /**
     * 获取最新的几条数据
     * @param maxLimit 最大的数量, 可以根据实际情况自己调整
     */
    public static List<LinkMonitorDataObj> getMonitorData(int maxLimit) {
        try {
            // Returns the newest maxLimit rows by descending _id, so a maxLimit of 500 becomes a
            // LIMIT of "500". Failure returns null, which differs from an empty list.
            return LinkMonitorDao.getInstance().queryList("_id!=0", null, null, null, "_id DESC ", String.valueOf(maxLimit));
        } catch (Throwable e) {
            KwaiLinkLog.e(TAG, e);
            return null;
        }
    }

    /**
     * 获取seqId和command对应的最新一条数据
     */
    public static LinkMonitorDataObj getMonitorData(long seqId, String cmd) {
        try {
            // Several rows can share a seqId and command; sorting by _id DESC and taking element 0
            // picks the one inserted last. The result is null when nothing matches or the query
            // fails.
            List<LinkMonitorDataObj> list = LinkMonitorDao.getInstance().queryList("seqId=? AND command =? ", new String[]{String.valueOf(seqId), cmd}, null, null, "_id DESC ", null);
            if (null != list && !list.isEmpty()) {
                return  list.get(0);
            }
        } catch (Throwable e) {
            KwaiLinkLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 删除初始id和结束id间（包括初始id,结束id）的数据
     */
    public static void deleteMonitorDataObjBetween(long startId, long endId) {
        // The bounds are ordered with min and max, so callers may pass them either way round: (10,
        // 3) yields "_id<=10 AND _id>=3", with both ends inclusive. There is no try/catch here.
        final String where = "_id<=" + Math.max(startId, endId) + " AND " + "_id>=" + Math.min(startId, endId);
        LinkMonitorDao.getInstance().delete(where, null, false);
    }

    /**
     * 删除所有监测数据
     */
    public static void deleteAllMonitorData() {
        try {
            //删除全部的数据
            LinkMonitorDao.getInstance().clearTable(false);
        } catch (Throwable e) {
            KwaiLinkLog.e(TAG, e);
        }
    }

    /**
     * 删除linkMonitorList中的数据
     */
    public static void deleteMonitorData(List<LinkMonitorDataObj> linkMonitorList) {
        try {
            // A null or empty list returns before the database is touched.
            if (null == linkMonitorList || linkMonitorList.isEmpty()) {
                return;
            }
            String[] args = new String[linkMonitorList.size()];
            for (int i=0; i< linkMonitorList.size(); i++) {
                // One string argument per record id, in list order, matching the placeholder count
                // passed with the list size; ids 4, 7 and 9 give {"4","7","9"}.
                args[i] = String.valueOf(linkMonitorList.get(i).getId());
            }
            LinkMonitorDao.getInstance().delete(DBUtils.getInClauseWithPlaceholders("_id", linkMonitorList.size()), args);
        } catch (Throwable e) {
            KwaiLinkLog.e(TAG, e);
        }
    }

    public static void deleteMonitorData(LinkMonitorDataObj linkMonitorData) {
        if (linkMonitorData != null) {
            try {
               // The row is matched by the record's id alone; its other fields are ignored.
               LinkMonitorDao.getInstance().delete(linkMonitorData);
            } catch (Throwable e) {
                KwaiLinkLog.e(TAG, e);
            }
        }
    }

    public static void updateErrorCodeBySeqIdAndCommand(long seqId, String command, int errorCode) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("errorCode", errorCode);
            // Updates every row that matches both seqId and command, not just the newest, and
            // changes only the errorCode column.
            LinkMonitorDao.getInstance().update(contentValues, "seqId=? AND command=?",new String[]{String.valueOf(seqId), command});
        } catch (Throwable e) {
            KwaiLinkLog.e(TAG, e);
        }
    }

    public static void insert(LinkMonitorDataObj obj) {
        try {
            // Insert failures are logged and dropped, so the caller gets no status.
            LinkMonitorDao.getInstance().insert(obj);
        } catch (Throwable e) {
            KwaiLinkLog.e(TAG, e);
        }
    }
}

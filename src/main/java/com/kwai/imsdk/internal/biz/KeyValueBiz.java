/*
 * Reads and writes ExtraInfo rows through the KeyValueDao of DatabaseManager.forBiz(null), which
 * is not a per-account database. Lookups match on type and key. save first reads the current row
 * with get and carries its sessionId onto the new row before insertOrReplace. Database errors are
 * logged and give null, an empty list or no write, except in listTargetEntries, which lets them
 * reach the caller.
 */
package com.kwai.imsdk.internal.biz;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.internal.d.DatabaseManager;
import com.kwai.imsdk.internal.db.KeyValueDao;
import com.kwai.imsdk.internal.entity.ExtraInfo;

import java.util.Collections;
import java.util.List;

/**
 * Typed key-value rows of the ktv_data table (type 1 = preferences, 2002 = seq info, 3003 =
 * unacked read targets), in the default database. A key keeps one row per type; when batch writes
 * left several, the newest one counts.
 */
public final class KeyValueBiz {
    private KeyValueBiz() {
    }

    private static KeyValueDao dao() {
        return DatabaseManager.forBiz(null).getKeyValueDao();
    }

    /**
     * The newest row of this type and key, or null.
     */
    public static ExtraInfo get(int type, String key) {
        try {
            // Sorting by Id descending and taking one row picks the highest Id: with rows Id 4 and
            // Id 9 for the same type and key, Id 9 is returned.
            List<ExtraInfo> list = dao().queryBuilder()
                    .where(KeyValueDao.Properties.Type.eq(type), KeyValueDao.Properties.Key.eq(key))
                    .orderDesc(KeyValueDao.Properties.Id).limit(1).list();
            return list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            MyLog.e("KeyValueBiz", e);
            return null;
        }
    }

    /**
     * Writes the row, replacing the stored row of the same type and key.
     */
    public static void save(ExtraInfo extraInfo) {
        try {
            // count and name serve as the type and key of the lookup. A null extraInfo throws
            // here, and the exception is caught and logged with nothing written.
            ExtraInfo stored = get(extraInfo.count, extraInfo.name);
            // When no row is stored, sessionId is set to null rather than kept from the caller.
            extraInfo.sessionId = stored != null ? stored.sessionId : null;
            dao().insertOrReplace(extraInfo);
        } catch (Exception e) {
            MyLog.e("KeyValueBiz", e);
        }
    }

    /**
     * Every row with one of the keys, oldest first, so a later row of a key overrides an earlier.
     */
    public static List<ExtraInfo> queryByKeys(List<String> keys) {
        try {
            // The key filter ignores type, so rows of every type for those keys come back
            // together.
            return dao().queryBuilder().where(KeyValueDao.Properties.Key.in(keys))
                    .orderAsc(KeyValueDao.Properties.Id).list();
        } catch (Exception e) {
            MyLog.e("KeyValueBiz", e);
            return Collections.emptyList();
        }
    }

    /**
     * The rows of targets whose read ack is still unsent (type 3003).
     */
    public static List<ExtraInfo> listTargetEntries() {
        // There is no try/catch here, so a database exception propagates to the caller instead of
        // becoming an empty list.
        return dao().queryBuilder().where(KeyValueDao.Properties.Type.eq(3003)).list();
    }
}

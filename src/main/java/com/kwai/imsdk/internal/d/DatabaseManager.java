/*
 * Keeps one DAO session per sub-business over an SQLite file whose name is scoped by sub-business,
 * user id and env prefix. Every DAO getter first calls ensureDatabase, which, under a lock, opens
 * a fresh database whenever the scoped name no longer matches the open one, then returns that DAO
 * from the current session. updateRows and rawQuery2 run SQL directly on the current session's
 * database. The helper and session fields are shared across threads through volatile reads.
 */
package com.kwai.imsdk.internal.d;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kwai.chat.components.utils.StringUtils;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.internal.db.DaoMaster;
import com.kwai.imsdk.internal.db.DaoSession;
import com.kwai.imsdk.internal.db.KeyValueDao;
import com.kwai.imsdk.internal.db.KwaiConversationDao;
import com.kwai.imsdk.internal.db.KwaiGroupInfoDao;
import com.kwai.imsdk.internal.db.KwaiGroupMemberDao;
import com.kwai.imsdk.internal.db.KwaiMsgDao;
import com.kwai.imsdk.internal.db.KwaiReceiptDao;
import com.kwai.imsdk.internal.db.MigrationOpenHelper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DatabaseManager {
    /**
     * forBiz delegates to this dispatcher, whose create builds a manager for the sub-business it
     * is asked about.
     */
    private static final BizDispatcher<DatabaseManager> INSTANCES
            = new BizDispatcher<DatabaseManager>() {
        @Override
        public final DatabaseManager create(String subBiz) {
            return new DatabaseManager(subBiz);
        }
    };
    private final String mBiz;
    private final Object mLock = new Object();
    /**
     * Read without the lock by the getters, so it is volatile to make a session published inside
     * the lock visible to them.
     */
    private volatile DaoSession mDaoFactory;
    private volatile DaoMaster.DropAllOpenHelper mDbHelper;
    private String mDirName;

    public DatabaseManager(String subBiz) {
        mBiz = subBiz;
        // Opens the database during construction, so a new manager already has a session.
        ensureDatabase();
    }

    public static DatabaseManager forBiz(String biz) {
        return INSTANCES.get(biz);
    }

    /**
     * Returns true when the open database already has the expected scoped name and false when a
     * new one had to be opened. Because the name includes the user id and env prefix, a change in
     * either leads the next call to switch files.
     */
    private boolean ensureDatabase() {
        boolean ret = true;
        mDirName = ScopedNameBuilder.buildKey(mBiz, "imsdk");
        String dbName = ScopedNameBuilder.buildKey(mBiz, "imsdk.db");
        // Unlocked fast path: when the name still matches, no lock is taken.
        if (mDbHelper == null || !mDbHelper.getDatabaseName()
                .equals(dbName)) {
            synchronized (mLock) {
                // Checked again under the lock so that two threads seeing a stale name open only
                // one new database.
                if (mDbHelper == null || !mDbHelper.getDatabaseName()
                        .equals(dbName)) {
                    ret = false;
                    DaoMaster.DropAllOpenHelper helper = new MigrationOpenHelper(KwaiSignalManager.getInstance().getApplication(), dbName);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    DaoMaster daoMaster = new DaoMaster(db);
                    // The previous session's database is closed only after the new one is open and
                    // its session is ready. The helper, whose name the unlocked check reads, is set
                    // last, so no caller passes that check and gets the closed session.
                    DaoSession previous = mDaoFactory;
                    mDaoFactory = daoMaster.newSession();
                    mDbHelper = helper;
                    if(previous!=null){
                        previous.getDatabase().close();
                    }
                }
            }
        }
        return ret;
    }

    public final String getDatabaseName() {
        // Returns "" only when no helper has been set.
        return mDbHelper != null ? mDbHelper.getDatabaseName() : "";
    }

    /**
     * Each DAO getter re-runs ensureDatabase, so the DAO it returns comes from the database of the
     * current user.
     */
    public final KwaiMsgDao getMsgDao() {
        ensureDatabase();
        return mDaoFactory.msgDao;
    }

    public final KwaiReceiptDao getReceiptDao() {
        ensureDatabase();
        return mDaoFactory.receiptDao;
    }

    public final KwaiConversationDao getConversationDao() {
        ensureDatabase();
        return mDaoFactory.conversationDao;
    }

    public final KwaiGroupInfoDao getGroupInfoDao() {
        ensureDatabase();
        return mDaoFactory.groupInfoDao;
    }

    public final KwaiGroupMemberDao getGroupMemberDao() {
        ensureDatabase();
        return mDaoFactory.groupMemberDao;
    }

    public final KeyValueDao getKeyValueDao() {
        ensureDatabase();
        return mDaoFactory.keyValueDao;
    }

    /**
     * Builds "UPDATE table SET k1=?,k2=? WHERE where" and binds the map values as strings,
     * followed by args.
     */
    public final void updateRows(String table, Map<String, String> values, String where, String[] args) {
        String mapJoined = StringUtils.join((Collection) Observable.fromIterable(values.entrySet())
                .map(DatabaseManager::toSetClause)
                .toList().blockingGet(), ",");
        // 列值按 SET 子句的顺序绑定，其后是 WHERE 的参数
        List<Object> bindArgs = new ArrayList<>();
        // Iterates values.entrySet() a second time; the bind order matches the SET clause only if
        // the map yields the same iteration order both times.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // A null map value is bound as the text "null", because String.valueOf returns that
            // string for null.
            bindArgs.add(String.valueOf(entry.getValue()));
        }
        if (args != null) {
            Collections.addAll(bindArgs, args);
        }
        // Example: values {a="1", b="2"}, where "id=?", args {"7"} gives "UPDATE t SET a=?,b=?
        // WHERE id=?" bound to ["1","2","7"].
        String sql = "UPDATE " + table + " SET " + mapJoined + " WHERE " + where;
        mDaoFactory.getDatabase().execSQL(sql, bindArgs.toArray());
    }

    private static String toSetClause(Map.Entry e) {
        return e.getKey() + "=?";
    }

    /**
     * Runs the SQL without bind arguments; the caller owns the returned Cursor and must close it.
     */
    public final Cursor rawQuery2(String sql) {
        return mDaoFactory.getDatabase()
                .rawQuery(sql, null);
    }
}

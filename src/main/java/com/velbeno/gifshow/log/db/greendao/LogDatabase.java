/*
 * Lazily opens the single log database for the process and exposes its raw SQLite handle and both
 * DAOs as public fields. The first getInstance call opens a writable database through
 * DevOpenHelper, builds a master and one session, and every later call returns that same object.
 */
package com.velbeno.gifshow.log.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LogDatabase {

    private LogDaoMaster.DevOpenHelper openHelper;

    private static LogDatabase instance;

    public SQLiteDatabase database;

    private LogDaoMaster daoMaster;

    public LogRecordDao logRecordDao;

    public RealShowEventDao realShowEventDao;

    private LogDatabase(Context appContext) {
        if (openHelper == null && daoMaster == null && database == null) {
            openHelper = new LogDaoMaster.DevOpenHelper(appContext, getDbName());
            database = openHelper.getWritableDatabase();
            daoMaster = new LogDaoMaster(database);
            LogDaoSession daoSession = daoMaster.createSession();
            logRecordDao = daoSession.logRecordDao;

            realShowEventDao = daoSession.realShowEventDao;
        }
    }

    public static String getDbName() {
        return "kwai_log.db";
    }

    public static LogDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (LogDatabase.class) {
                if (instance == null) {
                    // Only the application context is kept, so the process-wide instance does not
                    // hold the caller's context; the second null check inside the lock stops two
                    // threads from both constructing.
                    instance = new LogDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}

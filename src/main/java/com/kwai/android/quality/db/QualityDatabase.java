/*
 * Lazily opens the SQLite database behind NetCostInfoDao once per process and shares that DAO
 * through a double-checked singleton.
 */
package com.kwai.android.quality.db;

import android.content.Context;

/**
 * The process's one quality database, "net_quality.db" (schema 6), holding NET_COST_INFO.
 */
public final class QualityDatabase {
    private static volatile QualityDatabase instance;

    public final NetCostInfoDao netCostInfoDao;

    private QualityDatabase(Context appContext) {
        NetCostInfoDaoMaster.UpgradeOpenHelper helper =
                new NetCostInfoDaoMaster.UpgradeOpenHelper(appContext, "net_quality.db");
        // getWritableDatabase runs on the thread of the first getInstance call, so any create or
        // upgrade work happens there.
        netCostInfoDao = new NetCostInfoDaoMaster(helper.getWritableDatabase()).createSession().netCostInfoDao;
    }

    public static QualityDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (QualityDatabase.class) {
                if (instance == null) {
                    // volatile on instance lets threads that skip the lock see the fully built
                    // object.
                    instance = new QualityDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}

/*
 * Holds the one LogRecordDao of a session. It clones the master's registered config, so the
 * identity scope chosen here stays private to this session, then registers the DAO under LogRecord
 * for the session's generic insert and query calls.
 */
package com.kwai.kanas.db.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public final class DaoSession extends AbstractDaoSession {

    public final LogRecordDao logRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configMap) {
        super(db);
        // configMap.get returns null unless LogRecordDao was registered, so the map must come from
        // a DaoMaster.
        DaoConfig logRecordConfig = configMap.get(LogRecordDao.class).clone();
        logRecordConfig.initIdentityScope(type);
        logRecordDao = new LogRecordDao(logRecordConfig, this);
        registerDao(LogRecord.class, logRecordDao);
    }
}

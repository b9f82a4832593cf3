/*
 * Holds one DAO per log table for a single session. It copies the master's per-DAO configurations,
 * gives each copy an identity scope of the requested type and builds the DAOs on them. It
 * registers each entity class so that generic session calls reach the right DAO.
 */
package com.velbeno.gifshow.log.db.greendao;

import java.util.Map;

import com.velbeno.gifshow.log.realshow.RealShowEvent;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public final class LogDaoSession extends AbstractDaoSession {

    final RealShowEventDao realShowEventDao;

    final LogRecordDao logRecordDao;

    private final DaoConfig logRecordConfig;

    private final DaoConfig realShowEventConfig;

    public LogDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configMap) {
        super(db);

        // Cloning keeps the identity scope, the cache of loaded entities, private to this session
        // instead of shared through the master's map.
        realShowEventConfig = configMap.get(RealShowEventDao.class).clone();
        realShowEventConfig.initIdentityScope(type);

        logRecordConfig = configMap.get(LogRecordDao.class).clone();
        logRecordConfig.initIdentityScope(type);

        realShowEventDao = new RealShowEventDao(realShowEventConfig, this);

        logRecordDao = new LogRecordDao(logRecordConfig, this);

        registerDao(RealShowEvent.class, realShowEventDao);

        registerDao(LogRecord2.class, logRecordDao);
    }
}

/*
 * Builds one session over a database, creating its NetCostInfoDao from a private copy of the
 * master's registered config.
 */
package com.kwai.android.quality.db;

import com.android.kwai.event.impl.quality.net.NetCostInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public final class NetCostInfoDaoSession extends AbstractDaoSession {

    private final DaoConfig netCostInfoDaoConfig;

    public NetCostInfoDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up on the next line private to this session, so
        // sessions from one master do not share cached entities.
        netCostInfoDaoConfig = daoConfigMap.get(NetCostInfoDao.class).clone();
        netCostInfoDaoConfig.initIdentityScope(type);

        netCostInfoDao = new NetCostInfoDao(netCostInfoDaoConfig, this);

        // Registering the DAO lets generic session calls on NetCostInfo objects reach this DAO.
        registerDao(NetCostInfo.class, netCostInfoDao);
    }

    final NetCostInfoDao netCostInfoDao;

}

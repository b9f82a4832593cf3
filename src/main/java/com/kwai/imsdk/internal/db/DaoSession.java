/*
 * Builds the per-session set of DAOs from the configs that DaoMaster registered. Each config is
 * cloned and given its own identity scope, so sessions do not share entity caches. A DAO is then
 * built on each clone and registered under its entity class, so the inherited generic session
 * methods can find it by entity type.
 */
package com.kwai.imsdk.internal.db;

import com.kwai.imsdk.MessageInfo;
import com.kwai.imsdk.internal.entity.ExtraInfo;
import com.kwai.imsdk.internal.entity.KwaiGroupInfo;
import com.kwai.imsdk.internal.entity.KwaiGroupMember;
import com.kwai.imsdk.internal.entity.TaskRecord;
import com.kwai.imsdk.msg.KwaiMsg;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public final class DaoSession extends AbstractDaoSession {

  private final DaoConfig conversationConfig;
  private final DaoConfig msgConfig;
  private final DaoConfig receiptConfig;
  private final DaoConfig groupInfoConfig;
  private final DaoConfig keyValueConfig;
  private final DaoConfig groupMemberConfig;

  /**
   * Callers use these public fields directly; each DAO is bound to this session's cloned config.
   */
  public final KwaiConversationDao conversationDao;
  public final KwaiMsgDao msgDao;
  public final KwaiReceiptDao receiptDao;
  public final KwaiGroupInfoDao groupInfoDao;
  public final KeyValueDao keyValueDao;
  public final KwaiGroupMemberDao groupMemberDao;

  public DaoSession(Database db, IdentityScopeType type,
      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
          daoConfigMap) {
    super(db);

    // get returns null for a DAO class that DaoMaster did not register, and the clone call would
    // then fail, so the two class lists must stay in step.
    conversationConfig = daoConfigMap.get(KwaiConversationDao.class).clone();
    conversationConfig.initIdentityScope(type);

    msgConfig = daoConfigMap.get(KwaiMsgDao.class).clone();
    msgConfig.initIdentityScope(type);

    receiptConfig = daoConfigMap.get(KwaiReceiptDao.class).clone();
    receiptConfig.initIdentityScope(type);

    groupInfoConfig = daoConfigMap.get(KwaiGroupInfoDao.class).clone();
    groupInfoConfig.initIdentityScope(type);

    keyValueConfig = daoConfigMap.get(KeyValueDao.class).clone();
    keyValueConfig.initIdentityScope(type);

    groupMemberConfig = daoConfigMap.get(KwaiGroupMemberDao.class).clone();
    groupMemberConfig.initIdentityScope(type);

    conversationDao = new KwaiConversationDao(conversationConfig, this);
    msgDao = new KwaiMsgDao(msgConfig, this);
    receiptDao = new KwaiReceiptDao(receiptConfig, this);
    groupInfoDao = new KwaiGroupInfoDao(groupInfoConfig, this);
    keyValueDao = new KeyValueDao(keyValueConfig, this);
    groupMemberDao = new KwaiGroupMemberDao(groupMemberConfig, this);

    // Entity classes do not follow the DAO names: MessageInfo goes through the conversation DAO,
    // TaskRecord through the receipt DAO and ExtraInfo through the key-value DAO.
    registerDao(MessageInfo.class, conversationDao);
    registerDao(KwaiMsg.class, msgDao);
    registerDao(TaskRecord.class, receiptDao);
    registerDao(KwaiGroupInfo.class, groupInfoDao);
    registerDao(ExtraInfo.class, keyValueDao);
    registerDao(KwaiGroupMember.class, groupMemberDao);

  }

}

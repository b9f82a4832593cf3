/*
 * Per-subBiz access to the conversation table. Each query goes through dao(), which asks
 * DatabaseManager for the subBiz's DAO. Each write method looks up stored rows with
 * getConversation, writes or deletes, then posts the change on the default EventBus so listeners
 * learn which rows were affected. Write methods are synchronized on the instance, so writes
 * through one instance do not interleave, while reads take no lock.
 */
package com.kwai.imsdk.internal.biz;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.imsdk.MessageInfo;
import com.kwai.imsdk.internal.d.DatabaseManager;
import com.kwai.imsdk.internal.db.KwaiConversationDao;
import com.kwai.imsdk.internal.model.TypedCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the conversations (kwai_conversation) of one account. A conversation is keyed
 * by target and target type; its category (subType) groups the lists. Every write posts a
 * TypedCache for the table: items 1 = new rows, 2 = changed rows, 3 = removed rows.
 */
public final class ConversationDaoProvider {
    /**
     * create is the factory the dispatcher calls to build an instance for a subBiz. getInstance
     * and getDao both return instances.get(subBiz), so they give the same result.
     */
    private static final BizDispatcher<ConversationDaoProvider> instances = new BizDispatcher<ConversationDaoProvider>() {
        @Override
        public ConversationDaoProvider create(String subBiz) {
            return new ConversationDaoProvider(subBiz);
        }
    };

    private final String subBiz;

    private ConversationDaoProvider(String subBiz) {
        this.subBiz = subBiz;
    }

    public static ConversationDaoProvider getInstance(String subBiz) {
        return instances.get(subBiz);
    }

    public static ConversationDaoProvider getDao(String subBiz) {
        return instances.get(subBiz);
    }

    private KwaiConversationDao dao() {
        // The DAO is looked up on every call rather than cached, so it follows whatever database
        // DatabaseManager holds for this subBiz.
        return DatabaseManager.forBiz(subBiz).getConversationDao();
    }

    /**
     * The stored conversation, or null.
     */
    public MessageInfo getConversation(String target, int targetType) {
        List<MessageInfo> list = dao().queryBuilder()
                .where(KwaiConversationDao.Properties.Target.eq(target), KwaiConversationDao.Properties.TargetType.eq(targetType))
                .limit(1).list();
        // limit(1) stops at the first row, so if one target and type have several rows, only one
        // is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The conversations of a category with the given priority (any priority for null), newest
     * first.
     */
    public List<MessageInfo> queryConversations(Integer priority, int category) {
        QueryBuilder<MessageInfo> qb = dao().queryBuilder().where(KwaiConversationDao.Properties.Category.eq(category));
        if (priority != null) {
            // The priority filter is added as a second where clause, which the query joins with
            // AND.
            qb.where(KwaiConversationDao.Properties.Priority.eq(priority));
        }
        return qb.orderDesc(KwaiConversationDao.Properties.UpdatedTime).list();
    }

    /**
     * The unprioritized conversations of a category updated before the cursor.
     */
    public List<MessageInfo> queryOlderConversations(int category, long cursor) {
        // Strictly older: a row updated exactly at the cursor is left out, so paging by the last
        // row's time does not repeat it.
        return dao().queryBuilder().where(KwaiConversationDao.Properties.Category.eq(category),
                KwaiConversationDao.Properties.Priority.eq(0), KwaiConversationDao.Properties.UpdatedTime.lt(cursor))
                .orderDesc(KwaiConversationDao.Properties.UpdatedTime).list();
    }

    /**
     * The unprioritized conversations of a category updated after the version time.
     */
    public List<MessageInfo> queryNewerConversations(int category, long version) {
        // Strictly newer than version. Pinned rows, those with priority not 0, are excluded, as in
        // queryOlderConversations.
        return dao().queryBuilder().where(KwaiConversationDao.Properties.Category.eq(category),
                KwaiConversationDao.Properties.Priority.eq(0), KwaiConversationDao.Properties.UpdatedTime.gt(version))
                .orderDesc(KwaiConversationDao.Properties.UpdatedTime).list();
    }

    /**
     * The pinned (priority above 0) conversations of a category, highest priority first.
     */
    public List<MessageInfo> getPriorityConversations(int category) {
        // Sorted by priority, then by update time among equal priorities, both descending.
        return dao().queryBuilder().where(KwaiConversationDao.Properties.Category.eq(category),
                KwaiConversationDao.Properties.Priority.gt(0))
                .orderDesc(KwaiConversationDao.Properties.Priority, KwaiConversationDao.Properties.UpdatedTime).list();
    }

    /**
     * Inserts or replaces each conversation by target and type; with notify the change is posted.
     * False when the write fails.
     */
    public synchronized boolean saveConversations(List<MessageInfo> conversations, boolean notify) {
        List<MessageInfo> inserted = new ArrayList<>();
        List<MessageInfo> updated = new ArrayList<>();
        try {
            for (MessageInfo conversation : conversations) {
                // The stored row's clientSeq is carried over and the incoming one is discarded; a
                // new conversation gets null.
                MessageInfo stored = getConversation(conversation.targetId, conversation.targetType);
                conversation.clientSeq = stored != null ? stored.clientSeq : null;
                // Rows that were already stored are reported as changed (2), and new ones as
                // inserted (1).
                dao().insertOrReplace(conversation);
                (stored != null ? updated : inserted).add(conversation);
            }
        } catch (Exception e) {
            // Any failure, including a null list, returns false without posting; rows written
            // before the failure stay in the table.
            MyLog.e("ConversationDaoProvider", e);
            return false;
        }
        if (notify) {
            // Only non-empty groups are added, but the cache is still posted when the list was
            // empty.
            TypedCache<MessageInfo, MessageInfo> cache = newCache();
            if (!inserted.isEmpty()) {
                cache.putSecondaryItems(1, inserted);
            }
            if (!updated.isEmpty()) {
                cache.putSecondaryItems(2, updated);
            }
            EventBus.getDefault().post(cache);
        }
        return true;
    }

    /**
     * Deletes the conversations by target and type and posts the removed ones. False when none was
     * stored.
     */
    public synchronized boolean removeConversations(List<MessageInfo> conversations) {
        List<MessageInfo> removed = new ArrayList<>();
        for (MessageInfo conversation : conversations) {
            MessageInfo stored = getConversation(conversation.targetId, conversation.targetType);
            // Conversations that are not stored are skipped. The row loaded from the table, not
            // the argument, is deleted and reported.
            if (stored != null) {
                dao().delete(stored);
                removed.add(stored);
            }
        }
        // When nothing was stored, no event is posted and the method returns false.
        if (removed.isEmpty()) {
            return false;
        }
        TypedCache<MessageInfo, MessageInfo> cache = newCache();
        cache.putSecondaryItems(3, removed);
        EventBus.getDefault().post(cache);
        return true;
    }

    /**
     * Deletes every conversation and posts them as removed.
     */
    public synchronized void clear() {
        // Rows are loaded before deleteAll so that the event can list what was removed; an empty
        // table posts nothing.
        List<MessageInfo> all = dao().loadAll();
        dao().deleteAll();
        if (!all.isEmpty()) {
            TypedCache<MessageInfo, MessageInfo> cache = newCache();
            cache.putSecondaryItems(3, all);
            EventBus.getDefault().post(cache);
        }
    }

    private TypedCache<MessageInfo, MessageInfo> newCache() {
        // The event is tagged with the table and database names so listeners can tell which
        // subBiz's table changed.
        return new TypedCache<>(dao().getTablename(), DatabaseManager.forBiz(subBiz).getDatabaseName());
    }
}

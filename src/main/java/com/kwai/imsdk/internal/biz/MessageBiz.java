/*
 * Reads and writes chat messages in the per-biz kwai_message table through greenDAO query builders
 * scoped to one conversation, identified by target plus targetType. It hands out increasing local
 * ids, loads pages by seq with gap detection and fallbacks, saves and updates rows, marks them
 * read, turns messages into placeholders and trims the table once it grows past 100000 rows.
 * Writes that can change unread counts post a PendingMsgHolder on the default EventBus named with
 * this instance's subBiz. generateId and queryMaxId are synchronized and share lastId.
 */
package com.kwai.imsdk.internal.biz;

import android.database.Cursor;
import android.util.Pair;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.CloseUtils;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.imsdk.internal.common.CodeUtils;
import com.kwai.imsdk.internal.data.SeqRange;
import com.kwai.imsdk.internal.d.DatabaseManager;
import com.kwai.imsdk.internal.db.KwaiMsgDao;
import com.kwai.imsdk.internal.model.BaseHolder;
import com.kwai.imsdk.internal.model.PendingMsgHolder;
import com.kwai.imsdk.internal.model.TargetInfo2;
import com.kwai.imsdk.msg.KwaiMsg;
import com.kwai.middleware.azeroth.async.AsyncRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public final class MessageBiz {
    /**
     * Newest-first order used when several rows share a clientSeq: local sort seq first, then
     * clientSeq.
     */
    public static final Property[] sortProperties = new Property[]{KwaiMsgDao.Properties.LocalSortSeq, KwaiMsgDao.Properties.ClientSeq};
    /**
     * Order used by the fallback queries in loadMessagesAround, so rows with equal seq come out by
     * row id.
     */
    public static final Property[] seqIdProperties = new Property[]{KwaiMsgDao.Properties.Seq, KwaiMsgDao.Properties.Id};
    private static final BizDispatcher<MessageBiz> instances = new BizDispatcher<MessageBiz>() {
        @Override
        public final MessageBiz create(String targetBiz) {
            return new MessageBiz(targetBiz);
        }
    };
    /**
     * Last id handed out by generateId; zero means it has not yet been seeded from the database.
     */
    private long lastId;
    /**
     * Selects the database through DatabaseManager.forBiz and is attached to every posted event as
     * its name.
     */
    private final String subBiz;

    public MessageBiz(String targetBiz) {
        this.subBiz = targetBiz;
    }

    public static MessageBiz getInstance() {
        return getInstance(null);
    }

    public static MessageBiz getInstance(String targetBiz) {
        return instances.get(targetBiz);
    }

    private synchronized long queryMaxId() {
        // Starts from the current time in milliseconds and switches to max(_id) plus one only when
        // the stored id is larger. With a time of 1000 and max(_id) 5000 it returns 5001. An empty
        // table or a failed query leaves the time value.
        long sBaseId = System.currentTimeMillis();
        long maxId = 0L;
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.forBiz(this.subBiz).rawQuery2("SELECT max(_id) FROM kwai_message");
            if (cursor != null && cursor.moveToFirst()) {
                maxId = cursor.getLong(0);
            }
        } catch (Exception e) {
            MyLog.e("KwaiMsgBiz", e);
        } catch (Error e2) {
            MyLog.e("KwaiMsgBiz", e2);
        } finally {
            CloseUtils.closeQuietly(cursor);
        }
        if (maxId > sBaseId) {
            sBaseId = 1 + maxId;
        }
        MyLog.v("KwaiMsgBiz, the sBaseId is initialized to be " + sBaseId);
        return sBaseId;
    }

    public final synchronized long generateId() {
        long timestampId;
        Random random = new Random(System.currentTimeMillis());
        if (this.lastId <= 0) {
            this.lastId = queryMaxId();
        }
        this.lastId++;
        // The result is the larger of the incremented lastId plus a random 0..9999 and the current
        // millis times 10000 plus a random 0..9999. It is therefore always at least one above the
        // previous id from this instance. With lastId 5 and a time of 2 ms, the candidates are
        // 6+r1 and 20000+r2.
        timestampId = Math.max(this.lastId + random.nextInt(10000), (System.currentTimeMillis() * 10000) + random.nextInt(10000));
        // Storing the result keeps later ids above it even if the clock moves back.
        this.lastId = timestampId;
        MyLog.v("KwaiMsgBiz, getNewId=  " + timestampId);
        return timestampId;
    }

    public final QueryBuilder<KwaiMsg> queryBuilder(String target, int targetType) {
        // Base query for one conversation; every loader and updater below narrows it further.
        return DatabaseManager.forBiz(this.subBiz).getMsgDao().queryBuilder().where(KwaiMsgDao.Properties.Target.eq(target), KwaiMsgDao.Properties.TargetType.eq(Integer.valueOf(targetType)));
    }

    public static WhereCondition excludeSpecialTypes(QueryBuilder<KwaiMsg> qb) {
        // Matches msgType below 100 or above 199. Types 100..199 are left out, including the
        // placeholder type 100 set by replaceWithPlaceHolder.
        return qb.or(KwaiMsgDao.Properties.MsgType.lt(100), KwaiMsgDao.Properties.MsgType.gt(199), new WhereCondition[0]);
    }

    public final List<KwaiMsg> loadMessages(String target, int targetType, int msgType, int count, Property[] sortOrder, boolean descending) {
        // A seq of -1 turns off the seq bound in loadMessagesBySeq.
        return loadMessagesBySeq(target, targetType, -1L, msgType, count, sortOrder, descending);
    }

    public final List<KwaiMsg> loadMessagesBySeq(String target, int targetType, long seq, int msgType, int count, Property[] sortOrder, boolean descending) {
        QueryBuilder<KwaiMsg> qb = queryBuilder(target, targetType).where(KwaiMsgDao.Properties.MsgType.eq(Integer.valueOf(msgType)), new WhereCondition[0]);
        // A non-negative seq is an inclusive start: rows at or below it when descending, at or
        // above it otherwise.
        if (seq >= 0) {
            qb.where(descending ? KwaiMsgDao.Properties.Seq.le(Long.valueOf(seq)) : KwaiMsgDao.Properties.Seq.ge(Long.valueOf(seq)), new WhereCondition[0]);
        }
        if (descending) {
            qb.orderDesc(sortOrder);
        } else {
            qb.orderAsc(sortOrder);
        }
        qb.limit(count);
        return qb.list();
    }

    public final List<KwaiMsg> loadMessagesAround(String target, int targetType, long seq, int count, boolean descending, Property... sort) {
        // Loads up to count messages from seq and checks the page: it must start at seq or one
        // step from it, be full and have no seq gaps. If any check fails, it reloads by seq range
        // including special types, so placeholders can fill the gaps.
        QueryBuilder<KwaiMsg> qb2 = queryBuilder(target, targetType);
        // The first attempt skips message types 100..199.
        qb2.where(excludeSpecialTypes(qb2), new WhereCondition[0]);
        applySeqFilter(qb2, seq, descending);
        if (descending) {
            qb2.orderDesc(sort);
        } else {
            qb2.orderAsc(sort);
        }
        qb2.limit(count);
        List<KwaiMsg> rst = qb2.list();
        // No normal message was found, so it retries with all types and the same seq bound, but
        // without ordering.
        if (rst.isEmpty()) {
            QueryBuilder<KwaiMsg> qb3 = queryBuilder(target, targetType);
            applySeqFilter(qb3, seq, descending);
            qb3.limit(count);
            return qb3.list();
        }
        // The page is fitted when its first row is seq itself or its direct neighbour in the
        // reading direction. For example, descending from 50 accepts a first row of 50 or 49.
        boolean isFitted = descending ? seq == rst.get(0).getSeq() || seq == rst.get(0).getSeq() + 1 : seq == rst.get(0).getSeq() || seq == rst.get(0).getSeq() - 1;
        // A gap, a short page or an offset start triggers the range queries below. isSeqContinuous
        // compares neighbours assuming descending seq order.
        if (!isFitted || rst.size() < count || !isSeqContinuous(rst)) {
            QueryBuilder<KwaiMsg> qb4 = queryBuilder(target, targetType);
            // The range spans from seq to the last row found, with every message type. Without a
            // positive seq, a descending read extends up to Long.MAX_VALUE and an ascending one
            // spans the first to the last row found.
            if (seq > 0) {
                if (descending) {
                    qb4.where(KwaiMsgDao.Properties.Seq.between(rst.get(rst.size() - 1).getSeq(), Long.valueOf(seq)), new WhereCondition[0]);
                } else {
                    qb4.where(KwaiMsgDao.Properties.Seq.between(Long.valueOf(seq), Long.valueOf(rst.get(rst.size() - 1).getSeq())), new WhereCondition[0]);
                }
            } else if (descending) {
                qb4.where(KwaiMsgDao.Properties.Seq.between(rst.get(rst.size() - 1).getSeq(), Long.MAX_VALUE), new WhereCondition[0]);
            } else {
                qb4.where(KwaiMsgDao.Properties.Seq.between(rst.get(0).getSeq(), rst.get(rst.size() - 1).getSeq()), new WhereCondition[0]);
            }
            // When the range holds at least count rows it is returned whole, with no limit, so the
            // result can exceed count. Example: descending from 50 with count 3 and rows 50, 49,
            // 47 gives the range 47..50; if a placeholder makes that four rows, all four are
            // returned.
            if ((descending ? qb4.orderDesc(seqIdProperties) : qb4.orderAsc(seqIdProperties)).count() >= count) {
                return qb4.list();
            }
            // Otherwise it reads count rows from seq, or from the open end or first found seq,
            // ordered by seq then id.
            QueryBuilder<KwaiMsg> qb5 = queryBuilder(target, targetType);
            if (descending) {
                qb5.where(KwaiMsgDao.Properties.Seq.le(Long.valueOf(seq > 0 ? seq : Long.MAX_VALUE)), new WhereCondition[0]);
            } else {
                qb5.where(KwaiMsgDao.Properties.Seq.ge(Long.valueOf(seq > 0 ? seq : rst.get(0).getSeq())), new WhereCondition[0]);
            }
            return (descending ? qb5.orderDesc(seqIdProperties) : qb5.orderAsc(seqIdProperties)).limit(count).list();
        }
        return rst;
    }

    private static QueryBuilder<KwaiMsg> applySeqFilter(QueryBuilder<KwaiMsg> qb, long seq, boolean descending) {
        // Only a descending read with a positive seq is bounded from above; every other case is
        // bounded from below. So descending with seq 0 becomes seq >= 0.
        return (descending && seq > 0) ? qb.where(KwaiMsgDao.Properties.Seq.le(Long.valueOf(seq)), new WhereCondition[0]) : qb.where(KwaiMsgDao.Properties.Seq.ge(Long.valueOf(seq)), new WhereCondition[0]);
    }

    public final KwaiMsg getMessageByClientSeq(String target, int targetType, long clientSeq) {
        // Newest row for this clientSeq, or null when there is none.
        QueryBuilder<KwaiMsg> qb = queryBuilder(target, targetType).where(KwaiMsgDao.Properties.ClientSeq.eq(Long.valueOf(clientSeq)), new WhereCondition[0]).orderDesc(KwaiMsgDao.Properties.ClientSeq);
        qb.limit(1);
        List<KwaiMsg> list = qb.list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    // changeType 1 counts inserted unread messages, 2 sums the unread impact of updated ones
    private void notifyUnreadChanged(List<KwaiMsg> msgs, int changeType) {
        // Sizes the map at one and a half times the message count. msgKeys gets every conversation
        // touched, while msgSeqMap gets only those with a counted change. With type 1, two
        // messages for (0,"a") that both have readStatus code one and impactUnread 1 give
        // {(0,"a")=2}.
        int capacity = (int) (msgs.size() * 1.5);
        HashSet<Pair<Integer, String>> msgKeys = new HashSet<>();
        HashMap<Pair<Integer, String>, Integer> msgSeqMap = new HashMap<>(capacity);
        for (KwaiMsg msg : msgs) {
            Pair<Integer, String> key = new Pair<>(msg.getTargetType(), msg.getTarget());
            msgKeys.add(key);
            if (changeType == 1) {
                if (CodeUtils.isCodeOne(msg.getReadStatus()) && msg.getImpactUnread() == 1) {
                    Integer count = msgSeqMap.get(key);
                    if (count != null) {
                        msgSeqMap.put(key, count.intValue() + 1);
                    } else {
                        msgSeqMap.put(key, 1);
                    }
                }
            } else if (changeType == 2 && CodeUtils.isCodeOne(msg.getReadStatus())) {
                Integer count = msgSeqMap.get(key);
                if (count != null) {
                    msgSeqMap.put(key, count.intValue() + msg.getImpactUnread());
                } else {
                    msgSeqMap.put(key, msg.getImpactUnread());
                }
            }
        }
        // The event carries the changeType, the messages and this subBiz as its name, so listeners
        // can tell databases apart.
        PendingMsgHolder holder = new PendingMsgHolder(changeType);
        holder.messages = msgs;
        holder.msgKeys = msgKeys;
        holder.msgSeqMap = msgSeqMap;
        holder.name = this.subBiz;
        org.greenrobot.eventbus.EventBus.getDefault().post(holder);
    }

    public final void saveMessages(List<KwaiMsg> msgs, boolean unread) {
        try {
            // Insert or replace runs in one transaction; on failure it is logged and no event is
            // posted.
            DatabaseManager.forBiz(this.subBiz).getMsgDao().insertOrReplaceInTx(msgs);
            if (unread) {
                notifyUnreadChanged(msgs, 1);
            }
        } catch (Exception e) {
            MyLog.e("KwaiMsgBiz", e);
        }
    }

    public final long saveMessage(KwaiMsg msg) {
        try {
            // Posts an insert-type event whatever the read state, since notifyUnreadChanged itself
            // counts only unread rows. Returns -1 if the write throws.
            DatabaseManager.forBiz(this.subBiz).getMsgDao().insertOrReplace(msg);
            notifyUnreadChanged(Collections.singletonList(msg), 1);
            return msg.getId();
        } catch (Exception e) {
            MyLog.e("KwaiMsgBiz", e);
            return -1L;
        }
    }

    public final boolean updateMessage(KwaiMsg msg, boolean notifyDelay) {
        try {
            // notifyDelay decides only whether an update-type event is posted; a successful update
            // returns true either way.
            DatabaseManager.forBiz(this.subBiz).getMsgDao().update(msg);
            if (notifyDelay) {
                notifyUnreadChanged(Collections.singletonList(msg), 2);
                return true;
            }
            return true;
        } catch (Exception e) {
            MyLog.e("KwaiMsgBiz", e);
            return false;
        }
    }

    public final boolean markReadBefore(String target, int targetType, long seq) {
        try {
            Map<String, String> values = new HashMap<>();
            values.put("readStatus", "0");
            StringBuilder whereStringBuilder = new StringBuilder();
            whereStringBuilder.append("targetType=?").append(" AND ").append("target=?").append(" AND ").append("seq<=?");
            // A raw update sets readStatus to 0 on every row of the conversation with seq at or
            // below the given one. The arguments are bound as strings, and no event is posted.
            DatabaseManager.forBiz(this.subBiz).updateRows("kwai_message", values, whereStringBuilder.toString(), new String[]{String.valueOf(targetType), target, String.valueOf(seq)});
            return true;
        } catch (Exception e) {
            MyLog.e("KwaiMsgBiz", e);
            return false;
        }
    }

    public final boolean updateSentMessage(String target, int targetType, long clientSeq, long seq, long sentTime, int accountType, int priority, int categoryId) {
        // Takes only a row still in outbound status 2 with this clientSeq, the newest by
        // sortProperties; without one the method returns false.
        List<KwaiMsg> msgs = queryBuilder(target, targetType).where(KwaiMsgDao.Properties.ClientSeq.eq(Long.valueOf(clientSeq)), KwaiMsgDao.Properties.OutboundStatus.eq(2)).orderDesc(sortProperties).limit(1).list();
        if (!msgs.isEmpty()) {
            KwaiMsg msg = msgs.get(0);
            msg.setOutboundStatus(1);
            msg.setSeq(seq);
            msg.setSentTime(sentTime);
            msg.setPriority(priority);
            msg.setCategoryId(categoryId);
            // An accountType of 0 keeps the stored value.
            if (accountType != 0) {
                msg.setAccountType(accountType);
            }
            // Only the update is guarded; an exception from the lookup query reaches the caller.
            try {
                DatabaseManager.forBiz(this.subBiz).getMsgDao().update(msg);
                notifyUnreadChanged(Collections.singletonList(msg), 2);
                return true;
            } catch (Exception e) {
                MyLog.e("KwaiMsgBiz", e);
                return false;
            }
        }
        return false;
    }

    public final boolean deleteMessages(String target, int targetType) {
        // Removes every row of the conversation and returns true; failures are not caught here.
        queryBuilder(target, targetType).buildDelete().executeDeleteWithoutDetachingEntities();
        return true;
    }

    public final boolean replaceWithPlaceHolder(String target, int targetType, long clientSeq, long seq, boolean unread) {
        // Picks the newest row with this clientSeq, whatever its outbound status.
        List<KwaiMsg> msgs = queryBuilder(target, targetType).where(KwaiMsgDao.Properties.ClientSeq.eq(Long.valueOf(clientSeq)), new WhereCondition[0]).orderDesc(sortProperties).limit(1).list();
        if (!msgs.isEmpty()) {
            KwaiMsg msg = msgs.get(0);
            // Type 100 hides the row from excludeSpecialTypes queries. Its one-seq placeholder
            // range lets isSeqContinuous bridge to the next row.
            msg.setMsgType(100);
            msg.setPlaceHolder(new SeqRange(seq, seq));
            try {
                DatabaseManager.forBiz(this.subBiz).getMsgDao().update(msg);
                if (unread) {
                    notifyUnreadChanged(msgs, 2);
                }
                // A TargetInfo2 event for the conversation is posted whether or not unread counts
                // changed.
                org.greenrobot.eventbus.EventBus eventBus = org.greenrobot.eventbus.EventBus.getDefault();
                BaseHolder event = new TargetInfo2(target, targetType);
                event.name = this.subBiz;
                eventBus.post(event);
                return true;
            } catch (Exception e) {
                MyLog.e("KwaiMsgBiz", e);
                return false;
            }
        }
        return false;
    }

    public final void clearCapacityAsync() {
        // Runs the capacity trim off the calling thread.
        AsyncRunner.execute(() -> clearOverCapacity());
    }

    private void clearOverCapacity() {
        try {
            // Trims only when the table holds more than 100000 rows.
            if (DatabaseManager.forBiz(this.subBiz).getMsgDao().count() > 100000L) {
                Cursor cursor = null;
                try {
                    // Groups by target and lists each group with more than 30 rows along with its
                    // highest seq. Each listed conversation then loses its rows with seq at or
                    // below that value.
                    cursor = DatabaseManager.forBiz(this.subBiz).rawQuery2("select target,targetType, maxSeq from (select target,targetType ,count(*) as msgCount ,max(seq) as maxSeq from  kwai_message  group by target ) where  msgCount>30;");
                    if (cursor != null && cursor.moveToFirst()) {
                        clearBefore(cursor.getString(0), cursor.getInt(1), cursor.getLong(2));
                        do {
                            clearBefore(cursor.getString(0), cursor.getInt(1), cursor.getLong(2));
                        } while (cursor.moveToNext());
                    }
                } catch (Throwable e) {
                    MyLog.e("KwaiMsgBiz", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Throwable e2) {
            // Any failure, including in the count query, is logged and ends the trim.
            MyLog.e("KwaiMsgBiz", "clearMessageCapacityAsyc error:" + e2);
        }
    }

    private void clearBefore(final String target, final int targetType, final long messageSeq) {
        try {
            // Deletes every row of the conversation with seq at or below messageSeq; errors are
            // logged.
            queryBuilder(target, targetType).where(KwaiMsgDao.Properties.Seq.le(Long.valueOf(messageSeq)), new WhereCondition[0]).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            MyLog.e("KwaiMsgBiz", "fail on clear action", e);
        }
    }

    /**
     * Expects descending seq order: each pair of neighbours must differ by 0 or 1, or the earlier
     * row's placeholder minSeq must be 0 or 1 above the next seq. A null or empty list gives false
     * and a single row gives true. For example, 50, 49, 49, 48 is continuous, while 50, 47 is
     * continuous only if 50 carries a placeholder with minSeq 48 or 47.
     */
    public static boolean isSeqContinuous(List<KwaiMsg> messages) {
        if (messages == null || messages.size() == 0) {
            return false;
        }
        if (messages.size() == 1) {
            return true;
        }
        boolean continuous = true;
        for (int i = 0; i < messages.size() - 1; i++) {
            continuous = continuous && (messages.get(i).getSeq() - messages.get(i + 1).getSeq() == 1 || messages.get(i).getSeq() - messages.get(i + 1).getSeq() == 0 || (messages.get(i).getPlaceHolder() != null && (messages.get(i).getPlaceHolder().getMinSeq() - messages.get(i + 1).getSeq() == 1 || messages.get(i).getPlaceHolder().getMinSeq() - messages.get(i + 1).getSeq() == 0)));
        }
        return continuous;
    }

    public final List<KwaiMsg> findMessage(long seq, long clientSeq, String target, int targetType, String sender) {
        try {
            // Returns at most one row matching seq, clientSeq and sender, or an empty list on
            // error.
            return queryBuilder(target, targetType).where(KwaiMsgDao.Properties.Seq.eq(Long.valueOf(seq)), KwaiMsgDao.Properties.ClientSeq.eq(Long.valueOf(clientSeq)), KwaiMsgDao.Properties.Sender.eq(sender)).limit(1).build().list();
        } catch (Exception e) {
            MyLog.e("KwaiMsgBiz", e);
            return Collections.emptyList();
        }
    }
}

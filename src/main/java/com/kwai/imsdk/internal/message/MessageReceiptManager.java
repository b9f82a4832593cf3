/*
 * Fetches, caches and attaches per-message receipt records (TaskRecord) for one conversation. It
 * draws on an in-memory LRU cache, a local store reached through ReceiptBiz, and counts from
 * MessageClient. Each entry point filters a message list with the same rules. Messages from other
 * users get a default record with downloadedBytes Long.MIN_VALUE and totalBytes 1. Own messages
 * reuse a known record when totalBytes is 0 or downloadedBytes lies under 1000 ms before now. The
 * remaining own messages have their seqs looked up, and convertAndCache saves each result through
 * ReceiptBiz and puts it in the cache under buildCacheKey.
 */
package com.kwai.imsdk.internal.message;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.kuaishou.im.proto.basic.ReadTarget;
import com.kuaishou.im.proto.message.Metadata;
import com.kuaishou.im.proto.message.Timestamp;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.NetworkUtils;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.internal.biz.ReceiptBiz;
import com.kwai.imsdk.internal.client.MessageClient;
import com.kwai.imsdk.internal.db.KwaiReceiptDao;
import com.kwai.imsdk.internal.entity.TaskRecord;
import com.kwai.imsdk.internal.model.EntityListHolder;
import com.kwai.imsdk.internal.util.CollectionUtils;
import com.kwai.imsdk.msg.KwaiMsg;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessageReceiptManager {
    /**
     * Maps a ReadTarget to the decimal string of its uid.
     */
    private static final Function<ReadTarget, String> userIdExtractor = new Function() {
        @Override
        public final Object apply(Object obj) {
            return String.valueOf(((ReadTarget) obj).uid);
        }
    };
    /**
     * Creates one manager per sub-business key on demand. getInstance asks it for the key null.
     */
    private static final BizDispatcher<MessageReceiptManager> instances = new BizDispatcher() {
        @Override
        public final Object create(String subBiz) {
            return new MessageReceiptManager(subBiz, (byte) 0);
        }
    };
    /**
     * Holds at most 300 entries, counted per entry since sizeOf is not overridden. It is filled
     * only by convertAndCache, so it holds records that came back from MessageClient.
     */
    public final LruCache<String, TaskRecord> receiptCache = new LruCache(300);
    public final String subBiz;

    /**
     * Used by the dispatcher; the byte argument is dropped.
     */
    MessageReceiptManager(String subBiz, byte ignored) {
        this(subBiz);
    }

    private MessageReceiptManager(String subBiz) {
        this.subBiz = subBiz;
    }

    /**
     * startOffset carries the message seq; attachReceipts keys its lookup map on it. The filters
     * read downloadedBytes as a millisecond time, and treat totalBytes 0 as needing no refresh.
     */
    private static TaskRecord toEntity(Metadata metadata) {
        TaskRecord record = new TaskRecord();
        record.startOffset = metadata.seqId;
        record.endOffset = metadata.endOffset;
        record.totalBytes = metadata.totalBytes;
        record.downloadedBytes = metadata.downloadedBytes;
        return record;
    }

    /**
     * path and status take the conversation target and type, the same fields convertAndCache fills
     * from its arguments.
     */
    public static TaskRecord toEntityWithStatus(Timestamp timestamp, Metadata metadata) {
        TaskRecord entity = toEntity(metadata);
        entity.path = timestamp.targetId;
        entity.status = timestamp.targetType;
        return entity;
    }

    /**
     * The parts are joined with no separator, e.g. type 0, target "12", seq 3 gives "0123".
     */
    public static String buildCacheKey(int targetType, String target, long seq) {
        return String.valueOf(targetType) + target + String.valueOf(seq);
    }

    /**
     * Returns an empty list when not logged in or without network. Otherwise the result lists
     * records settled from cache or store first, then those fetched for stale or unknown own
     * messages. blockingGet runs the chain on the calling thread, and the MessageClient call
     * returns its list directly, so the caller waits for both.
     */
    @SuppressLint({"CheckResult"})
    public final List<TaskRecord> fetchReceipts(String target, int targetType, List<KwaiMsg> list) {
        final String finalTarget = target;
        final int finalTargetType = targetType;
        final List<KwaiMsg> msgs = list;
        final List<TaskRecord> arrayList = new ArrayList();
        if (!KwaiSignalManager.getInstance().getClientUserInfo().isLogin()) {
            MyLog.e("KwaiMessageReceiptManager", "not login when fetchReceiptMessagesStatus.");
            return arrayList;
        } else if (!NetworkUtils.hasNetwork(KwaiSignalManager.getInstance().getApplication())) {
            MyLog.e("KwaiMessageReceiptManager", "no network when fetchReceiptMessagesStatus.");
            return arrayList;
        } else {
            // The predicate has a side effect: records that need no fetch go straight into
            // arrayList. It returns true only for own messages whose seq must be requested.
            List seqs = (List) Observable.fromIterable(msgs).filter(new Predicate() {
                public final boolean test(Object obj) {
                    KwaiMsg kwaiMsg = (KwaiMsg) obj;
                    TaskRecord taskRecord = (TaskRecord) MessageReceiptManager.this.receiptCache.get(MessageReceiptManager.buildCacheKey(finalTargetType, finalTarget, kwaiMsg.getSeq()));
                    if (taskRecord == null) {
                        // A cache miss falls back to the stored receipt for that seq.
                        taskRecord = ReceiptBiz.getInstance(MessageReceiptManager.this.subBiz).getReceipt(finalTarget, finalTargetType, kwaiMsg.getSeq());
                    }
                    if (!TextUtils.equals(kwaiMsg.getSender(), KwaiSignalManager.getInstance().getClientUserInfo().getUserId())) {
                        List list = arrayList;
                        if (taskRecord == null) {
                            // default receipt for messages received from others
                            taskRecord = new TaskRecord(kwaiMsg.getTarget(), kwaiMsg.getTargetType(), kwaiMsg.getSeq());
                            taskRecord.downloadedBytes = Long.MIN_VALUE;
                            taskRecord.totalBytes = 1;
                        }
                        list.add(taskRecord);
                        return false;
                    } else if (taskRecord == null) {
                        return true;
                    } else {
                        // a known receipt is reused if it is final or younger than one second
                        if (taskRecord.totalBytes == 0 || System.currentTimeMillis() - taskRecord.downloadedBytes < 1000) {
                            arrayList.add(taskRecord);
                            return false;
                        }
                        return true;
                    }
                }
            }).map(new Function() {
                public final Object apply(Object obj) {
                    return ((KwaiMsg) obj).getSeq();
                }
            }).toList().blockingGet();
            // The server is called only when at least one seq passed the filter.
            if (!CollectionUtils.isEmpty((Collection) seqs)) {
                arrayList.addAll(convertAndCache(MessageClient.getInstance(this.subBiz).getReceiptCounts(target, targetType, seqs), target, targetType));
            }
            Log.d("KwaiReceipt", "fetchReceipt" + arrayList.toString());
            return arrayList;
        }
    }

    /**
     * Unlike fetchReceipts, it has no login or network check and returns nothing. Only freshly
     * fetched records are posted in one EntityListHolder, and nothing is posted when no seq is
     * selected or the reply converts to no records.
     */
    public final void fetchAndNotify(String target, int targetType, List<KwaiMsg> list) {
        final String finalTarget = target;
        final int finalTargetType = targetType;
        List seqs = (List) Observable.fromIterable(list).filter(new Predicate() {
            public final boolean test(Object obj) {
                KwaiMsg kwaiMsg = (KwaiMsg) obj;
                TaskRecord taskRecord = (TaskRecord) MessageReceiptManager.this.receiptCache.get(MessageReceiptManager.buildCacheKey(finalTargetType, finalTarget, kwaiMsg.getSeq()));
                if (taskRecord == null) {
                    taskRecord = ReceiptBiz.getInstance(MessageReceiptManager.this.subBiz).getReceipt(finalTarget, finalTargetType, kwaiMsg.getSeq());
                }
                // Records that need no refresh are skipped here rather than collected.
                if (TextUtils.equals(kwaiMsg.getSender(), KwaiSignalManager.getInstance().getClientUserInfo().getUserId())) {
                    // Selects own messages with no receipt, or with nonzero totalBytes and
                    // downloadedBytes at least 1000 ms old. Messages from others are never
                    // fetched.
                    return (taskRecord == null || (taskRecord.totalBytes != 0 && System.currentTimeMillis() - taskRecord.downloadedBytes >= 1000)) ? true : false;
                } else {
                    return false;
                }
            }
        }).map(new Function() {
            public final Object apply(Object obj) {
                return ((KwaiMsg) obj).getSeq();
            }
        }).toList().blockingGet();
        if (!CollectionUtils.isEmpty((Collection) seqs)) {
            List<TaskRecord> receipts = convertAndCache(MessageClient.getInstance(this.subBiz).getReceiptCounts(target, targetType, seqs), target, targetType);
            if (!CollectionUtils.isEmpty((Collection) receipts)) {
                EventBus.getDefault().post(new EntityListHolder(receipts));
            }
        }
    }

    /**
     * Reads only the cache in the filter and then the local store, with no server call. A message
     * from another user first gets a cached or default status, and its seq is selected only on a
     * cache miss. An own message is selected when it is uncached or stale.
     */
    public final void attachReceipts(String target, int targetType, List<KwaiMsg> list) {
        final String finalTarget = target;
        final int finalTargetType = targetType;
        List seqs = (List) Observable.fromIterable(list).filter(new Predicate() {
            public final boolean test(Object obj) {
                KwaiMsg kwaiMsg = (KwaiMsg) obj;
                TaskRecord taskRecord = (TaskRecord) MessageReceiptManager.this.receiptCache.get(MessageReceiptManager.buildCacheKey(finalTargetType, finalTarget, kwaiMsg.getSeq()));
                if (!TextUtils.equals(kwaiMsg.getSender(), KwaiSignalManager.getInstance().getClientUserInfo().getUserId())) {
                    TaskRecord status = taskRecord;
                    if (status == null) {
                        status = new TaskRecord(kwaiMsg.getTarget(), kwaiMsg.getTargetType(), kwaiMsg.getSeq());
                        status.downloadedBytes = Long.MIN_VALUE;
                        status.totalBytes = 1;
                    }
                    kwaiMsg.setReceiptStatus(status);
                    return taskRecord == null;
                } else if (taskRecord == null) {
                    return true;
                } else {
                    if (taskRecord.totalBytes == 0 || System.currentTimeMillis() - taskRecord.downloadedBytes < 1000) {
                        kwaiMsg.setReceiptStatus(taskRecord);
                        return false;
                    }
                    return true;
                }
            }
        }).map(new Function() {
            public final Object apply(Object obj) {
                return ((KwaiMsg) obj).getSeq();
            }
        }).toList().blockingGet();
        ReceiptBiz receiptBiz = ReceiptBiz.getInstance(this.subBiz);
        List<TaskRecord> receipts;
        if (CollectionUtils.isEmpty((Collection) seqs)) {
            MyLog.e("KwaiMsgReceiptBiz", "getMessageReceiptStatusBySeq empty input...");
            receipts = Collections.emptyList();
        } else if (seqs.size() == 1) {
            receipts = receiptBiz.getReceipts(target, targetType, (Long) seqs.get(0));
        } else {
            receipts = receiptBiz.queryBuilder(target, targetType).where(KwaiReceiptDao.Properties.SeqId.in(seqs)).list();
        }
        if (CollectionUtils.isEmpty((Collection) receipts)) {
            MyLog.d("KwaiMessageReceiptManager.attachReceiptFromDb return null.");
            return;
        }
        // Keyed by startOffset, so a later record with the same seq replaces an earlier one.
        // Messages without a stored record keep whatever status the filter set.
        Map hashMap = new HashMap();
        for (TaskRecord taskRecord : receipts) {
            hashMap.put(Long.valueOf(taskRecord.startOffset), taskRecord);
        }
        for (KwaiMsg kwaiMsg : list) {
            if (hashMap.containsKey(Long.valueOf(kwaiMsg.getSeq()))) {
                kwaiMsg.setReceiptStatus((TaskRecord) hashMap.get(Long.valueOf(kwaiMsg.getSeq())));
            }
        }
    }

    /**
     * Returns what saveReceipt gives back, while the cache keeps the entity built here.
     * metadata.seqId equals entity.startOffset, so the cache key matches the one the filters build
     * from the message seq.
     */
    private List<TaskRecord> convertAndCache(List<Metadata> list, String target, int targetType) {
        List arrayList = new ArrayList();
        for (Metadata metadata : list) {
            TaskRecord entity = toEntity(metadata);
            entity.status = targetType;
            entity.path = target;
            arrayList.add(ReceiptBiz.getInstance(this.subBiz).saveReceipt(entity, false));
            this.receiptCache.put(buildCacheKey(targetType, target, metadata.seqId), entity);
        }
        return arrayList;
    }

    /**
     * Returns the dispatcher's instance for the key null.
     */
    public static MessageReceiptManager getInstance() {
        return instances.get(null);
    }
}

/*
 * Stores TaskRecord rows in the per-biz receipt table, looked up by target id, target type and seq
 * id. saveReceipt reads the existing row first and writes only when the new record has more
 * downloaded bytes. It can also post a TypedCache event on the default EventBus that says whether
 * the row was new or replaced. Reads return the first match or null.
 */
package com.kwai.imsdk.internal.biz;

import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.imsdk.internal.d.DatabaseManager;
import com.kwai.imsdk.internal.db.KwaiReceiptDao;
import com.kwai.imsdk.internal.entity.TaskRecord;
import com.kwai.imsdk.internal.model.TypedCache;
import com.kwai.imsdk.internal.util.CollectionUtils;

import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public final class ReceiptBiz {
    private static final BizDispatcher<ReceiptBiz> instances = new BizDispatcher<ReceiptBiz>() {
        @Override
        public final ReceiptBiz create(String targetBiz) {
            return new ReceiptBiz(targetBiz);
        }
    };
    /**
     * Selects the database through DatabaseManager.forBiz, both for queries and for the database
     * name in events.
     */
    private final String targetBiz;

    public ReceiptBiz(String targetBiz) {
        this.targetBiz = targetBiz;
    }

    public static ReceiptBiz getInstance(String targetBiz) {
        return instances.get(targetBiz);
    }

    public final TaskRecord saveReceipt(TaskRecord receipt, boolean notify) {
        // The record's path, status and startOffset serve as target id, target type and seq id for
        // the lookup.
        TaskRecord oldReceipt = getReceipt(receipt.path, receipt.status, receipt.startOffset);
        // A stored row with as many or more downloaded bytes wins. With 500 stored and 300
        // offered, the old row is returned and nothing is written.
        if (oldReceipt != null && oldReceipt.downloadedBytes >= receipt.downloadedBytes) {
            return oldReceipt;
        }
        DatabaseManager.forBiz(this.targetBiz).getReceiptDao().insertOrReplace(receipt);
        if (notify) {
            List<TaskRecord> receipts = Collections.singletonList(receipt);
            // 1 marks a new row and 2 a replacement. The cache is tagged with the table name and
            // the database name.
            int actionType = oldReceipt == null ? 1 : 2;
            TypedCache pending = new TypedCache<>("kwai_receipt", DatabaseManager.forBiz(this.targetBiz).getDatabaseName());
            pending.putSecondaryItems(actionType, receipts);
            org.greenrobot.eventbus.EventBus.getDefault().post(pending);
        }
        return receipt;
    }

    public final TaskRecord getReceipt(String targetId, int targetType, long seqId) {
        List<TaskRecord> sources = getReceipts(targetId, targetType, seqId);
        if (!CollectionUtils.isEmpty(sources)) {
            // Returns the first matching row, or null when there is none.
            return sources.get(0);
        }
        return null;
    }

    public final List<TaskRecord> getReceipts(String partKey, int targetType, Long startSeqId) {
        // startSeqId is unboxed here, so it must not be null.
        return queryBySeq(partKey, targetType, startSeqId.longValue()).list();
    }

    public final QueryBuilder<TaskRecord> queryBuilder(String targetId, int targetType) {
        // Base query for one target; queryBySeq narrows it by seq id.
        return DatabaseManager.forBiz(this.targetBiz).getReceiptDao().queryBuilder().where(KwaiReceiptDao.Properties.TargetId.eq(targetId), KwaiReceiptDao.Properties.TargetType.eq(Integer.valueOf(targetType)));
    }

    private QueryBuilder<TaskRecord> queryBySeq(String target, int targetType, long seqId) {
        return queryBuilder(target, targetType).where(KwaiReceiptDao.Properties.SeqId.eq(Long.valueOf(seqId)), new WhereCondition[0]);
    }
}

/*
 * Queues real-show events in the database and uploads them in batches, with all queue work on one
 * background handler thread. report posts each event to that thread; saveEvent stores it and, once
 * at least three rows are queued, flushes the three lowest ids. flushEvents encodes the batch as a
 * Base64 protobuf grouped by llsid and asks the UploadFilter whether to send it. Accepted rows are
 * deleted, and while three or more remain, further flushes of up to thirty follow; rejected rows
 * stay queued and are marked delayed. Nothing is stored until init has run with a non-null
 * provider.
 */
package com.velbeno.gifshow.log.realshow;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Base64;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.realshow.log.nano.RealShowProto;
import com.velbeno.gifshow.log.db.greendao.LogDatabase;
import com.velbeno.gifshow.log.db.greendao.RealShowEventDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于缓存, 上传日志的类, 支持延迟上传日志
 */
public class RealShowEventReporter {

    /**
     * Shared by the singleton and started in its constructor, so every queue read and write of
     * this class runs serially on this one looper.
     */
    private static final HandlerThread thread = new HandlerThread("real_show_thread", Process.THREAD_PRIORITY_BACKGROUND);

    private static RealShowEventReporter instance;

    private RealShowEventDao dao;
    private Context appContext;
    private RealShowFilterProvider filterProvider;

    private UploadFilter filter;
    private boolean initialized;

    private Handler handler;

    private RealShowEventReporter() {
        thread.start();
        handler = new Handler(thread.getLooper());
        initialized = false;
    }

    public static RealShowEventReporter getInstance() {
        if (instance == null) {
            synchronized (RealShowEventReporter.class) {
                if (instance == null) {
                    instance = new RealShowEventReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Runs at most once: the flag is set before the provider check, so a first call with a null
     * provider leaves dao null and makes report drop every event for the rest of the process.
     */
    public synchronized final void init(Context context, RealShowFilterProvider filterProvider) {
        if (initialized) {
            return;
        }
        initialized = true;
        this.appContext = context.getApplicationContext();
        this.filterProvider = filterProvider;
        if (this.filterProvider == null) {
            return;
        }
        this.filter = filterProvider.getUploadFilter();
        this.dao = LogDatabase.getInstance(context).realShowEventDao;
    }

    public final void report(final RealShowEvent event) {
        // 初始化后, 才能使用
        if (dao == null || filterProvider == null || appContext == null) {
            return;
        }
        // Posting returns at once and the event is saved later on the handler thread, so the
        // caller must not change the event afterwards.
        handler.post(() -> saveEvent(event));
    }

    private void saveEvent(RealShowEvent event) {
        try {
            dao.insertOrReplace(event);

            // 满足条件, 上传条数
            if (dao.queryBuilder().count() >= 3) {
                flushEvents(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void flushEvents(long eventSize) {
        if (handler == null) {
            return;
        }

        if (filter == null) {
            return;
        }

        if (dao == null) {
            return;
        }

        // Narrows the long size for QueryBuilder.limit; a size above Integer.MAX_VALUE ends up as
        // Integer.MAX_VALUE.
        int limit = (int) eventSize;
        if (eventSize > Integer.MAX_VALUE) {
            limit = Integer.MAX_VALUE;
        }

        // Ascending id order sends the oldest queued events first.
        List<RealShowEvent> list = dao.queryBuilder()
                .limit(limit)
                .orderAsc(RealShowEventDao.Properties.Id)
                .list();
        if (list == null || list.isEmpty()) {
            return;
        }

        byte[] bytes = MessageNano.toByteArray(toProtoBatch(list));
        String dataBody = Base64.encodeToString(bytes, Base64.NO_WRAP);

        // Only the boolean answer is used here: true removes the batch from the queue, false keeps
        // it.
        boolean accept = filter.accept(dataBody);
        if (accept) {
            dao.deleteInTx(list);

            // 满足要求的条数还会继续上传
            if (dao.queryBuilder().count() >= 3) {
                // Posted rather than called, so the next batch of up to 30 runs as a separate
                // message after any saves already queued. For example, 35 remaining rows give a
                // flush of 30, then one of 5, then stop below three.
                handler.post(this::scheduleFlush);
            }
        } else {
            // 延迟上传, 持久化存储
            for (RealShowEvent event : list) {
                // Writing the flag back with insertOrReplace updates the same rows because each
                // carries its id; they stay queued for a later flush.
                event.isDelayLog = true;
            }
            dao.insertOrReplaceInTx(list);
        }
    }

    private void scheduleFlush() {
        try {
            // 最多上传 30 条
            flushEvents(30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按照 llsid 对事件进行分组
    private static RealShowProto.RealShowPackage toProtoBatch(List<RealShowEvent> knownEvents) {

        // HashMap gives the groups no fixed order; items inside a group keep the ascending-id
        // order of the input list.
        Map<Long, List<RealShowProto.RealShowItem>> batches = new HashMap<>();
        for (RealShowEvent event : knownEvents) {
            List<RealShowProto.RealShowItem> list = batches.get(event.llsid);
            if (list == null) {
                list = new ArrayList<>();
                batches.put(event.llsid, list);
            }

            try {
                // An event whose content fails to parse is skipped, but its llsid group already
                // exists, so a group can have no items; its row is still deleted if the batch is
                // accepted.
                RealShowProto.RealShowItem entry = MessageNano.mergeFrom(new RealShowProto.RealShowItem(), event.content);
                list.add(entry);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        RealShowProto.RealShowPackage wrapper = new RealShowProto.RealShowPackage();
        wrapper.groups = new RealShowProto.RealShowGroup[batches.size()];
        int i = 0;
        for (Map.Entry<Long, List<RealShowProto.RealShowItem>> entry : batches.entrySet()) {
            final RealShowProto.RealShowGroup wrapStat = new RealShowProto.RealShowGroup();
            wrapper.groups[i] = wrapStat;

            wrapStat.llsid = entry.getKey();
            wrapStat.items = entry.getValue().toArray(new RealShowProto.RealShowItem[entry.getValue().size()]);

            i++;
        }
        return wrapper;
    }

}

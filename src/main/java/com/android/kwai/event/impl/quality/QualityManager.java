/*
 * Buffers network request logs in a local database and uploads them in batches. addLog skips
 * blacklisted URLs, then posts to one background handler thread an insert followed by a row count.
 * Once the count reaches the configured limit, trySendLogToServer reads the oldest rows up to that
 * limit, sends them synchronously, deletes them on success and reposts itself while enough rows
 * remain. init must be called before any log is accepted, and addLog ignores logs that arrive
 * earlier.
 */
package com.android.kwai.event.impl.quality;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import cn.elnenia.android.lib.utils.NetworkUtil;

import com.android.kwai.event.impl.quality.net.NetCostInfo;
import com.kwai.android.quality.db.NetCostInfoDao;
import com.kwai.android.quality.db.QualityDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 统计sdk的中枢，负责接收、发送log数据
 * 思路是：先将所有统计的log存到本地数据库
 * 再根据策略将log发送到服务端，成功后就删除本地的log
 */
public class QualityManager {
    private static QualityManager ourInstance = null;

    /**
     * Lazily creates the single instance, whose constructor starts the worker thread.
     */
    public static QualityManager getInstance() {
        if (ourInstance == null) {
            synchronized (QualityManager.class) {
                if (ourInstance == null) {
                    ourInstance = new QualityManager();
                }
            }
        }
        return ourInstance;
    }

    /**
     * A static thread that the constructor starts; it runs only once because the constructor is
     * reached once through getInstance.
     */
    private static final HandlerThread thread = new HandlerThread("quality_thread", Thread.MAX_PRIORITY);

    /**
     * All database inserts and uploads run in order on this handler's thread.
     */
    private final Handler mWorkHandler;

    private boolean isInit;

    private IQualityConfiguration mQualityConfiguration;
    private IQualitySender mQualitySender;
    private Context mContext;
    private NetCostInfoDao mDao;

    public synchronized void init(Context context, boolean debug, IQualityConfiguration configuration) {
        // Only the first call takes effect, and later configurations are ignored.
        if (isInit) return;
        isInit = true;
        mQualityConfiguration = configuration;
        this.mContext = context.getApplicationContext();
        // The DAO is obtained from the context passed in, not the application context stored
        // above.
        this.mDao = QualityDatabase.getInstance(context).netCostInfoDao;
        mQualitySender = configuration.createQualitySender();
    }

    /**
     * Private so that instances come only from getInstance; it blocks on getLooper until the
     * thread has prepared its looper.
     */
    private QualityManager() {
        thread.start();
        mWorkHandler = new Handler(thread.getLooper());
        isInit = false;
    }

    /**
     * 添加log到数据库
     *
     * @param info log
     */
    public void addLog(NetCostInfo info) {
        // Logs that arrive before init are dropped before the configuration is read.
        if (mDao == null || !assertInit())
            return;
        // A null or empty blacklist skips URL parsing entirely.
        List<Uri> blackList = mQualityConfiguration.getQualityBlackList();
        if (blackList != null && !blackList.isEmpty()) {
            Uri uri = Uri.parse(info.mRequestUrl);
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(uri.getScheme()).authority(uri.getAuthority()).path(uri.getPath());
            uri = builder.build();
            if (blackList.contains(uri)) {
                return;
            }
        }
        if (mDao == null || !assertInit())
            return;

        if (mWorkHandler == null)
            return;

        // The post is made while holding the handler's monitor.
        synchronized (mWorkHandler) {
            mWorkHandler.post(() -> {
                try {
                    mDao.insertOrReplace(info);
                    // The count covers every stored row after the insert; with a limit of 50, the
                    // insert that makes the 50th row triggers an upload.
                    long count = mDao.queryBuilder().count();
                    if (count >= mQualityConfiguration.getQualityPostCountLimit())
                        trySendLogToServer(count);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        }
    }

    /**
     * 本地database中的log数量达到一定值后，并且网络可用，
     * 尝试将log上报到服务端
     */
    private void trySendLogToServer(long count) {
        if (mWorkHandler == null) return;
        if (mDao == null) return;
        // Without a connection the rows stay stored, and the next attempt waits until another
        // insert pushes the count to the limit.
        if (!NetworkUtil.isNetworkConnected(mContext))
            return;
        final List<NetCostInfo> logList = new ArrayList<>();
        // The oldest rows by id go first. With a limit of 50 and 120 rows, ids 1–50 are sent, 70
        // remain and a repost sends the next 50, leaving 20 until more logs arrive.
        if (count >= mQualityConfiguration.getQualityPostCountLimit()) {
            logList.addAll(mDao.queryBuilder()
                    .limit(mQualityConfiguration.getQualityPostCountLimit())
                    .orderAsc(NetCostInfoDao.Properties.Id)
                    .list());
        } else {
            logList.addAll(mDao.queryBuilder()
                    .limit((int) count)
                    .orderAsc(NetCostInfoDao.Properties.Id)
                    .list());
        }
        // Blocks the worker thread until the sender returns; false keeps the rows for a later
        // attempt.
        boolean success = mQualitySender.sendSync(logList);
        if (success) {
            mDao.deleteInTx(logList);
            long newCount = mDao.queryBuilder().count();
            if (newCount >= mQualityConfiguration.getQualityPostCountLimit()) {
                // Posted rather than looped, so inserts already queued on the handler run between
                // batches.
                mWorkHandler.post(() -> {
                    try {
                        trySendLogToServer(newCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * init sets both the flag and the context.
     */
    private boolean assertInit() {
        return isInit && mContext != null;
    }
}

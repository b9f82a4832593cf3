/*
 * Stores incoming push messages and turns at most one stored message into a system notification
 * per pass. process hands a batch to a fixed thread pool. The worker drops disabled messages,
 * stamps the rest with their channel and an unshown flag, reports each one as waiting or
 * duplicated, saves them when storage allows, and then calls tryToShowPushNotification. That
 * method runs under the class lock. It picks one pending message from the database, applies
 * frequency control, builds the notification, posts it through the main handler, marks it shown,
 * and updates the counters that PushFrequencyController reads.
 */
package com.android.kwai.foundation.push.core;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.prefs.KeyValueStore;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.push.PushManager;
import com.android.kwai.foundation.push.channels.PushChannel;
import com.android.kwai.foundation.push.notification.DefaultLargeIconDecorator;
import com.android.kwai.foundation.push.notification.RemotePictureDecorator;
import com.android.kwai.foundation.push.model.bean.PushMessage;
import com.android.kwai.foundation.push.model.dao.PushDatabase;
import com.android.kwai.foundation.push.model.util.PushMessageUtils;
import com.android.kwai.foundation.push.statistic.PushStatisticManager;
import com.kwai.android.foundation.concurrent.ThreadPools;

import java.util.List;

public final class PushProcessor {

    /**
     * Returns immediately; the database work runs on the fixed pool, so a broadcast receiver
     * calling this does not block.
     */
    static void process(Context context, List<PushMessage> pushMessages, PushChannel pushChannel) {
        L.d("PushProcessor", "process() called with: context = [" + context + "], pushMessages = [" + pushMessages + "], pushChannel = [" + pushChannel + "]");
        ThreadPools.submitToFixed(() -> processInternal(context, pushMessages, pushChannel));
    }

    /**
     * Static synchronized: each caller finishes picking, showing and marking its message before
     * the next caller starts.
     */
    static synchronized void tryToShowPushNotification(Context context) {
        L.d("PushProcessor", "tryToShowPushNotification() called with: context = [" + context + "]");
        if (context == null) {
            L.e("PushProcessor", "tryToShowPushNotification: context is null");
            return;
        }
        if (!PushManager.SingletonHolder.getInstance().config.isPushEnabled()) {
            L.e("PushProcessor", "tryToShowPushNotification: Push is closed!");
            return;
        }

        PushMessage pushMessage;
        // 频控
        if (!PushManager.SingletonHolder.getInstance().config.isContentPushEnabled() || !PushFrequencyController.canShowPush(2)) {
            pushMessage = PushDatabase.getInstance(context).getPushMessageDao().getNextPendingNormalMessage(System.currentTimeMillis());
        } else if (!PushManager.SingletonHolder.getInstance().config.isContentPriorityEnabled()) {
            pushMessage = PushDatabase.getInstance(context).getPushMessageDao().getNextPendingMessage(System.currentTimeMillis());
        } else {
            pushMessage = PushDatabase.getInstance(context).getPushMessageDao().getNextPendingSpecialMessage(System.currentTimeMillis());
        }

        // 从数据库加载的消息为空
        if (pushMessage == null) {
            L.d("PushProcessor", "tryToShowPushNotification: Loaded any message from database!");
            return;
        }

        // 判断 message 是否已经失效
        if (PushMessageUtils.isMessageDisabled(pushMessage)) {
            L.d("PushProcessor", "tryToShowPushNotification: This push message is disabled!");
            reportMessageStatus(pushMessage, "discard");
            return;
        }

        processNotification(context, pushMessage);
    }


    private static void processNotification(Context context, PushMessage pushMessage) {
        L.d("PushProcessor", "processNotification() called with: context = [" + context + "], pushMessage = [" + pushMessage + "]");
        if (context == null || pushMessage == null) {
            L.e("PushProcessor", "processNotification: context or pushMessage is null!");
            return;
        }

        // 频控
        if (!pushMessage.getSkipFrequencyControl()
            && !PushFrequencyController.canShowPush(pushMessage.getMessageType())) {
            L.d("PushProcessor", "processNotification: Intercepted by frequency control logic.");
            reportMessageStatus(pushMessage, "freqcontrol");
            return;
        }

        // 创建点击后跳转的 intent
        Intent targetIntent = createIntentWithPushMessage(pushMessage);

        // 创建 通知体
        Pair<Integer, NotificationCompat.Builder> notifyPair = createNotifyBuilder(context, pushMessage, targetIntent);

        // 展示出来
        if (!showNotification(context, pushMessage, notifyPair)) {
            return;
        }

        // 上报已经展示的 push
        reportMessageStatus(pushMessage, "notified");

        // 已展示的标记
        pushMessage.setHasShown(true);
        // insert writes the hasShown flag back to the message's stored record.
        PushDatabase.getInstance(context).getPushMessageDao().insert(pushMessage);

        // 更新展示频率记录
        updateFrequencyRecord(pushMessage.getMessageType());
    }


    private static Intent createIntentWithPushMessage(PushMessage pushMessage) {
        L.d("PushProcessor", "createIntentWithPushMessage() called with: pushMessage = [" + pushMessage + "]");
        // An empty uri is only logged; the router still builds an intent from it.
        if (TextUtils.isEmpty(pushMessage.getUri())) {
            L.e("PushProcessor", "createIntentWithPushMessage: the uri of push message is null!");
        }
        Intent targetIntent = PushManager.SingletonHolder.getInstance().router.buildIntent(pushMessage.getUri());
        targetIntent.putExtra("provider", pushMessage.getChannel());
        targetIntent.putExtra("server_key", pushMessage.getServerKey());
        targetIntent.putExtra("message_id", pushMessage.getId());
        return targetIntent;
    }

    private static Pair<Integer, NotificationCompat.Builder> createNotifyBuilder(Context context, PushMessage pushMessage, Intent targetIntent) {
        L.d("PushProcessor", "createNotifyBuilder() called with: context = [" + context + "], pushMessage = [" + pushMessage + "], intent = [" + targetIntent + "]");
        if (context == null || pushMessage == null) {
            L.e("PushProcessor", "createNotifyBuilder: at less one of prams is null!");
            return null;
        }
        // 样式 2 为大图通知
        if (pushMessage.getStyle() != 2) {
            return new DefaultLargeIconDecorator().createNotification(context, pushMessage, targetIntent);
        }
        return new RemotePictureDecorator().createNotification(context, pushMessage, targetIntent);
    }

    private static boolean showNotification(Context context, PushMessage pushMessage, Pair<Integer, NotificationCompat.Builder> notifyPair) {
        L.d("PushProcessor", "showNotification() called with: context = [" + context + "], pushMessage = [" + pushMessage + "], notifyPair = [" + notifyPair + "]");
        if (notifyPair == null || notifyPair.second == null) {
            L.e("PushProcessor", "showNotification: notifyPair or its second is null!");
            return false;
        }

        // The router turns the decorator's suggested id and the message into the final
        // notification id; posting again with the same id replaces the existing notification.
        int notifyId = PushManager.SingletonHolder.getInstance().router.resolveNotificationId(notifyPair.first, pushMessage);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            L.e("PushProcessor", "showNotification: the instance of NotificationManager is null!");
            return false;
        }
        // The notification is built and posted later on the main thread, so true means it was
        // queued, not that it is already on screen.
        PushManager.SingletonHolder.getInstance().mainHandler.post(() -> postNotification(nm, notifyId, notifyPair));
        L.d("PushProcessor", "processNotification: message has been notified");
        return true;
    }

    private static void postNotification(NotificationManager nm, int notifyId, Pair<Integer, NotificationCompat.Builder> notifyPair) {
        nm.notify(notifyId, notifyPair.second.build());
    }


    /**
     * Free space on external storage is block size times available blocks and must exceed
     * 5,242,880 bytes (5 MiB). For example, 4096-byte blocks need more than 1,280 free blocks. Any
     * exception counts as not enough space.
     */
    private static boolean hasEnoughStorage() {
        try {
            StatFs stat = new StatFs(Environment
                .getExternalStorageDirectory().getAbsolutePath());
            long blockSize = stat.getBlockSizeLong();
            long availiableBloackCount = stat.getAvailableBlocksLong();
            return blockSize * availiableBloackCount > 5242880L;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Classifies each incoming message against ids already in the table: a match is reported as
     * duplicated, anything else as wait_show. This runs before insertAll, so the batch's own ids
     * are not yet in the table.
     */
    private static void reportReceivedStatus(Context context, List<PushMessage> pushMessages) {
        L.d("PushProcessor", "statisticReceivedWithStatus() called with: context = [" + context + "], pushMessages = [" + pushMessages + "]");
        List<String> existMsgIdList = PushDatabase.getInstance(context).getPushMessageDao().getAllIds();
        // With an empty table nothing can be a duplicate, so the per-message contains lookups are
        // skipped.
        if (existMsgIdList.isEmpty()) {
            for (PushMessage pushMessage : pushMessages) {
                reportMessageStatus(pushMessage, "wait_show");
            }
            return;
        }

        for (PushMessage pushMessage : pushMessages) {
            if (existMsgIdList.contains(pushMessage.getId())) {
                reportMessageStatus(pushMessage, "duplicated");
            } else {
                reportMessageStatus(pushMessage, "wait_show");
            }
        }
    }

    private static void reportMessageStatus(PushMessage pushMessage, String pushStatus) {
        L.d("PushProcessor", "statisticMessageReceived() called with: pushMessage = [" + pushMessage + "]");
        PushStatisticManager.InstanceHolder.getInstance().logMessageReceived2(pushMessage, pushStatus);
    }

    private static void processInternal(Context context, List<PushMessage> pushMessages, PushChannel pushChannel) {
        L.d("PushProcessor", "processInternal() called with: context = [" + context + "], pushMessages = [" + pushMessages + "], pushChannel = [" + pushChannel + "]");
        if (context == null || pushMessages == null || pushChannel == null) {
            L.e("PushProcessor", "processInternal: Have some param is empty!");
            return;
        }

        // With push disabled, every message is reported as closed and nothing is stored or shown.
        if (!PushManager.SingletonHolder.getInstance().config.isPushEnabled()) {
            L.d("PushProcessor", "processInternal: Push is closed!");
            for (PushMessage pushMessage : pushMessages) {
                reportMessageStatus(pushMessage, "closed");
            }
            return;
        }

        // 消除已经失效的消息
        PushMessageUtils.removeDisabledMessages(pushMessages);

        if (!pushMessages.isEmpty()) {

            for (PushMessage pushMessage : pushMessages) {
                // Each kept message starts unshown and takes the channel it arrived on, replacing
                // any channel value from the payload.
                pushMessage.setHasShown(false);
                pushMessage.setChannel(pushChannel.name);
            }
            // 存储 pushMessage
            storePushMessage(context, pushMessages);

            // 清除 pushMessage 表中的无效消息
            PushMessageUtils.clearInvalidPushMessages(context);
        } else {
            L.d("PushProcessor", "processInternal: All messages have been disabled!");
        }
        // 尝试显示一条消息
        tryToShowPushNotification(context);
    }


    private static void storePushMessage(Context context, List<PushMessage> pushMessages) {
        L.d("PushProcessor", "storePushMessage() called with: context = [" + context + "], pushMessage = [" + pushMessages + "]");
        reportReceivedStatus(context, pushMessages);
        // Statuses are reported before the storage check; with 5 MiB or less free, the batch is
        // reported but not inserted.
        if (hasEnoughStorage()) {
            PushDatabase.getInstance(context).getPushMessageDao().insertAll(pushMessages);
        }
    }

    /**
     * Moves the last display time into the second-last slot and stores the current elapsed time as
     * the last. On a new day both daily counters restart at 1, including the type-2 counter when
     * this message has another type; for example, a type-1 display at the start of a day sets both
     * to 1. On the same day the total goes up by one, and the type-2 counter goes up only for type
     * 2. The wall-clock timestamp is written last, after isToday has read the old value.
     */
    private static void updateFrequencyRecord(int messageType) {
        L.d("PushFrequencyController", "updateFrequencyRecord() called with: messageType = [" + messageType + "]");
        KeyValueStore pushStore = SharedStorage.getApplyPrefs("kwai_push_data");
        long lastShownElapsedRealTime = pushStore.getLong("NOTIFY_LAST_SHOWN_ELAPSED_REALTIME");

        long currentElapsedRealtime = SystemClock.elapsedRealtime();
        pushStore.putLong("NOTIFY_LAST_SHOWN_ELAPSED_REALTIME", currentElapsedRealtime);
        pushStore.putLong("NOTIFY_SECOND_LAST_SHOWN_ELAPSED_REALTIME", lastShownElapsedRealTime);

        L.d("PushFrequencyController", "updateFrequencyRecord: new lastShownElapsedRealtime = " + currentElapsedRealtime
            + ", new secondLastShownElapsedRealtime = " + lastShownElapsedRealTime);

        long lastShownTimestamp = pushStore.getLong("NOTIFY_LAST_SHOWN_TIME_STAMP");
        if (!DateUtils.isToday(lastShownTimestamp)) {
            L.d("PushFrequencyController", "canShowPush: This another day, reset all shown time to 1.");
            pushStore.putInt("NOTIFY_TODAY_SHOWN_TIMES", 1);
            pushStore.putInt("NOTIFY_CONTENT_TODAY_SHOWN_TIMES", 1);
        } else {
            int shownTimes = pushStore.getInt("NOTIFY_TODAY_SHOWN_TIMES") + 1;
            pushStore.putInt("NOTIFY_TODAY_SHOWN_TIMES", shownTimes);
            L.d("PushFrequencyController", "updateFrequencyRecord: new todayShownTimes = " + shownTimes);

            if (messageType == 2) {
                int contentShownTimes = pushStore.getInt("NOTIFY_CONTENT_TODAY_SHOWN_TIMES") + 1;
                pushStore.putInt("NOTIFY_CONTENT_TODAY_SHOWN_TIMES", contentShownTimes);
                L.d("PushFrequencyController", "updateFrequencyRecord: new todayContentShownTimes = " + contentShownTimes);
            }
        }

        pushStore.putLong("NOTIFY_LAST_SHOWN_TIME_STAMP", System.currentTimeMillis());
        L.d("PushFrequencyController", "updateFrequencyRecord: new lastShownTimestamp = " + lastShownTimestamp);
    }

}

/*
 * Decides whether a push notification may be shown now, using records in the shared push store
 * that PushProcessor.updateFrequencyRecord writes after each display. The checks run in order and
 * the first failure returns false. A display needs at least 5 minutes since the last one and 1
 * hour since the one before it, both measured on the elapsed-realtime clock. It also needs fewer
 * than 8 displays today and, for message type 2, fewer than 4. A new calendar day resets the daily
 * counters and allows the display at once.
 */
package com.android.kwai.foundation.push.core;

import android.os.SystemClock;
import android.text.format.DateUtils;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.prefs.KeyValueStore;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

/**
 * @Description: push 消息显示频控
 */
final class PushFrequencyController {

    static boolean canShowPush(int messageType) {
        L.d("PushFrequencyController", "canShowPush() called with: messageType = [" + messageType + "]");
        KeyValueStore pushStore = SharedStorage.getApplyPrefs("kwai_push_data");
        long KeylastShownElapsedRealtime = pushStore.getLong("NOTIFY_LAST_SHOWN_ELAPSED_REALTIME");
        final long currentElapsedRealtime = SystemClock.elapsedRealtime();
        long distanceFromLastTime = currentElapsedRealtime - KeylastShownElapsedRealtime;
        L.d("PushFrequencyController", "canShowPush: lastShownElapsedRealtime = " + KeylastShownElapsedRealtime
            + ", currentElapsedRealtime = " + currentElapsedRealtime + ", distanceFromLastTime = " + distanceFromLastTime);
        boolean hasRebooted = false;
        // Elapsed realtime restarts at boot, so a stored time later than now means a reboot
        // happened. Both stored times are zeroed and both interval checks are skipped for this
        // call.
        if (distanceFromLastTime < 0) {
            L.w("PushFrequencyController", "canShowPush: The device has been rebooted.");
            pushStore.putLong("NOTIFY_LAST_SHOWN_ELAPSED_REALTIME", 0L);
            pushStore.putLong("NOTIFY_SECOND_LAST_SHOWN_ELAPSED_REALTIME", 0L);
            hasRebooted = true;
        }
        // 间隔时间小于 5 分钟不通知
        if (!hasRebooted && distanceFromLastTime < 300000L) {
            L.d("PushFrequencyController", "canShowPush: distance from last shown time is less than 5 minutes!");
            return false;
        }

        long secondLastShownElapsedRealtime = pushStore.getLong("NOTIFY_SECOND_LAST_SHOWN_ELAPSED_REALTIME");
        long distanceFromSecondLastTime = currentElapsedRealtime - secondLastShownElapsedRealtime;
        L.d("PushFrequencyController", "canShowPush: secondLastShownElapsedRealtime = " + secondLastShownElapsedRealtime
            + ", distanceFromSecondLastTime = " + distanceFromSecondLastTime);
        // 与倒数第二次的间隔时间小于 1 小时不通知
        if (!hasRebooted && secondLastShownElapsedRealtime != 0 && distanceFromSecondLastTime < DateUtils.HOUR_IN_MILLIS) {
            L.d("PushFrequencyController", "canShowPush: distance from second last shown time is less than 1 hour!");
            return false;
        }

        // 每天消息显示频控
        long lastShownTimestamp = pushStore.getLong("NOTIFY_LAST_SHOWN_TIME_STAMP");
        L.d("PushFrequencyController", "canShowPush: lastShownTimestamp = " + lastShownTimestamp);
        // DateUtils.isToday compares wall-clock time in the local time zone. The first check on a
        // new day zeroes both daily counters and allows the display without looking at the caps.
        if (!DateUtils.isToday(lastShownTimestamp)) {
            L.d("PushFrequencyController", "canShowPush: This another day!");
            pushStore.putInt("NOTIFY_TODAY_SHOWN_TIMES", 0);
            pushStore.putInt("NOTIFY_CONTENT_TODAY_SHOWN_TIMES", 0);
            return true;
        }

        // 当天显示超过 8 次不显示
        int todayShownTimes = pushStore.getInt("NOTIFY_TODAY_SHOWN_TIMES");
        L.d("PushFrequencyController", "canShowPush: todayShownTimes = " + todayShownTimes);
        // This total cap applies to every message type; type 2 has a second, lower cap below.
        if (todayShownTimes >= 8) {
            L.d("PushFrequencyController", "canShowPush: Today message's shown time has beyond the max show time in day!");
            return false;
        }

        // 当天内容消息显示超过 4 次不显示
        if (messageType == 2) {
            int todayContentShownTimes = pushStore.getInt("NOTIFY_CONTENT_TODAY_SHOWN_TIMES");
            L.d("PushFrequencyController", "canShowPush: todayContentShownTimes = " + todayContentShownTimes);
            if (todayContentShownTimes >= 4) {
                L.d("PushFrequencyController", "canShowPush: Today content message's shown time has beyond the max show time in day!");
                return false;
            }
        }

        L.d("PushFrequencyController", "canShowPush() returned: true, allow to show notify.");
        return true;
    }

}

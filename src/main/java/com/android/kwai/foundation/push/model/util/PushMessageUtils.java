/*
 * Filters push messages by type against the push config and clears stored messages that have
 * expired or exceed a limit. Each dropped message is logged to PushStatisticManager with a reason
 * string. removeDisabledMessages walks a list and asks isMessageDisabled about each element,
 * removing matches in place. clearInvalidPushMessages works on the database through
 * PushMessageDao.
 */
package com.android.kwai.foundation.push.model.util;

import android.content.Context;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.push.PushManager;
import com.android.kwai.foundation.push.model.bean.PushMessage;
import com.android.kwai.foundation.push.model.dao.PushDatabase;
import com.android.kwai.foundation.push.model.dao.PushMessageDao;
import com.android.kwai.foundation.push.statistic.PushStatisticManager;

import java.util.Iterator;
import java.util.List;

/**
 * Used to preprocess {@link PushMessage}.
 */
public final class PushMessageUtils {
    private static final String TAG = "PushMessageUtils";

    /**
     * remove {@link PushMessage}s that need disabled
     *
     * @param pushMessages input {@link PushMessage}s
     */
    public static void removeDisabledMessages(List<PushMessage> pushMessages) {
        L.d(TAG, "removeDisabledMessage() called with: pushMessages = [" + pushMessages + "]");
        if (pushMessages.isEmpty()) {
            L.d(TAG, "removeDisabledMessage: pushMessages is empty.");
            return;
        }
        // Removing through the iterator rather than the list avoids a
        // ConcurrentModificationException during the walk; the caller's list must be mutable and
        // is changed in place.
        Iterator<PushMessage> iterator = pushMessages.iterator();
        while (iterator.hasNext()) {
            if (isMessageDisabled(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * check if a {@link PushMessage} is disabled
     *
     * @param pushMessage input {@link PushMessage}
     * @return if disabled, return true, otherwise return false
     */
    public static boolean isMessageDisabled(PushMessage pushMessage) {
        L.d(TAG, "isMessageDisabled() called with: pushMessage = [" + pushMessage + "]");
        // A null message is dropped without a statistics entry, since there is no message to log
        // against.
        if (pushMessage == null || pushMessage.getMessageType() == null) {
            L.e(TAG, "isMessageDisabled: pushMessage or ite messageType is null!");
            if (pushMessage != null) {
                PushStatisticManager.InstanceHolder.getInstance().logMessageReceived2(pushMessage, "sneaked");
            }
            return true;
        }

        // Both config flags are read again on each call, so a config change takes effect from the
        // next message checked.
        boolean isMessagePushEnabled = PushManager.SingletonHolder.getInstance().config.isPullEnabled();
        boolean isContentPushEnabled = PushManager.SingletonHolder.getInstance().config.isContentPushEnabled();

        // Types 0 and 1 share the isPullEnabled flag and type 2 uses isContentPushEnabled; when
        // the matching flag is off, the message is logged as closed and dropped. Any other value,
        // such as 3 or the 4 returned for an absent type, is logged as sneaked and dropped.
        switch (pushMessage.getMessageType()) {
            case 0:
                // fall through
            case 1:
                if (!isMessagePushEnabled) {
                    L.d(TAG, "isMessageDisabled: messageType = " + pushMessage.getMessageType() + ", and isMessagePushEnable = false");
                    PushStatisticManager.InstanceHolder.getInstance().logMessageReceived2(pushMessage, "closed");
                    return true;
                }
                return false;

            case 2:
                if (!isContentPushEnabled) {
                    L.d(TAG, "isMessageDisabled: messageType = " + pushMessage.getMessageType() + ", and isContentPushEnable = false");
                    PushStatisticManager.InstanceHolder.getInstance().logMessageReceived2(pushMessage, "closed");
                    return true;
                }
                return false;

            default:
                L.e(TAG, "isMessageDisabled: messageType is 'OTHER' or 'UNKNOW'");
                PushStatisticManager.InstanceHolder.getInstance().logMessageReceived2(pushMessage, "sneaked");
                return true;
        }
    }

    /**
     * deletes expired and overflow {@link PushMessage}s.
     *
     * @param context context
     */
    public static void clearInvalidPushMessages(Context context) {
        L.d(TAG, "clearInvalidPushMessages() called with: context = [" + context + "]");
        PushMessageDao pushMessageDao = PushDatabase.getInstance(context).getPushMessageDao();

        // One timestamp is passed to both the expired query and deleteExpired, so both calls use
        // the same cutoff.
        long nowMillis = System.currentTimeMillis();

        // Expired messages are logged before deleteExpired removes their rows. Ones already shown
        // are skipped, so only messages that expired without being shown are reported as expired.
        for (PushMessage expiredMessage : pushMessageDao.getExpiredMessages(nowMillis)) {
            if (expiredMessage.getHasShown()) {
                continue;
            }
            PushStatisticManager.InstanceHolder.getInstance().logMessageReceived2(expiredMessage, "expired");
        }
        int countExpired = pushMessageDao.deleteExpired(nowMillis);
        L.d(TAG, "clearInvalidPushMessages: deleted " + countExpired + " expired messages");

        // Each message returned as beyond the limit is logged as overflow, and only then does
        // trimShownMessages run.
        for (PushMessage overflowMessage : pushMessageDao.getUnshownMessagesBeyondLimit()) {
            PushStatisticManager.InstanceHolder.getInstance().logMessageReceived2(overflowMessage, "overflow");
        }
        int countOverflow = pushMessageDao.trimShownMessages();
        L.d(TAG, "clearInvalidPushMessages: deleted " + countOverflow + " overflow messages");
    }
}

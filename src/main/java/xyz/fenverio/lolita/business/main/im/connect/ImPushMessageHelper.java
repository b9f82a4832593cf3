/*
 * Turns message ids into sender ids and sender ids into notification ids, and cancels by the
 * latter. The same sender always maps to the same int, so posting and cancelling agree.
 */
package xyz.fenverio.lolita.business.main.im.connect;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import cn.elnenia.android.lib.ContextProvider;

/**
 * Ids of the chat-message notifications. A message id is "prm<sender>_<receiver>_<millis>" (the
 * "prm" prefix only on local pushes); each sender has one notification id, so a new message from
 * the same sender replaces the shown one.
 */
public final class ImPushMessageHelper {
    private static final String PREFIX = "prm";

    private ImPushMessageHelper() {
    }

    /** The sender of a message id, e.g. "12" for "prm12_34_1600000000000"; null when there is none. */
    public static String parseMessageId(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return null;
        }
        // The prefix is optional: "prm7_9_5" and "7_9_5" both give "7", while "prm_9_5" leaves an
        // empty first part and returns null.
        String id = messageId.startsWith(PREFIX) ? messageId.substring(PREFIX.length()) : messageId;
        String sender = id.split("_")[0];
        return TextUtils.isEmpty(sender) ? null : sender;
    }

    /** The notification id of a sender's messages. */
    public static int notificationId(String senderId) {
        // The prefix is added before hashing, so the id is the String hash of, for example,
        // "prm7", which is the same on every run.
        return (PREFIX + senderId).hashCode();
    }

    /** Removes the shown notification of a sender's messages. */
    public static void cancelBySenderId(String senderId) {
        NotificationManager manager = (NotificationManager) ContextProvider.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId(senderId));
        }
    }
}

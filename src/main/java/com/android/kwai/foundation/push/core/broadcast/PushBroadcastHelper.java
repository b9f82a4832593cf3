/*
 * Sends two in-app broadcasts through the PushManager singleton's application context. One only
 * asks for a push to be shown. The other carries a list of PushMessage parcels plus a provider
 * string. Both set the app's own package as the target, so only receivers in that package get
 * them.
 */
package com.android.kwai.foundation.push.core.broadcast;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.push.PushManager;
import com.android.kwai.foundation.push.model.bean.PushMessage;

import java.util.ArrayList;

public final class PushBroadcastHelper {
    private static final String TAG = "PushProcessBroadcastHel";

    /**
     * sends a broadcast to the app's own package asking it to show a push
     */
    public static void sendPushShowBroadcast() {
        Log.d(TAG, "sendPushShowBroadcast() called");

        Intent intent = new Intent("kwai.intent.action.SHOW_PUSH");
		
		intent.setPackage(PushManager.SingletonHolder.getInstance().appContext.getPackageName());
		
        PushManager.SingletonHolder.getInstance().appContext.sendBroadcast(intent);
    }

    /**
     * sends a broadcast to the app's own package with a list of messages and their provider
     */
    public static void sendPushProcessBroadcast(ArrayList<PushMessage> pushMessage, String provider) {
        Log.d(TAG, "sendPushProcessBroadcast() called with: pushMessage = [" + pushMessage + "], provider = [" + provider + "]");
        // An empty list, or an empty or null provider, logs and returns, so no broadcast goes out
        // with only some of its extras.
        if (pushMessage.isEmpty() || TextUtils.isEmpty(provider)) {
            L.e(TAG, "sendPushProcessBroadcast: one of params is emptry");
            return;
        }

        Intent intent = new Intent("kwai.intent.action.PROCESS_PUSH");
		
		intent.setPackage(PushManager.SingletonHolder.getInstance().appContext.getPackageName());
        // The list travels as parcels, so the receiving side rebuilds each PushMessage through its
        // CREATOR; these two extra keys must match what the receiver reads.
        intent.putParcelableArrayListExtra("kwai.intent.extra.PUSH_MESSAGE", pushMessage);
        intent.putExtra("kwai.intent.extra.PUSH_PROVIDE", provider);
        PushManager.SingletonHolder.getInstance().appContext.sendBroadcast(intent);
    }
}

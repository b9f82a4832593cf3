/*
 * Handles the two push broadcasts and moves their work off the main thread. The show action
 * schedules one attempt on the fixed pool to display the next stored message. The process action
 * reads the message list and channel name from the extras, maps the name back to a PushChannel,
 * and passes both to PushProcessor.process with the application context.
 */
package com.android.kwai.foundation.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.push.PushManager;
import com.android.kwai.foundation.push.channels.PushChannel;
import com.android.kwai.foundation.push.model.bean.PushMessage;
import com.kwai.android.foundation.concurrent.ThreadPools;

import java.util.ArrayList;

public final class PushProcessorReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        L.d("PushProcessorReceiver", "onReceive() called with: context = [" + context + "], intent.getAction() = [" + intent.getAction() + "]");
        if (context == null) {
            L.e("PushProcessorReceiver", "onReceive: context is null");
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            L.e("PushProcessorReceiver", "onReceive: action is null or empty");
            return;
        }

        switch (action) {
            case "kwai.intent.action.SHOW_PUSH":
                ThreadPools.submitToFixed(() -> showNextNotification());
                break;
            case "kwai.intent.action.PROCESS_PUSH":
                ArrayList<PushMessage> messages;
                PushChannel pushChannel;
                try {
                    // Reading parcelable extras can throw on malformed data; any such error, or a
                    // missing list, ends handling without processing.
                    messages = intent.getParcelableArrayListExtra("kwai.intent.extra.PUSH_MESSAGE");
                    if (messages == null) {
                        return;
                    }
                    String channelName = intent.getStringExtra("kwai.intent.extra.PUSH_PROVIDE");
                    pushChannel = null;
                    // The channel is matched by its name string; an unknown or missing name leaves
                    // it null, and the batch is then ignored at the check below.
                    for (PushChannel channel : PushChannel.values()) {
                        if (TextUtils.equals(channel.name, channelName)) {
                            pushChannel = channel;
                            break;
                        }
                    }
                } catch (Exception e) {
                    L.e("PushProcessorReceiver", "onReceive: ", e);
                    return;
                }
                if (pushChannel == null) return;
                // The application context from PushManager is passed because processing continues
                // on a pool thread after onReceive returns.
                PushProcessor.process(PushManager.SingletonHolder.getInstance().appContext, messages, pushChannel);
                break;
            default:
                break;
        }
    }

    private static void showNextNotification() {
        PushProcessor.tryToShowPushNotification(PushManager.SingletonHolder.getInstance().appContext);
    }
}

/*
 * Receives broadcasts that drive push token handling. A register action hands a channel name and
 * token to PushTokenManager.registe, and an upload action starts a retry pass over every channel's
 * stored token.
 */
package com.android.kwai.foundation.push.token;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.push.channels.PushChannel;

public final class PushTokenReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        L.d("PushTokenReceiver", "onReceive() called with: "
                + "context = [" + context
                + "], intent.getAction() = [" + intent.getAction() + "]");
        // A null context or an empty action ends handling with only a log.
        if (context == null) {
            L.e("PushTokenReceiver", "onReceive: context is null");
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            L.e("PushTokenReceiver", "onReceive: action is null or empty");
            return;
        }

        switch (action) {

            case "kwai.intent.action.REGISTER_TOKEN":
                PushChannel channel = null;
                String token = "";
                try {
                    // The provider extra is matched by exact name against every PushChannel; a
                    // name that matches none leaves channel null and the broadcast is ignored.
                    String channelName = intent.getStringExtra("kwai.intent.extra.PUSH_PROVIDE");
                    token = intent.getStringExtra("kwai.intent.extra.PUSH_TOKEN");
                    for (PushChannel channelTemp : PushChannel.values()) {
                        if (TextUtils.equals(channelTemp.name, channelName)) {
                            channel = channelTemp;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading extras aborts without registering.
                    L.e("PushTokenReceiver", "onReceive: ", e);
                    return;
                }

                if (channel == null) {
                    return;
                }

                // A missing or empty token still reaches registe, which rejects it.
                PushTokenManager.registe(channel, token);

                break;
            case "kwai.intent.action.UPLOAD_TOKEN":
                PushTokenManager.uploadPendingTokens();
                break;
            // Other actions are ignored.
            default:
        }
    }
}

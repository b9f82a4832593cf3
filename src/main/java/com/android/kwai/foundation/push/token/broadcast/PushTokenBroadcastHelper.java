/*
 * Sends app-internal broadcasts that ask for a token upload or hand over a newly obtained provider
 * token. Both methods read the application context from the PushManager singleton, so that
 * singleton must have its appContext set before either is called.
 */
package com.android.kwai.foundation.push.token.broadcast;

import android.content.Intent;
import android.text.TextUtils;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.push.PushManager;

public final class PushTokenBroadcastHelper {
    /**
     * 日志打印的TAG
     */
    private static final String PUSH_TOKEN_BROADCAST_HELPER_TAG = "PushTokenBroadcastHelpe";

    /**
     * 发送上传token广播
     */
    public static void sendUploadTokenBroadcast2() {
        L.d(PUSH_TOKEN_BROADCAST_HELPER_TAG, "sendUploadTokenBroadcast() called");
        Intent intent = new Intent("kwai.intent.action.UPLOAD_TOKEN");
        // Limiting the intent to the app's own package keeps the broadcast from reaching receivers
        // in other apps.
        intent.setPackage(PushManager.SingletonHolder.getInstance().appContext.getPackageName());
        PushManager.SingletonHolder.getInstance().appContext.sendBroadcast(intent);
    }

    /**
     * 发送获取到的token与其厂商广播
     */
    public static void sendRegisterTokenBroadcast2(String provider, String pushToken) {
        L.d(PUSH_TOKEN_BROADCAST_HELPER_TAG, "sendRegisterTokenBroadcast() called with: provider = [" + provider + "], pushToken = [" + pushToken + "]");
        // If either value is null or empty, only an error is logged and no broadcast is sent, so
        // receivers always get both extras filled.
        if (TextUtils.isEmpty(provider) || TextUtils.isEmpty(pushToken)) {
            L.e(PUSH_TOKEN_BROADCAST_HELPER_TAG, "registe: params is null");
        } else {
            Intent intent = new Intent("kwai.intent.action.REGISTER_TOKEN");
            intent.setPackage(PushManager.SingletonHolder.getInstance().appContext.getPackageName());
            intent.putExtra("kwai.intent.extra.PUSH_PROVIDE", provider);
            intent.putExtra("kwai.intent.extra.PUSH_TOKEN", pushToken);
            PushManager.SingletonHolder.getInstance().appContext.sendBroadcast(intent);
        }
    }
}

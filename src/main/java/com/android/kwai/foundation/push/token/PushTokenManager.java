/*
 * Keeps each push channel's token in the kwai_push_data preferences and registers it with the
 * server. registe stores a changed token with its uploaded flag cleared, then uploads it. The
 * upload callback records the time and the server's bind interval, and sets the flag.
 * uploadPendingTokens later reads those same keys for every channel and uploads again when the
 * flag is still clear or the interval has passed, so a failed upload is retried on the next pass.
 */
package com.android.kwai.foundation.push.token;

import android.text.TextUtils;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.prefs.KeyValueStore;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.push.channels.PushChannel;
import com.android.kwai.foundation.push.framwork.net.PushRpcServiceFactory;
import com.android.kwai.foundation.push.PushManager;
import com.android.kwai.foundation.push.router.PushRouter;
import com.android.kwai.foundation.push.token.apis.IPushTokenRegisterService;
import com.android.kwai.foundation.push.token.apis.bean.PushTokenRegisterBean;

/**
 * Token 上报、存储
 */
public final class PushTokenManager {

    static void registe(PushChannel pushChannel, String pushToken) {
        L.d("PushTokenManager", "registe() called with: "
                + "pushChannel = [" + pushChannel + "], pushToken = [" + pushToken + "]");
        if (pushChannel == null || TextUtils.isEmpty(pushToken)) {
            L.e("PushTokenManager", "registe: params is null");
            return;
        }

        String lastToken = SharedStorage.getApplyPrefs("kwai_push_data")
                .getString(pushChannel.name + "_PUSH_LAST_TOKEN");
        // An identical stored token means this token was already handled, so nothing is stored or
        // sent; a failed earlier upload is left to uploadPendingTokens.
        if (TextUtils.equals(lastToken, pushToken)) {
            L.d("PushTokenManager", "registe: token hasn't changed");
            return;
        }

        // Storing first, with the flag cleared, means a later upload failure still leaves a record
        // that uploadPendingTokens will resend.
        storageToken(pushChannel.name, pushToken);
        uploadToken(pushChannel.name, pushToken);
    }

    static void storageToken(String channelName, String pushToken) {
        L.d("PushTokenManager", "storageToken() called with: "
                + "channelName = [" + channelName + "], pushToken = [" + pushToken + "]");
        SharedStorage.getApplyPrefs("kwai_push_data")
                .putString2(channelName + "_PUSH_LAST_TOKEN", pushToken);
        // The flag is cleared here and set true only in the upload's onSuccess.
        SharedStorage.getApplyPrefs("kwai_push_data")
                .putBoolean2(channelName + "_PUSH_TOKEN_HAS_UPLOADED", false);
        // The channel name is stored under its own key because uploadPendingTokens reads it back
        // from there rather than using the enum's name.
        SharedStorage.getApplyPrefs("kwai_push_data")
                .putString2(channelName + "_PUSH_CHANNEL", channelName);
    }

    static void uploadToken(String channelName, String pushToken) {
        L.d("PushTokenManager", "uploadToken() called with: "
                + "channelName = [" + channelName + "], pushToken = [" + pushToken + "]");
        // Also guards the retry path, where a channel that was never registered has no stored name
        // or token and is skipped here.
        if (TextUtils.isEmpty(channelName) || TextUtils.isEmpty(pushToken)) {
            L.e("PushTokenManager", "uploadToken: params is null");
            return;
        }

        // A new RPC proxy is created on every upload.
        IPushTokenRegisterService registerService = PushRpcServiceFactory.createRpcService(PushManager.SingletonHolder.getInstance()
                .appContext, IPushTokenRegisterService.class);
        registerService.registerToken(channelName, pushToken, new IRpcService.Callback<PushTokenRegisterBean>() {

            @Override
            public void onSuccess(PushTokenRegisterBean result) {
                L.d("PushTokenManager", "onSuccess: Token upload success");
                KeyValueStore prefs = SharedStorage.getApplyPrefs("kwai_push_data");
                // The upload time is stored under the channel's key so uploadPendingTokens can
                // measure elapsed time.
                prefs.putLong2(channelName + "_PUSH_TOKEN_LAST_UPLOAD_TIME_STAMP", System
                        .currentTimeMillis());

                // A null result leaves the previously stored interval in place.
                if (result != null) {
                    prefs.putLong2(channelName + "_PUSH_TOKEN_UPLOAD_INTERVAL_MS", result
                            .getBindInterval());
                }
                prefs.putBoolean2(channelName + "_PUSH_TOKEN_HAS_UPLOADED", true);
                PushRouter router = PushManager.SingletonHolder.getInstance().router;
                String uploadedChannelName = channelName;
                String uploadedToken = pushToken;
            }

            @Override
            public void onFailure(Exception exception, PushTokenRegisterBean pushRegisterBean) {
                // The uploaded flag stays false, so the next uploadPendingTokens pass resends the
                // token.
                L.e("PushTokenManager", "onFailure: Token upload failed");
            }

            @Override
            public void onComplete(boolean success) {
            }
        });
    }

    static void uploadPendingTokens() {
        L.d("PushTokenManager", "tryToUploadPushToken() called");
        // Every channel is checked independently, using its own keys.
        for (PushChannel pushChannel : PushChannel.values()) {
            String channelName = pushChannel.name;
            L.d("PushTokenManager", "tryToUploadPushToken() called with: "
                    + "channelName = [" + channelName + "]");
            if (TextUtils.isEmpty(channelName)) {
                L.e("PushTokenManager", "tryToUploadPushToken: channel name is null");
                continue;
            }

            KeyValueStore prefs = SharedStorage.getApplyPrefs("kwai_push_data");
            boolean tokenHasUploaded = prefs.getBoolean(channelName + "_PUSH_TOKEN_HAS_UPLOADED");
            long uploadIntervalMillis = prefs.getLong(channelName + "_PUSH_TOKEN_UPLOAD_INTERVAL_MS");
            long lastTokenUploadTimestampMillis = prefs.getLong(channelName + "_PUSH_TOKEN_LAST_UPLOAD_TIME_STAMP");
            long NowTimestampMillis = System.currentTimeMillis();

            String lastChannelName = prefs.getString(channelName + "_PUSH_CHANNEL");
            String lastToken = prefs.getString(channelName + "_PUSH_LAST_TOKEN");

            // Uploads a token not yet uploaded, or again once the server's bind interval has passed.
            if (!tokenHasUploaded || NowTimestampMillis - lastTokenUploadTimestampMillis >= uploadIntervalMillis) {
                // Example: with interval 86400000 and last upload at 1000, a check at 86401000
                // gives an elapsed 86400000 >= interval, so the token is sent again; at 86400999
                // it is not.
                uploadToken(lastChannelName, lastToken);
            }
        }
    }
}

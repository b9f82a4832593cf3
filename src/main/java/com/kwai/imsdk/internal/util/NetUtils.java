/*
 * Builds request URLs for the SDK's HTTP calls and runs blocking JSON requests with OkHttp.
 * buildUrl starts from SdkConfig's base URL and falls back to its default scheme and host.
 * fetchJson executes a request on the calling thread and turns every failure into null.
 * downloadVerifyType is a fixed mapping of chat type to an int code.
 */
package com.kwai.imsdk.internal.util;

import android.net.Uri;
import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.sdk.logreport.utils.GsonUtil;
import com.kwai.imsdk.internal.ImManagerInternal;
import com.kwai.imsdk.internal.SdkConfig;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class NetUtils {
    public static HttpUrl.Builder buildUrl(String path) {
        Uri uri = Uri.parse(SdkConfig.getBaseUrl());
        String defaultScheme = SdkConfig.getDefaultScheme();
        String defaultHost = SdkConfig.getDefaultHost();
        HttpUrl.Builder ub = new HttpUrl.Builder()
                .scheme(Optional.of(uri.getScheme()).or(defaultScheme))
                .host(Optional.of(uri.getHost()).or(defaultHost));
        if (uri.getPort() > 0) {
            ub.port(uri.getPort());
        }
        if (!TextUtils.isEmpty(uri.getPath())) {
            ub.addPathSegments(uri.getPath());
        }
        ub.addPathSegments(path);
        ImManagerInternal.getInstance();
        ub.addQueryParameter("kpn", ImManagerInternal.getDeviceInfo());
        return ub;
    }

    /**
     * Returns null after logging an IO failure, and also on an unsuccessful or bodiless response,
     * so callers cannot tell these cases apart.
     */
    public static <T> T fetchJson(
            OkHttpClient client, Request request, Class<T> target) {
        try {
            return tryJson(client, request, target);
        } catch (IOException e) {
            MyLog.e(e);
            return null;
        }
    }

    private static <T> T tryJson(
            OkHttpClient client, Request request, Class<T> target)
            throws IOException {
        Response response = client.newCall(request).execute();
        // The response is closed in finally, whether parsing succeeds, returns null or throws.
        try {
            if (response.isSuccessful() && response.body() != null) {
                String json = response.body().string();
                return GsonUtil.fromJson(json, target);
            } else {
                return null;
            }
        } finally {
            response.close();
        }
    }

    /**
     * Maps 0 to 1 and 5 to 0. Maps 4 to 0 for a super group and 2 otherwise. Every other value gives
     * -1.
     */
    public static int downloadVerifyType(
            int chatType, boolean isSuperGroup) {
        switch (chatType) {
            case 0:
                return 1;
            case 4:
                return isSuperGroup ? 0 : 2;
            case 5:
                return 0;
            default:
                return -1;
        }
    }
}

/*
 * Builds the common parameter map attached to log reports: app id, SDK version, and the link
 * server's IP and port. The server address is fetched from the link client and cached in a static
 * field for later calls.
 */
package com.kwai.chat.sdk.logreport.utils;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.kwai.chat.sdk.signal.KwaiSignalManager;

import java.util.HashMap;
import java.util.Map;

@Keep
public class LogProvider {
    private static String serverAddress;
    public static Map<String, Object> getCommonParams() {
        Map<String, Object> map = new HashMap<>();
        return getCommonParams(map);
    }

    public static Map<String, Object> getCommonParams(Map<String, Object> map) {
        map.put("appId", KwaiSignalManager.getInstance().getClientUserInfo() == null ? "" : KwaiSignalManager.getInstance().getClientAppInfo().getAppId());
        map.put("imsdkVersion", "3.0.6.16");
        // Only an empty cache triggers a lookup, so an empty result is retried on the next call,
        // while a found address is never refreshed.
        if (TextUtils.isEmpty(serverAddress)) {
            serverAddress = KwaiSignalManager.getInstance().getKwaiLinkClient().getMasterSessionServerAddress();
        }
        if (!TextUtils.isEmpty(serverAddress)) {
            String[] serverAddressArr = serverAddress.split(":");
            if (serverAddressArr.length >= 2) {
                map.put("serverLinkIp", serverAddressArr[0]);
                map.put("serverLinkPort", serverAddressArr[1]);
            }
        }
        return map;
    }
}

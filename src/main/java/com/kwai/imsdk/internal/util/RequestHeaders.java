/*
 * Builds a new header map on each call from the current session and SDK settings, so token or user
 * changes show up on the next request.
 */
package com.kwai.imsdk.internal.util;

import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.internal.ImManagerInternal;

import java.util.HashMap;
import java.util.Map;

public final class RequestHeaders {
  public static Map<String, String> buildHeaders() {
    Map<String, String> headers = new HashMap<>();
    // The cookie reads "<sdkName>_st=<serviceToken>; userId=<userId>; did=<deviceId>", with the
    // name prefix taken from the SDK name.
    headers.put("Cookie",
        String.format("%s_st=", ImManagerInternal.getInstance().getSdkName())
            + KwaiSignalManager.getInstance().getClientUserInfo().getServiceToken()
            + "; userId=" + KwaiSignalManager.getInstance().getClientUserInfo().getUserId()
            + "; did=" + ImManagerInternal.getInstance().getDeviceId());
    headers.put("app-id", ImManagerInternal.getInstance().getAppId2());
    return headers;
  }
}

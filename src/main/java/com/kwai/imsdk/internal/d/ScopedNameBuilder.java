package com.kwai.imsdk.internal.d;

import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.middleware.azeroth.util.StringUtils2;

public abstract class ScopedNameBuilder {
    /**
     * The key is subBiz plus "_" (left out for the main biz), then the user id ("" if null),
     * the env prefix and baseString. For example, "x", "42", "p", "imsdk" gives "x_42pimsdk".
     */
    static String buildKey(String subBiz, String baseString) {
        String prefix;
        String subBizPrefix = BizDispatcher.isMainBiz(subBiz) ? "" : subBiz + "_";
        String userId = StringUtils2.emptyIfNull(KwaiSignalManager.getInstance().getClientUserInfo().getUserId());
        prefix = KwaiSignalManager.getInstance().getClientUserInfo().getEnvPrefix();
        return subBizPrefix + userId + prefix + baseString;
    }
}

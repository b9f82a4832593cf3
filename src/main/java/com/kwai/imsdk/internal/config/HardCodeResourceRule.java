/*
 * Holds the fixed download URL templates built from the SDK base URL, leaving the {RESOURCE_ID},
 * {w} and {h} placeholders unreplaced; mType and mNeedVerify keep their defaults.
 */
package com.kwai.imsdk.internal.config;

import com.kwai.imsdk.internal.SdkConfig;

public class HardCodeResourceRule extends ResourceRule {

    public HardCodeResourceRule() {
        String baseUrl = SdkConfig.getBaseUrl();
        mUrl = baseUrl + "/rest/v2/app/download?resourceId={RESOURCE_ID}";
        mScalePart = "&w={w}&h={h}";
        mWebpUrl = baseUrl + "/rest/v2/app/download?resourceId={RESOURCE_ID}&webp=true";
        mWebpScaleUrl =
                baseUrl + "/rest/v2/app/download?resourceId={RESOURCE_ID}&w={w}&h={h}&webp=true";
    }
}

/*
 * Adds Kanas's user id, iuid, product name, device id and platform name to Azeroth's common
 * request parameters.
 */
package com.kwai.kanas.upload;

import com.kwai.kanas.KanasEventHelper;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.model.ClientInfo;
import com.kwai.middleware.azeroth.Azeroth2;
import com.kwai.middleware.azeroth.configs.AzerothConfig;
import com.kwai.middleware.azeroth.utils.StringUtils2;

import java.util.Map;

/**
 * 打点上报使用的公共参数
 */
public final class UploadCommonParams extends com.kwai.middleware.azeroth.network.CommonParamsProvider {
    @Override
    public final Map<String, String> getParams() {
        Map<String, String> map = super.getParams();

        ClientInfo clientInfo = Kanas.Holder.INSTANCE.clientInfo;
        AzerothConfig config = Azeroth2.Holder.getInstance().getConfig();

        // User id and device id become empty when null; iuid and productName are put as returned.
        map.put("ud", StringUtils2.emptyIfNull(config.userId()));
        map.put("iuid", clientInfo.getIuId());
        map.put("productName", config.productName());
        map.put("did", StringUtils2.emptyIfNull(clientInfo.getDeviceId()));

        String platform = KanasEventHelper.platformName(clientInfo.getPlatform());
        // An unknown platform is reported, and thrown only in debug config; otherwise the empty or
        // null name is still put into the map.
        if (StringUtils2.isEmpty((CharSequence) platform)) {
            IllegalArgumentException exception = new IllegalArgumentException("Unknown platform : " + clientInfo.getPlatform());
            clientInfo.reporter().reportException(exception);
            if (config.isDebug()) {
                throw exception;
            }
        }
        map.put("platform", platform);

        return map;
    }
}

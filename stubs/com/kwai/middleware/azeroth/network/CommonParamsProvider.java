/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.network;

import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.configs.AzerothConfig;

import java.util.HashMap;
import java.util.Map;

/** The common request parameters: app and system version, channel, and the app's own extras. */
public class CommonParamsProvider {
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        Azeroth azeroth = Azeroth.get();
        AzerothConfig config = azeroth.getConfig();
        if (config != null) {
            map.put("appver", azeroth.getCommonParams().getAppVersion());
            map.put("sys", azeroth.getCommonParams().getSysVersion());
            map.put("channel", String.valueOf(config.getChannel()));
            map.put("kpn", String.valueOf(config.productName()));
        }
        e network = azeroth.getNetworkConfig();
        if (network != null && network.d() != null && network.d().a() != null && network.d().a().a() != null) {
            map.putAll(network.d().a().a());
        }
        return map;
    }
}

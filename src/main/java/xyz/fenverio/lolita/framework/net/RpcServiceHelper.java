package xyz.fenverio.lolita.framework.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;

import xyz.fenverio.lolita.framework.data.device.ScreenSize;

public final class RpcServiceHelper {
    /**
     * Every call builds a new service factory around a new client factory.
     */
    public static <T extends IRpcService> T createService(final Context context, final Class<T> service, final String baseUrl) {
        return IRpcService.Factory.newFactory(context, new LolitaOkHttpClientFactory(context)).newRpcService(service, baseUrl);
    }

    public static <T extends IRpcService> T createService(final Context context, final Class<T> service) {
        final String baseUrl = getBaseUrl();

        return createService(context, service, baseUrl);
    }

    /**
     * Release builds use the host set in the "lolita.base.url" property, else the fixed one. Debug
     * and test modes read the stored "specified_url_host" override, and an empty value falls back
     * to the default.
     */
    public static String getBaseUrl() {
        String baseUrl = System.getProperty("lolita.base.url", "https://api.app.example/");
        if (ScreenSize.isDebugMode() || ScreenSize.isTestMode()) {
            baseUrl = SharedStorage.getInstance().getStringOrDefault("specified_url_host", baseUrl);
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = "https://api.app.example/";
            }
        }
        return baseUrl;
    }
}

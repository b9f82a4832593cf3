package xyz.fenverio.lolita.framework.net.interceptors;

import android.os.Build;

import cn.elnenia.android.lib.ContextProvider;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.locale.LanguageHelper;
import xyz.fenverio.lolita.framework.network.NetworkTypeHelper;

/**
 * Adds the app's common parameters (device, user and session, version, channel, language) to the
 * query of every request that doesn't carry them already.
 */
public final class BizNetCommonParamInterceptor implements Interceptor {

    public static Map<String, String> getCommonParam() {
        Map<String, String> params = new LinkedHashMap<>();
        LoginManager loginManager = LoginManager.SingletonHolder.getInstance();
        params.put("did", ScreenSize.getDeviceId());
        params.put("ud", loginManager.getUserId2());
        params.put("token", loginManager.getToken() == null ? "" : loginManager.getToken());
        params.put("ver", ScreenSize.getVersionName());
        params.put("appver", String.valueOf(ScreenSize.getVersionCode()));
        params.put("sys", "ANDROID_" + Build.VERSION.RELEASE);
        params.put("mod", Build.MANUFACTURER + "(" + Build.MODEL + ")");
        params.put("c", ScreenSize.getChannel());
        params.put("kpn", ContextProvider.getContext().getString(xyz.fenverio.lolita.memes.R.string.kpn));
        params.put("lang", LanguageHelper.getLocaleTag(LanguageHelper.getCurrentLocale()));
        params.put("countryCode", ScreenSize.getCountryCode());
        params.put("net", NetworkTypeHelper.getNetworkType2());
        return params;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder url = request.url().newBuilder();
        for (Map.Entry<String, String> param : getCommonParam().entrySet()) {
            if (request.url().queryParameter(param.getKey()) == null) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return chain.proceed(request.newBuilder().url(url.build()).build());
    }
}

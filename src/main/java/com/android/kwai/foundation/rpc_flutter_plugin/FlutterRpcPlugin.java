/*
 * Bridges a Flutter method channel to the RPC framework. Dart calls "post", "get" or
 * "getPlatformHost". The two request calls split the host plus path into a base URL and a relative
 * path, then build a fresh factory with per-call timeouts. They send through IFlutterRpcService,
 * and the callback turns the FlutterRpcBean or the failure into a map returned to Dart.
 * registerWith must run first, because it sets the static context that every call uses.
 */
package com.android.kwai.foundation.rpc_flutter_plugin;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.clientfactory.KwaiOkHttpClientFactoryImpl;
import com.android.kwai.foundation.network.core.KwaiRpcServiceFactory;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * RpcFlutterPlugin
 */
public final class FlutterRpcPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Set only in registerWith, and read by every request and by the preferences lookup.
     */
    private static Context appContext;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        appContext = registrar.context().getApplicationContext();
        // The Dart side must open a channel with this same name to reach this handler.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "rpc_flutter_plugin");
        channel.setMethodCallHandler(new FlutterRpcPlugin());
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {

        if (call.method.equals("post")) {
            String contentType = call.argument("contentType");
            String host = call.argument("host");
            // -1 marks a timeout that was not given, which createClientFactory replaces with the
            // factory default.
            int connectTimeout = -1;
            int readTimeout = -1;
            int writeTimeout = -1;

            if (call.hasArgument("connectTimeoutSeconds")) {
                // The argument is unboxed to int, so Dart must send a whole number.
                connectTimeout = call.argument("connectTimeoutSeconds");
            }
            if (call.hasArgument("readTimeoutSeconds")) {
                readTimeout = call.argument("readTimeoutSeconds");
            }
            if (call.hasArgument("writeTimeoutSeconds")) {
                writeTimeout = call.argument("writeTimeoutSeconds");
            }

            String path = call.argument("path");
            Map<String, String> header = call.argument("header");
            Map<String, Object> param = call.argument("param");

            Uri uri = Uri.withAppendedPath(Uri.parse(host), path);
            // A new factory and client are built on every call, so the timeouts apply to this
            // request only.
            KwaiRpcServiceFactory factory = IRpcService.Factory.newFactory(appContext, createClientFactory(connectTimeout, readTimeout, writeTimeout));
            IFlutterRpcService fromService = factory.newRpcService(IFlutterRpcService.class, uri.getScheme() + "://" + uri.getAuthority());
            // A contentType containing "application/json" selects the JSON serializer. Anything
            // else, including a missing value, sends the body as a form.
            if (contentType != null && contentType.contains("application/json")) {
                fromService.flutterPostJson(uri.getPath(), param, header, createRpcCallback(result));
            } else {
                fromService.flutterPostForm(uri.getPath(), param, header, createRpcCallback(result));
            }

        } else if (call.method.equals("get")) {
            String host = call.argument("host");
            int connectTimeout = -1;
            int readTimeout = -1;
            int writeTimeout = -1;

            if (call.hasArgument("connectTimeoutSeconds")) {
                connectTimeout = call.argument("connectTimeoutSeconds");
            }
            if (call.hasArgument("readTimeoutSeconds")) {
                readTimeout = call.argument("readTimeoutSeconds");
            }
            if (call.hasArgument("writeTimeoutSeconds")) {
                writeTimeout = call.argument("writeTimeoutSeconds");
            }

            String path = call.argument("path");
            Map<String, String> header = call.argument("header");
            Map<String, Object> param = call.argument("param");

            // Same URL split as in "post". Here param becomes query parameters instead of a body.
            Uri uri = Uri.withAppendedPath(Uri.parse(host), path);
            KwaiRpcServiceFactory factory = IRpcService.Factory.newFactory(appContext, createClientFactory(connectTimeout, readTimeout, writeTimeout));
            IFlutterRpcService fromService = factory.newRpcService(IFlutterRpcService.class, uri.getScheme() + "://" + uri.getAuthority());
            fromService.flutterGet(uri.getPath(), param, header, createRpcCallback(result));

        } else if (call.method.equals("getPlatformHost")) {
            SharedStorage.getInstance();
            // The host is read from the "RpcFlutterPlugin" preferences under the key
            // "platform_host", which must be written elsewhere beforehand.
            String platfromUrl = SharedStorage.createCommitPrefs("RpcFlutterPlugin", appContext).getString("platform_host");
            // A missing or empty host is reported to Dart as an error, not as an empty success.
            if (TextUtils.isEmpty(platfromUrl)) {
                result.error("RpcFlutterPlugin:Host地址不能为空", "需要设置Sp文件<RpcFlutterPlugin>中设置platform_host值", null);
            } else {
                SharedStorage.getInstance();
                result.success(SharedStorage.createCommitPrefs("RpcFlutterPlugin", appContext).getString("platform_host"));
            }
        } else {
            // Any other method name tells Dart the call is not implemented.
            result.notImplemented();
        }
    }

    /**
     * Each timeout override returns the caller's value when one was given, or the parent's value
     * otherwise. For example, connectTimeout 10 yields 10 seconds, and -1 yields the default.
     */
    private KwaiOkHttpClientFactoryImpl createClientFactory(final int connectTimeout, final int readTimeout, final int writeTimeout) {
        return new KwaiOkHttpClientFactoryImpl(appContext) {
            @Override
            public final int connectTimeoutInSeconds() {
                return connectTimeout != -1 ? connectTimeout : super.connectTimeoutInSeconds();
            }

            @Override
            public final int readTimeoutInSeconds() {
                return readTimeout != -1 ? readTimeout : super.readTimeoutInSeconds();
            }

            @Override
            public final int writeTimeoutInSeconds() {
                return writeTimeout != -1 ? writeTimeout : super.writeTimeoutInSeconds();
            }
        };
    }

    private IRpcService.Callback<FlutterRpcBean> createRpcCallback(final MethodChannel.Result result) {
        return new IRpcService.Callback<FlutterRpcBean>() {

            @Override
            public final void onComplete(boolean success) {
            }

            @Override
            public final void onSuccess(FlutterRpcBean data) {
                Map map = new HashMap();
                map.put("responseCode", data.mResponseCode);
                map.put("exceptionMsg", data.mExceptionMsg);
                map.put("contentType", data.mContentType != null ? data.mContentType.toString() : "");
                // The bytes are decoded with the platform default charset, whatever charset the
                // content type names.
                map.put("body", new String(data.mResult));
                result.success(map);
            }

            @Override
            public final void onFailure(Exception e, FlutterRpcBean data) {
                // Failures also go through result.success, as a map with responseCode -1 and
                // contentType "Error". Dart must check responseCode, since no channel error is
                // raised. The bean passed in is ignored.
                Map map = new HashMap();
                map.put("responseCode", -1);
                map.put("exceptionMsg", e.getMessage());
                map.put("contentType", "Error");
                map.put("body", "");
                result.success(map);
            }
        };
    }
}

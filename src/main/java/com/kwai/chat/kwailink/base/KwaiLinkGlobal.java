/*
 * Static holder of the configuration passed to init and of a worker thread created lazily. The
 * config getters return null until init runs, and init replaces every stored value at once, so
 * calling it again swaps the whole configuration. getGlobalSerializedThread hands out one Handler
 * whose tasks run in posting order on a single background thread.
 */
package com.kwai.chat.kwailink.base;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.kwai.chat.kwailink.config.KwaiLinkDefaultServerInfo;
import com.kwai.chat.kwailink.data.ClientAppInfo;
import com.kwai.chat.kwailink.data.LinkLogConfig;
import com.kwai.chat.sdk.IMZtCommonInfo;

/**
 * The link client's process-wide state: the configuration given at init and one serial worker
 * thread for link callbacks.
 */
public final class KwaiLinkGlobal {
    private static final String VERSION = "3.0.6";

    private static LinkGlobalConfig sLinkGlobalConfig;
    private static ClientAppInfo sClientAppInfo;
    private static KwaiLinkDefaultServerInfo sDefaultServerInfo;
    private static LinkLogConfig sLinkLogConfig;
    private static RuntimeConfig sRuntimeConfig;
    private static Handler sSerializedHandler;

    private KwaiLinkGlobal() {
    }

    public static void init(LinkGlobalConfig linkGlobalConfig, ClientAppInfo clientAppInfo, IMZtCommonInfo commonInfo,
                            KwaiLinkDefaultServerInfo defaultServerInfo, LinkLogConfig linkLogConfig, RuntimeConfig runtimeConfig) {
        sLinkGlobalConfig = linkGlobalConfig;
        sClientAppInfo = clientAppInfo;
        sDefaultServerInfo = defaultServerInfo;
        sLinkLogConfig = linkLogConfig;
        sRuntimeConfig = runtimeConfig;
    }

    public static LinkGlobalConfig getLinkGlobalConfig() {
        return sLinkGlobalConfig;
    }

    public static ClientAppInfo getClientAppInfo() {
        return sClientAppInfo;
    }

    public static Context getContext() {
        // Guards the call before init, when no config exists yet.
        return sLinkGlobalConfig == null ? null : sLinkGlobalConfig.getContext();
    }

    public static String getKwaiLinkVersion() {
        return VERSION;
    }

    /**
     * The service is bound and kept alive while bound.
     */
    public static int getBindServiceFlag() {
        // BIND_AUTO_CREATE makes binding create the service if it is not running.
        return Context.BIND_AUTO_CREATE;
    }

    /**
     * synchronized makes concurrent first calls share one thread instead of starting two.
     */
    public static synchronized Handler getGlobalSerializedThread() {
        if (sSerializedHandler == null) {
            HandlerThread thread = new HandlerThread("KwaiLinkGlobal");
            // The thread must be started before getLooper, which waits until the looper exists.
            thread.start();
            sSerializedHandler = new Handler(thread.getLooper());
        }
        return sSerializedHandler;
    }
}

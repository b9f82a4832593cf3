/*
 * Process-wide singleton that holds one replaceable KwaiLinkDefaultServerInfo; the value stays
 * null until it is set.
 */
package com.kwai.chat.kwailink.config;

/**
 * Holds the default server info the link falls back to; the app may replace it at run time.
 */
public final class KwaiLinkIpInfoManager {
    private static final KwaiLinkIpInfoManager INSTANCE = new KwaiLinkIpInfoManager();

    /**
     * volatile, so a replacement made on one thread is seen by readers on other threads; the
     * object itself is shared, not copied.
     */
    private volatile KwaiLinkDefaultServerInfo defaultServerInfo;

    public static KwaiLinkIpInfoManager getInstance() {
        return INSTANCE;
    }

    public void setKwaiLinkDefaultServerInfo(KwaiLinkDefaultServerInfo info) {
        defaultServerInfo = info;
    }

    public KwaiLinkDefaultServerInfo getKwaiLinkDefaultServerInfo() {
        return defaultServerInfo;
    }
}

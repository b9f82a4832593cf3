/*
 * A null URL also gives an empty string, without parsing.
 */
package com.kwai.video.ksvodplayerkit.util;

import android.net.Uri;

/**
 * Stand-in for the native ksvodplayer SDK's URL helper: the host of a URL, or "" when it has none.
 */
public final class UrlUtil {
    private UrlUtil() {
    }

    public static String getHost(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "" : host;
    }
}

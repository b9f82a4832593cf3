/*
 * Converts null to an empty string and runs a whole-string regex check of host names with an
 * optional scheme and port.
 */
package com.kwai.chat.sdk.utils;

import java.util.regex.Pattern;

/**
 * String helpers of the IM signal layer.
 */
public final class StringUtils {
    /**
     * Matches dot-separated labels of letters, digits and inner hyphens, then an optional colon
     * with 1 to 5 digits of any value, e.g. "a.b:99999".
     */
    private static final Pattern DOMAIN = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*(:\\d{1,5})?");

    private StringUtils() {
    }

    public static String getStringNotNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * True for a host name or IP, with an optional port; with allowScheme an http:// or https://
     * prefix is accepted too.
     */
    public static boolean validDomain(String value, boolean allowScheme) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        String host = value;
        if (allowScheme) {
            if (host.startsWith("http://")) {
                host = host.substring(7);
            } else if (host.startsWith("https://")) {
                host = host.substring(8);
            }
        }
        return DOMAIN.matcher(host).matches();
    }
}

/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.util;

/** Another name callers use for the string helpers. */
public final class StringUtils2 {
    private StringUtils2() {
    }

    public static String emptyIfNull(String s) {
        return com.kwai.middleware.azeroth.utils.StringUtils2.emptyIfNull(s);
    }
}

/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Device identifiers are not readable by apps on current Android: empty values. */
public final class TelephonyUtils {
    private TelephonyUtils() {
    }

    public static String getImei(Context context) {
        return "";
    }

    public static List<String> getImeis(Context context) {
        return new ArrayList<>();
    }

    public static String getImsi(Context context) {
        return "";
    }
}

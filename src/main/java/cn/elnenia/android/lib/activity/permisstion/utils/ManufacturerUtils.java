/*
 * Checks whether Build.MANUFACTURER or Build.BRAND equals the fixed lower-case name, ignoring
 * case; a null field does not match.
 */
package cn.elnenia.android.lib.activity.permisstion.utils;

import android.os.Build;

public final class ManufacturerUtils {
    private ManufacturerUtils() {
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND);
    }
}

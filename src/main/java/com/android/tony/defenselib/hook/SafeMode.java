/*
 * Process-wide flag readable anywhere, settable only from the hook package.
 */
package com.android.tony.defenselib.hook;

public class SafeMode {

    private static boolean isSafeMode = false;

    public static boolean isIsSafeMode() {
        return isSafeMode;
    }

    static void setIsSafeMode(boolean sSafeMode) {
        SafeMode.isSafeMode = sSafeMode;
    }
}

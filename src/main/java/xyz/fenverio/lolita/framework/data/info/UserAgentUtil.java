package xyz.fenverio.lolita.framework.data.info;

import android.os.Build;

import xyz.fenverio.lolita.framework.data.device.ScreenSize;

/**
 * The User-Agent the app's own requests carry, e.g. "lolita/1.2.0 (Android 15; Pixel)".
 */
public final class UserAgentUtil {
    private UserAgentUtil() {
    }

    public static String build(String versionName) {
        return ScreenSize.getFilePrefix() + "/" + versionName + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }
}

/*
 * Reports whether the app is debuggable by testing FLAG_DEBUGGABLE in its ApplicationInfo, and
 * answers true when the context returns no ApplicationInfo.
 */
package cn.elnenia.android.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppDebug {

    /**
     * 判断应用是否为debug版本
     * @param context
     * @return
     */
    public static boolean isDebug(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null) {
            return true;
        } else {
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }
}

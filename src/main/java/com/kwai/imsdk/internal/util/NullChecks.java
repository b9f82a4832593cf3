/*
 * Null checks that log a NullPointerException through MyLog instead of throwing it, then return
 * the value unchanged, null included.
 */
package com.kwai.imsdk.internal.util;

import com.kwai.chat.components.mylogger.MyLog;

public final class NullChecks
{
    public static <T> T checkNotNull(T v) {
        if (v == null) {
            MyLog.e(new NullPointerException());
        }
        return v;
    }

    public static <T> T checkNotNull(T v, Object errorMessage) {
        if (v == null) {
            MyLog.e(new NullPointerException(String.valueOf(errorMessage)));
        }
        return v;
    }
}

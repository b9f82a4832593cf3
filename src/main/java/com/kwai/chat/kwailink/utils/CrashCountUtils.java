/*
 * Static helper with no state whose only method always returns null, so every caller must handle a
 * missing crash count.
 */
package com.kwai.chat.kwailink.utils;

import com.kwai.chat.kwailink.data.CrashCountInfo;

/**
 * Today's count of link service deaths. The link service runs inside the app's process here, so
 * it never dies apart from the app and no count is kept: the answer is null.
 */
public final class CrashCountUtils {
    private CrashCountUtils() {
    }

    public static CrashCountInfo getTodayCrashInfo() {
        return null;
    }
}

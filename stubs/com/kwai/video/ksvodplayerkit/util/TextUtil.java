/*
 * True for null text as well as for zero-length text.
 */
package com.kwai.video.ksvodplayerkit.util;

/**
 * Stand-in for the native ksvodplayer SDK's text helper.
 */
public final class TextUtil {
    private TextUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}

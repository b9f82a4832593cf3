/*
 * Static helpers that build a conversation key and test integer codes against fixed values or a
 * range.
 */
package com.kwai.imsdk.internal.common;

public final class CodeUtils {
    /**
     * Joins id and type with an underscore, e.g. ("abc", 4) gives "abc_4".
     */
    public static String buildKey(String targetId, int targetType) {
        return targetId + "_" + targetType;
    }

    public static boolean isCodeTwo(int code) {
        return 2 == code;
    }

    public static boolean isCodeMinusOne(int code) {
        return -1 == code;
    }

    public static boolean isCodeOne(int code) {
        return code == 1;
    }

    public static boolean isCode100(int code) {
        return code == 100;
    }

    public static boolean isCode101(int code) {
        return code == 101;
    }

    public static boolean isCode198(int code) {
        return code == 198;
    }

    /**
     * Both ends are inclusive: 100 and 199 pass, 200 fails.
     */
    public static boolean isCodeInRange100To199(int code) {
        return code >= 100 && code <= 199;
    }
}

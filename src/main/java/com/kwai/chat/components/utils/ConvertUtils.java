/*
 * Parses trimmed text into an int or a long and returns the caller's fallback when parsing fails.
 */
package com.kwai.chat.components.utils;

/**
 * Parses numbers from strings with a fallback.
 */
public final class ConvertUtils {
    private ConvertUtils() {
    }

    public static int getInt(String value, int defaultValue) {
        try {
            // Catching RuntimeException covers both NumberFormatException and the
            // NullPointerException of a null value, so " 42 " gives 42 while null or "4x" give
            // defaultValue.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * Same fallback rule as getInt.
     */
    public static long getLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}

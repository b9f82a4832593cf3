/*
 * Every helper goes through toStringOrEmpty, so all three give the same result for the same input.
 */
package com.velbeno.gifshow.log.utils;

/**
 * Null-safe string helpers for proto fields, which must not hold null.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Returns "" for null and the value's toString() otherwise.
     */
    public static String toStringOrEmpty(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * nullToEmpty and emptyIfNull behave identically: null gives the empty string, and a non-null
     * string comes back as itself.
     */
    public static String nullToEmpty(String value) {
        return toStringOrEmpty(value);
    }

    public static String emptyIfNull(String value) {
        return toStringOrEmpty(value);
    }
}

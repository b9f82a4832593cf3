/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.utils;

public final class ValueUtils {
    private ValueUtils() {
    }

    public static String checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("value is empty");
        }
        return value;
    }

    public static <T> T withDefault(T value, T defaultValue) {
        return value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0)
                ? defaultValue : value;
    }
}

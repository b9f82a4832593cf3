/*
 * Null-tolerant string helpers: one maps null to "", the other joins items with a separator.
 */
package com.kwai.chat.components.utils;

import java.util.Collection;

/**
 * String helpers of the IM components.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static String getStringNotNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Joins the items' string forms with the separator; a null collection gives "".
     */
    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                // The separator goes only between items, so ["a","b","c"] with ", " gives "a, b,
                // c".
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                // StringBuilder.append writes a null item as "null".
                sb.append(item);
            }
        }
        return sb.toString();
    }
}

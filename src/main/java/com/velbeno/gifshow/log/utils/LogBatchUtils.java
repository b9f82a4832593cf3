/*
 * Null-tolerant emptiness checks, so a batch can be tested without a separate null check.
 */
package com.velbeno.gifshow.log.utils;

import java.util.Collection;

public final class LogBatchUtils {

    private LogBatchUtils() {
    }

    /**
     * True for null or a zero-length array.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Same rule for collections: null counts as empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}

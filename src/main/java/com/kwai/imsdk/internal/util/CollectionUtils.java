/*
 * Null-tolerant checks and helpers: null counts as empty or size 0, and filter edits the given
 * list in place through its iterator.
 */
package com.kwai.imsdk.internal.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Null-safe collection helpers of the IM SDK.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /**
     * A test on one element.
     */
    public interface Predicate<T> {
        boolean test(T t);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Kept separate from the generic overload because a T[] parameter cannot accept a primitive
     * byte array.
     */
    public static boolean isEmptyArray(byte[] array) {
        return array == null || array.length == 0;
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * The list itself, or an empty list for null.
     */
    public static <T> List<T> nonNullList(List<T> list) {
        // The empty list returned for null is immutable.
        return list == null ? Collections.<T>emptyList() : list;
    }

    /**
     * Removes, in place, the elements the predicate rejects, and returns the same list (empty for
     * null).
     */
    public static <T> List<T> filter(List<T> list, Predicate<T> predicate) {
        if (list == null) {
            // The empty list returned for null is immutable; a non-null list comes back as the
            // same object, minus its rejected elements.
            return Collections.emptyList();
        }
        for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
            // Rejected elements are removed through Iterator.remove, so the list must support
            // removal; a fixed-size or unmodifiable list throws as soon as anything is rejected.
            if (!predicate.test(it.next())) {
                it.remove();
            }
        }
        return list;
    }
}

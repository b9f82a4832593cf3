/*
 * Generic single-method source of values, called through get() with no arguments.
 */
package com.kwai.chat.sdk.utils;

/**
 * Supplies a value each time it is asked.
 */
public interface Supplier<T> {
    T get();
}

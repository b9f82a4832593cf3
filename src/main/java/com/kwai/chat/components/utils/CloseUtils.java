/*
 * Closes any Closeable, skipping null and swallowing whatever exception close throws, so callers
 * can use it in finally blocks.
 */
package com.kwai.chat.components.utils;

import java.io.Closeable;

/**
 * Closes without throwing.
 */
public final class CloseUtils {
    private CloseUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}

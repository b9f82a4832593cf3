/*
 * Static helper for link error codes: only 0 counts as success, and every other value, negative
 * ones included, is a failure.
 */
package com.kwai.chat.kwailink.client;

/**
 * Link client helpers.
 */
public final class LinkClientUtils {
    private LinkClientUtils() {
    }

    /**
     * Error code 0 is success.
     */
    public static boolean isSuccessCode(int errorCode) {
        return errorCode == 0;
    }
}

/*
 * Checked exception that carries the link's numeric error code alongside the message passed to
 * Exception.
 */
package com.kwai.chat.kwailink.base;

/**
 * A failed link send: the link's error code and message.
 */
public class KwaiLinkException extends Exception {
    private final int errorCode;

    public KwaiLinkException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

/*
 * Holds the fixed code and message pairs for locally detected failures as an enum, read as
 * ERROR.X.code and ERROR.X.msg.
 */
package com.kwai.imsdk.internal.client;

/**
 * Errors the SDK reports without a server answer; the codes are those the rest of the SDK uses
 * for the same cases (1000 not logged in, 1002 no network, 1003 timeout, 1004 bad request).
 */
public final class MessageSDKErrorCode {
    private MessageSDKErrorCode() {
    }

    public enum ERROR {
        NOT_LOGIN(1000, "user not login"),
        NO_NETWORK(1002, "no network"),
        SEND_MSG_TIMEOUT(1003, "send message time out"),
        MSG_BODY_WRONGFUL(1004, "message body is wrong");

        /**
         * Set once in the constructor; each constant has its own distinct code.
         */
        public final int code;
        public final String msg;

        ERROR(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}

/*
 * Names of the SDK's log events, with each enum constant holding its report key string.
 */
package com.kwai.chat.sdk.logreport.config;

public final class LogConstants {

    public enum LogEventKey {
        IMSDK_DB_SQL_PERFORMANCE("IMSDK_DB_SQL_PERFORMANCE"),
        IMSDK_TCPLINK_MESSAGESEND_SUCCESS("IMSDK_TCPLINK_MESSAGESEND_SUCCESS"),
        IMSDK_TCPLINK_MESSAGESEND_FAILED("IMSDK_TCPLINK_MESSAGESEND_FAILED"),
        IMSDK_UPLOAD_RES_SUCCESS("IMSDK_UPLOAD_RES_SUCCESS"),
        IMSDK_UPLOAD_RES_FAILED("IMSDK_UPLOAD_RES_FAILED"),
        IMSDK_DOWNLOAD_RES_SUCCESS("IMSDK_DOWNLOAD_RES_SUCCESS"),
        IMSDK_DOWNLOAD_RES_FAILED("IMSDK_DOWNLOAD_RES_FAILED");

        public String mKey;

        LogEventKey(String mKey) {
            this.mKey = mKey;
        }

        /**
         * Returns the stored key, which here equals each constant's name, so printing or
         * concatenating a constant yields its key.
         */
        @Override
        public final String toString() {
            return this.mKey;
        }
    }
}

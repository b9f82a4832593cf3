/*
 * Result of a message operation: a code, a message, a raw payload and optional metrics. The
 * error-code constructor copies both code and msg from the enum value.
 */
package com.kwai.imsdk.internal.data;

import com.kwai.imsdk.internal.client.MessageSDKErrorCode;

public final class MessageResult {
    public final int code;
    public final String errorMsg;
    public final byte[] data;
    public final Metrics stats;

    public MessageResult(int code, String errorMsg, byte[] data, Metrics stats) {
        this.stats = stats;
        this.data = data;
        this.errorMsg = errorMsg;
        this.code = code;
    }

    /**
     * Leaves stats null, so readers must handle a result that has no metrics.
     */
    public MessageResult(MessageSDKErrorCode.ERROR errorCode, byte[] data) {
        this.code = errorCode.code;
        this.errorMsg = errorCode.msg;
        this.data = data;
        this.stats = null;
    }

    /**
     * Immutable bundle of per-message numbers attached to a result.
     */
    public static final class Metrics {
        public final long time;
        public final long msgSeq;
        public final long updateTime;
        public final int kind;
        public final int status;
        public final int flags;

        public Metrics(long time, long msgSeq, long updateTime, int kind, int status, int flags) {
            this.time = time;
            this.msgSeq = msgSeq;
            this.updateTime = updateTime;
            this.kind = kind;
            this.status = status;
            this.flags = flags;
        }

    }
}

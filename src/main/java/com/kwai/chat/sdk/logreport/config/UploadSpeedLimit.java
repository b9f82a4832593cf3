/*
 * Upload speed limit levels, each carrying an integer where 0 means unthrottled.
 */
package com.kwai.chat.sdk.logreport.config;

/**
 * 日志上传限速值，0:不限速
 */
public enum UploadSpeedLimit {
    /**
     * 不限速
     */
    NO_LIMIT(0),
    LIMIT_NORMAL_S(1000),
    LIMIT_SLOW_S(2000);

    int value;

    UploadSpeedLimit(int value) {
        this.value = value;
    }
}

/*
 * Pairs a log directory with an upload speed limit.
 */
package com.kwai.chat.sdk.logreport.config;

public final class LogUploadConfig {
    /**
     * 日志目录
     */
    private String logDir;

    /**
     * 日志上传限速
     */
    private UploadSpeedLimit speedLimit = UploadSpeedLimit.LIMIT_NORMAL_S;

    /**
     * @param logDir 日志目录
     * @param speedLimit  上传限速
     */
    public LogUploadConfig(String logDir, UploadSpeedLimit speedLimit) {
        this.logDir = logDir;
        // The argument replaces the LIMIT_NORMAL_S default, so passing null leaves the field null
        // rather than at the default.
        this.speedLimit = speedLimit;
    }
}

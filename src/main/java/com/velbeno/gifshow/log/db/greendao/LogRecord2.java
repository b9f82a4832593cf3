/*
 * A row of the LOG_RECORD table: an id assigned on insert, the serialized log bytes, and retry
 * bookkeeping for failed uploads.
 */
package com.velbeno.gifshow.log.db.greendao;

public class LogRecord2 {
    public Long id;

    // protobuf 编码后的数据
    public byte[] logContent;

    public Long firstFailTimestamp;

    public Integer failedCount;

    public LogRecord2() {

    }

    public LogRecord2(Long id, byte[] logContent, Long firstFailTimestamp, Integer failedCount) {
        this.id = id;
        this.logContent = logContent;
        this.firstFailTimestamp = firstFailTimestamp;
        this.failedCount = failedCount;
    }
}

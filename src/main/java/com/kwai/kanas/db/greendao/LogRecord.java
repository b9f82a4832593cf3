/*
 * Plain row object for LOG_RECORD that LogRecordDao binds to and fills from the database; boxed
 * fields stay null when their column is NULL.
 */
package com.kwai.kanas.db.greendao;

/**
 * One stored Kanas ReportEvent. uploadStat: 0 pending, 1 uploading, 3 waiting for retry.
 */
public class LogRecord {
    /**
     * Null until inserted; LogRecordDao then writes the new row id here.
     */
    public Long id;

    // protobuf 编码后的 ReportEvent
    public byte[] content;

    public Long failedTime;

    public Integer retryCount;

    public Integer uploadStat;

    public LogRecord() {
    }

    public LogRecord(Long id, byte[] content, Long failedTime, Integer retryCount, Integer uploadStat) {
        this.id = id;
        this.content = content;
        this.failedTime = failedTime;
        this.retryCount = retryCount;
        this.uploadStat = uploadStat;
    }
}

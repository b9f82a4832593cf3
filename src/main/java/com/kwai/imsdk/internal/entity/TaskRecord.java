/*
 * Holds one task record's id, path, status, start and end offsets and total and done byte counts,
 * all in public fields set directly or through the constructors.
 */
package com.kwai.imsdk.internal.entity;

/**
 * 下载请求Task记录
 */

public class TaskRecord {
    public Long recordId;
    public String path;
    public int status;
    public long startOffset;
    public long endOffset;
    public long totalBytes;
    public long downloadedBytes;

    public TaskRecord() {

    }

    public TaskRecord(Long recordId, String path, int status, long startOffset, long endOffset, long totalBytes, long downloadedBytes) {
        this.recordId = recordId;
        this.path = path;
        this.status = status;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;
    }

    /**
     * Leaves recordId null and endOffset, totalBytes and downloadedBytes at zero.
     */
    public TaskRecord(String path, int status, long startOffset) {
        this.path = path;
        this.status = status;
        this.startOffset = startOffset;
    }
}

/*
 * Holds the settings FtLoggerImpl reads directly: the folder and name prefix are fixed at
 * construction, while the keep period and file count can be changed later by the setters.
 */
package com.kwai.chat.components.mylogger.ftlog;

import java.io.File;

/**
 * Settings of the file logger: the folder, the file name prefix, how long files are kept and how
 * many are kept.
 */
public class FtLogConfig {
    final File rootDir;
    final String name;
    /**
     * 172800000 ms is 48 hours; files last changed longer ago than this are deleted.
     */
    long fileKeepPeriod = 172800000L;
    int maxFileBlockCount = 2;

    public FtLogConfig(File rootDir, String name) {
        this.rootDir = rootDir;
        // A null or empty name falls back to "log", so files come out as log_yyyyMMdd.log.
        this.name = name == null || name.isEmpty() ? "log" : name;
    }

    public void setFileKeepPeriod(long fileKeepPeriod) {
        this.fileKeepPeriod = fileKeepPeriod;
    }

    public void setMaxFileBlockCount(int maxFileBlockCount) {
        this.maxFileBlockCount = maxFileBlockCount;
    }
}

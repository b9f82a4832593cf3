/*
 * Holds a root directory and process name given at construction, plus four settings changed
 * through setters; the class only stores these values.
 */
package com.kwai.chat.components.mylogger;

import java.io.File;

/**
 * Where and how long the SDK keeps its log files.
 */
public class MyLogConfig {
    private final File logFileRootDir;
    private final String processName;
    /**
     * Each of these settings is 0 until its setter is called.
     */
    private long fileKeepPeriod;
    private int fileBlockSize;
    private int maxFileBlockCount;
    private int logLevel;

    public MyLogConfig(File logFileRootDir, String processName) {
        this.logFileRootDir = logFileRootDir;
        this.processName = processName;
    }

    public void setFileKeepPeriod(long fileKeepPeriod) {
        this.fileKeepPeriod = fileKeepPeriod;
    }

    public void setFileBlockSize(int fileBlockSize) {
        this.fileBlockSize = fileBlockSize;
    }

    public void setMaxFileBlockCount(int maxFileBlockCount) {
        this.maxFileBlockCount = maxFileBlockCount;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}

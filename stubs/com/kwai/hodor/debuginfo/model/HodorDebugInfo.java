package com.kwai.hodor.debuginfo.model;

/**
 * Stand-in for the native Hodor downloader's status snapshot, filled by Hodor.getDebugInfo.
 */
public class HodorDebugInfo {
    public int runningTasks;
    public int maxConcurrentCount;
    public int tcpMaxConnects;
    public long cacheUsedBytes;
    public long cacheMaxBytes;
    public String mediaDirPath = "";
    public boolean cacheEnabled;
}

/*
 * Settings object built by the client. The context and process name are fixed at construction; the
 * other fields stay 0, null or false until their setters run. KwaiLinkGlobal.init stores the
 * object, and KwaiLinkGlobal.getContext reads the context back from it.
 */
package com.kwai.chat.kwailink.base;

import android.content.Context;

/**
 * Process-wide settings the client hands to the link: heartbeat, monitor URL and limits.
 */
public class LinkGlobalConfig {
    private final Context context;
    private final String processName;
    private int heartBeatInterval;
    private String monitorUrl;
    private boolean enableCrashTracing;
    private int runHorseServerIpLimitCount;

    public LinkGlobalConfig(Context context, String processName) {
        this.context = context;
        this.processName = processName;
    }

    public Context getContext() {
        return context;
    }

    public String getProcessName() {
        return processName;
    }

    /**
     * Returns 0 if the setter was never called; this class does not fix the unit.
     */
    public int getHeartBeatInterval() {
        return heartBeatInterval;
    }

    public void setHeartBeatInterval(int heartBeatInterval) {
        this.heartBeatInterval = heartBeatInterval;
    }

    public String getMonitorUrl() {
        return monitorUrl;
    }

    public void setMonitorUrl(String monitorUrl) {
        this.monitorUrl = monitorUrl;
    }

    public void setEnableCrashTracing(boolean enableCrashTracing) {
        this.enableCrashTracing = enableCrashTracing;
    }

    public void setRunHorseServerIpLimitCount(int runHorseServerIpLimitCount) {
        this.runHorseServerIpLimitCount = runHorseServerIpLimitCount;
    }
}

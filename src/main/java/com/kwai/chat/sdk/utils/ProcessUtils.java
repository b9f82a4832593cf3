/*
 * Finds the current process name in up to three steps, stopping at the first one that gives an
 * answer.
 */
package com.kwai.chat.sdk.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

/**
 * The name of the current process.
 */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    /**
     * The running process's name, or the package name when the system does not tell.
     */
    public static String getProcessName(Context context) {
        String name = Application.getProcessName();
        if (name != null && !name.isEmpty()) {
            return name;
        }
        // Fallback step: scans the running app processes for an entry whose pid equals this
        // process's pid.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Reached when the system service is missing, lists no processes, or has no entry matching
        // this pid.
        return context.getPackageName();
    }
}

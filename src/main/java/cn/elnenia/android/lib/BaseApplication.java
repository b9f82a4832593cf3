/*
 * Android application base that splits start-up work by process. onCreate stores the application
 * in ContextProvider and hooks ActivityStack's callbacks into every activity's lifecycle. It then
 * runs initAlways, and picks the main-process or the other-process hook by comparing the current
 * process name with the package name. Subclasses override only the init hooks they need.
 */
package cn.elnenia.android.lib;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import cn.elnenia.android.lib.activity.ActivityStack;

/**
 * Application base: runs initAlways in every process, then initOnMainProcess in the main process
 * or initOnOtherProcess with the process name elsewhere, and feeds the ActivityStack.
 */
public abstract class BaseApplication extends Application {

    /**
     * Public and overridable, so a subclass can call it on its own with another context or change
     * what gets stored.
     */
    public void initContextProvider(Context context) {
        ContextProvider.init(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application replaces the base context set in attachBaseContext: the screens' start
        // helpers check for an Application context to add FLAG_ACTIVITY_NEW_TASK.
        initContextProvider(this);
        // Registered before any init hook runs, so activities that those hooks start are already
        // tracked.
        registerActivityLifecycleCallbacks(ActivityStack.LIFECYCLE_CALLBACKS);
        initAlways();
        if (isMainProcess()) {
            initOnMainProcess();
        } else {
            initOnOtherProcess(getCurrentProcessName(), Process.myPid());
        }
    }

    public boolean isMainProcess() {
        return getPackageName().equals(getCurrentProcessName());
    }

    /**
     * Looks for this pid among the running app processes and returns that entry's name. When the
     * service or its list is unavailable, or no entry matches, it returns the package name, which
     * makes isMainProcess true. Example: a process declared as the package name plus ":push" gets
     * that full name, fails the equality test, and goes to initOnOtherProcess.
     */
    public String getCurrentProcessName() {
        int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return getPackageName();
    }

    public void initAlways() {
    }

    public void initOnMainProcess() {
    }

    public void initOnOtherProcess(String processName, int pid) {
    }
}

// Stand-in for DefenseCrash's com.android.tony.defenselib.handler.IExceptionHandler (open-source
// crash guard, not on Maven Central): told of each caught crash; throwing lets the crash go on.
package com.android.tony.defenselib.handler;

public interface IExceptionHandler {
    void onCaughtException(Thread thread, Throwable throwable, boolean isSafeMode,
            boolean isCrashInChoreographer) throws Throwable;
}

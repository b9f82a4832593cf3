// Stand-in for DefenseCrash's com.android.tony.defenselib.handler.ExceptionDispatcher (open-source
// crash guard, not on Maven Central): hands each caught crash to the installed IExceptionHandler,
// with the safe-mode flag and whether it was thrown while Choreographer drew a frame. With no
// handler, or when the handler rethrows, the crash goes to the fallback handler (the process's
// default one before the guard).
package com.android.tony.defenselib.handler;

import com.android.tony.defenselib.hook.SafeMode;

public class ExceptionDispatcher {
    private final Thread.UncaughtExceptionHandler mFallback;
    private volatile IExceptionHandler mHandler;

    public ExceptionDispatcher(Thread.UncaughtExceptionHandler fallback) {
        mFallback = fallback;
    }

    public void setExceptionHandler(IExceptionHandler handler) {
        mHandler = handler;
    }

    public void uncaughtExceptionHappened(Thread thread, Throwable throwable) {
        IExceptionHandler handler = mHandler;
        if (handler != null) {
            try {
                handler.onCaughtException(thread, throwable, SafeMode.isIsSafeMode(),
                        isCrashInChoreographer(throwable));
                return;
            } catch (Throwable rethrown) {
                throwable = rethrown;
            }
        }
        if (mFallback != null) {
            mFallback.uncaughtException(thread, throwable);
        } else {
            throwable.printStackTrace();
        }
    }

    private static boolean isCrashInChoreographer(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                if ("android.view.Choreographer".equals(element.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}

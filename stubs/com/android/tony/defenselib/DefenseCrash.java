// Stand-in for DefenseCrash (com.android.tony.defenselib, an open-source crash guard that Maven
// Central does not serve; the project vendors part of it). initialize() hooks the main thread's
// ActivityThread handler (HookHandle) early; install() names the IExceptionHandler that caught
// crashes go to and makes the guard the default uncaught-exception handler of every thread.
// Crashes the handler rethrows go on to the handler that was the default before. The original's
// Instrumentation proxy (cglib classes made as dex at run time) is not part of it.
package com.android.tony.defenselib;

import android.content.Context;

import com.android.tony.defenselib.handler.ExceptionDispatcher;
import com.android.tony.defenselib.handler.IExceptionHandler;
import com.android.tony.defenselib.hook.HookHandle;
import com.android.tony.defenselib.hook.IHook;

public final class DefenseCrash {
    private static ExceptionDispatcher sDispatcher;
    private static IHook sHandleHook;

    private DefenseCrash() {
    }

    public static synchronized void initialize(Context context) {
        if (sDispatcher != null) {
            return;
        }
        sDispatcher = new ExceptionDispatcher(Thread.getDefaultUncaughtExceptionHandler());
        sHandleHook = new HookHandle(sDispatcher);
        sHandleHook.hook();
    }

    public static synchronized void install(IExceptionHandler handler) {
        initialize(null);
        sDispatcher.setExceptionHandler(handler);
        final ExceptionDispatcher dispatcher = sDispatcher;
        Thread.setDefaultUncaughtExceptionHandler(dispatcher::uncaughtExceptionHappened);
    }
}

/*
 * Handles exceptions passed in by the crash defense layer. Each call is logged first. A
 * RemoteServiceException, a DeadObjectException or, on Android N and above, a DeadSystemException
 * counts as a soft crash: it is reported and swallowed. Any other non-null throwable is rethrown.
 */
package xyz.fenverio.lolita.memes;

import android.os.Build;
import android.os.DeadObjectException;
import android.os.DeadSystemException;

import cn.elnenia.android.lib.utils.L;

import com.android.tony.defenselib.handler.IExceptionHandler;
import com.tencent.bugly.crashreport.CrashReport;

public final class CrashExceptionHandler implements IExceptionHandler {
    @Override
    public void onCaughtException(Thread thread, Throwable exception, boolean isSafeMode, boolean isCrashInChoreographer) throws Throwable {
        try {
            if (exception != null) {
                L.e("onCaughtException", "thread:" + thread.getName() + " exception:" + exception.getMessage() + " isSafeMode:" + isSafeMode + " isCrashInChoreographer:" + isCrashInChoreographer);
            } else {
                L.e("onCaughtException", "thread:" + thread.getName() + " isSafeMode:" + isSafeMode + " isCrashInChoreographer:" + isCrashInChoreographer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null throwable is no crash: there is nothing to report or rethrow.
        if (exception == null) {
            return;
        }

        // RemoteServiceException is matched by simple name because it is not public API. The other
        // two are matched by exact class, so their subclasses do not count as soft crashes.
        boolean isSoftCrash = false;
        Class class_ = exception.getClass();
        if (class_.getSimpleName().equals("RemoteServiceException")) {
            isSoftCrash = true;
        } else {
            // DeadSystemException 仅在 Android 7.0 及以上存在
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (class_.equals(DeadSystemException.class)) {
                    isSoftCrash = true;
                }
            }
            if (class_.equals(DeadObjectException.class)) {
                isSoftCrash = true;
            }
        }

        if (!isSoftCrash) {
            // abort crash
            throw exception;
        }

        // A soft crash is reported as a caught exception, and the method returns normally.
        CrashReport.postCatchedException(exception, thread);
    }
}

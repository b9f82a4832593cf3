/* Stand-in for Google Play services' Tasks (sign-in/Firebase services, not rebuilt): plain, called members only. */
package com.google.android.gms.tasks;

/** Already completed tasks. */
public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        Task<TResult> task = new Task<>();
        task.finish(result, null, false);
        return task;
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        Task<TResult> task = new Task<>();
        task.finish(null, e, false);
        return task;
    }
}

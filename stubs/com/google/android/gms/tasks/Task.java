/* Stand-in for Google Play services' Task (sign-in/Firebase services, not rebuilt): plain, called members only. */
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an asynchronous call. Listeners added after completion run at once; those added
 * before run when the task is completed (Tasks / TaskCompletionSource).
 */
public class Task<TResult> {
    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;
    private final List<OnCompleteListener<TResult>> completeListeners = new ArrayList<>();
    private final List<OnCanceledListener> canceledListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    Task() {
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public synchronized boolean isSuccessful() {
        return complete && !canceled && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            // Play services throws RuntimeExecutionException here; this stub wraps the exception
            // in a plain RuntimeException.
            throw new RuntimeException(exception);
        }
        // A cancelled task returns its result here, while Play services throws
        // CancellationException.
        return result;
    }

    public synchronized <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null && exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                completeListeners.add(listener);
                return this;
            }
        }
        // Runs on the calling thread, whereas Play services runs listeners added without an
        // executor on the main thread.
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        synchronized (this) {
            if (!complete) {
                canceledListeners.add(listener);
                return this;
            }
        }
        if (canceled) {
            listener.onCanceled();
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            if (!complete) {
                failureListeners.add(listener);
                return this;
            }
        }
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    void finish(TResult result, Exception exception, boolean canceled) {
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
            this.canceled = canceled;
        }
        for (OnCompleteListener<TResult> l : completeListeners) {
            l.onComplete(this);
        }
        if (canceled) {
            for (OnCanceledListener l : canceledListeners) {
                l.onCanceled();
            }
        }
        if (exception != null) {
            for (OnFailureListener l : failureListeners) {
                l.onFailure(exception);
            }
        }
    }
}

/*
 * Turns an asynchronous send into a blocking call. A subclass starts the send in doSendWork and
 * later calls set or setException, and a caller blocks in getResult until one of them runs or the
 * wait times out. The latch counts down only once, so the first completion wins and later ones are
 * dropped.
 */
package com.kwai.chat.kwailink.client;

import com.kwai.chat.kwailink.data.PacketData;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A send whose answer is waited for: start runs doSendWork, whose listener completes the task with
 * set or setException; getResult waits for that.
 */
public abstract class PacketDataSendTask {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile PacketData result;
    private volatile Throwable exception;
    private volatile boolean cancelled;

    public abstract void doSendWork();

    public PacketDataSendTask start() {
        doSendWork();
        return this;
    }

    /**
     * synchronized pairs with the isDone check, so set and setException cannot both count down and
     * overwrite each other's outcome.
     */
    public synchronized void set(PacketData packetData) {
        if (!isDone()) {
            result = packetData;
            done.countDown();
        }
    }

    public synchronized void setException(Throwable throwable) {
        if (!isDone()) {
            exception = throwable;
            done.countDown();
        }
    }

    public boolean isDone() {
        return done.getCount() == 0;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public PacketData getResult(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // On timeout the task is marked cancelled, so a later getResult that finds it done throws
        // CancellationException instead of returning the late answer.
        if (!done.await(timeout, unit)) {
            cancelled = true;
            throw new TimeoutException();
        }
        if (cancelled) {
            throw new CancellationException();
        }
        // A failure is wrapped in ExecutionException; a null result with no exception is returned
        // as null.
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        return result;
    }
}

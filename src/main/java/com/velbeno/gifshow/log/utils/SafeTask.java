/*
 * run is final, so a subclass cannot replace the catch; the work belongs in execute, and nothing
 * it throws reaches whoever calls run.
 */
package com.velbeno.gifshow.log.utils;

/**
 * A Runnable whose work goes in execute(); any Throwable it throws is printed and swallowed, so a
 * failing task never kills the handler thread or executor that runs it.
 */
public abstract class SafeTask implements Runnable {

    public abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

/*
 * The final step of every logger: send the collected event.
 */
package com.android.kwai.event.impl.superset.logger;

public interface Logger {

    void log();
}

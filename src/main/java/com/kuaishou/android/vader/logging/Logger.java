package com.kuaishou.android.vader.logging;

/**
 * Receives the pipeline's own diagnostic events (none are logged yet).
 */
public interface Logger {
}

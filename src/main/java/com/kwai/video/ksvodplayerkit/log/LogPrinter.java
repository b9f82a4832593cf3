/*
 * Receives the kit's log output at five levels, each as a tag and a message, once installed
 * through KsLog.setPrinter.
 */
package com.kwai.video.ksvodplayerkit.log;

public interface LogPrinter {
    void debug(String tag, String msg);

    void error(String tag, String msg);

    void info(String tag, String msg);

    void verbose(String tag, String msg);

    void warn(String tag, String msg);
}

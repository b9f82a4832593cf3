/*
 * Immutable holder built once and read through getters: the root folder for log files and the
 * on/off switch, with no checks on either value.
 */
package com.kwai.chat.kwailink.data;

import java.io.File;

/**
 * Where the link writes its logs, and whether it does.
 */
public class LinkLogConfig {
    private final File logFileRootFolder;
    private final boolean enable;

    public LinkLogConfig(File logFileRootFolder, boolean enable) {
        this.logFileRootFolder = logFileRootFolder;
        this.enable = enable;
    }

    public File getLogFileRootFolder() {
        return logFileRootFolder;
    }

    public boolean isEnable() {
        return enable;
    }
}

/*
 * Writes timestamped log lines to one file per formatted day, named from FtLogConfig, and switches
 * files when the day changes. log is synchronized, so only one thread at a time touches the shared
 * writer and currentDay. openFile runs inside it and also prunes old files.
 */
package com.kwai.chat.components.mylogger.ftlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to one file a day under the configured folder; files older than the keep
 * period, or beyond the block count, are deleted when a new day's file is opened.
 */
public class FtLoggerImpl {
    private final FtLogConfig config;
    private String currentDay;
    private Writer writer;

    public FtLoggerImpl(FtLogConfig config) {
        this.config = config;
    }

    public synchronized void log(int level, String tag, String msg) {
        // Without a folder, logging does nothing.
        if (config.rootDir == null) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        try {
            // currentDay is null at first and after an I/O error, so either case opens a file.
            if (!day.equals(currentDay)) {
                openFile(day);
            }
            // A line reads like "09:15:02.123 4 Net: connected" and is flushed at once, so nothing
            // waits in a buffer.
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + " " + tag + ": " + msg + "\n");
            writer.flush();
        } catch (IOException e) {
            // Dropping the writer and the day makes the next call reopen the file instead of
            // giving up.
            writer = null;
            currentDay = null;
        }
    }

    private void openFile(String day) throws IOException {
        if (writer != null) {
            writer.close();
        }
        if (!config.rootDir.isDirectory() && !config.rootDir.mkdirs()) {
            throw new IOException("no log dir " + config.rootDir);
        }
        // The file is opened in append mode, so a restart on the same day keeps the earlier lines.
        writer = new FileWriter(new File(config.rootDir, config.name + "_" + day + ".log"), true);
        currentDay = day;
        File[] files = config.rootDir.listFiles((dir, name) -> name.startsWith(config.name + "_") && name.endsWith(".log"));
        if (files != null) {
            // Files are sorted newest first, so index i counts the files more recent than this
            // one. With maxFileBlockCount 2, the third file and older ones go, as does any file
            // past the keep period, but today's file is always spared.
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
            for (int i = 0; i < files.length; i++) {
                boolean old = System.currentTimeMillis() - files[i].lastModified() > config.fileKeepPeriod;
                if ((i >= config.maxFileBlockCount || old) && !files[i].getName().endsWith(day + ".log")) {
                    files[i].delete();
                }
            }
        }
    }
}

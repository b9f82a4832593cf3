/*
 * Immutable pair of a day, kept as a millisecond timestamp, and a count for that day.
 */
package com.kwai.chat.kwailink.data;

import android.text.format.DateUtils;

/**
 * How often the link service died on one day.
 */
public class CrashCountInfo {
    private final long day;
    private final int count;

    public CrashCountInfo(long day, int count) {
        this.day = day;
        this.count = count;
    }

    public boolean isToday() {
        // DateUtils.isToday compares the timestamp with the current day in the device's time zone,
        // so the same record stops counting as today at local midnight.
        return DateUtils.isToday(day);
    }

    public int getCount() {
        return count;
    }
}

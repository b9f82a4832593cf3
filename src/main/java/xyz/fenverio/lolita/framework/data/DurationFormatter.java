package xyz.fenverio.lolita.framework.data;

import java.util.Locale;

/**
 * Play times in milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
 */
public final class DurationFormatter {
    private DurationFormatter() {
    }

    /** The duration as the server sends it (milliseconds as text); empty or invalid gives "00:00". */
    public static String format(String durationMs) {
        try {
            return format(Long.parseLong(durationMs.trim()));
        } catch (Exception e) {
            return format(0L);
        }
    }

    public static String format(long durationMs) {
        long seconds = Math.max(0L, durationMs) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }
}

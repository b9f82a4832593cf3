package xyz.fenverio.lolita.framework.data;

import android.content.Context;
import android.support.annotation.StringRes;

import java.util.Locale;

/**
 * Counts as short text (999, 1.2K, 3.4M) and string resources filled with arguments.
 */
public final class CountFormatter {
    private CountFormatter() {
    }

    /** Below 1000 as is; then one decimal with K or M, a trailing ".0" dropped: 1200 gives "1.2K". */
    public static String format(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        double value;
        String unit;
        if (count < 1000000) {
            value = count / 1000.0;
            unit = "K";
        } else {
            value = count / 1000000.0;
            unit = "M";
        }
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + unit;
    }

    public static String format(Context context, @StringRes int resId, Object... args) {
        return context.getString(resId, args);
    }

    public static String getString(Context context, @StringRes int resId, Object... args) {
        return format(context, resId, args);
    }
}

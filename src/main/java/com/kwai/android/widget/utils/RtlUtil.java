/*
 * Reports right-to-left layout as a boolean. On API 17 and later it compares the view's layout
 * direction with 1, and on earlier versions it compares the direction derived from the default
 * locale with 1.
 */
package com.kwai.android.widget.utils;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class RtlUtil {

    public static boolean isRtlByLocale() {
        return 1 == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
    }

    public static boolean isRtl(View view) {
        // View.getLayoutDirection exists only from API 17, so older devices fall back to the
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return 1 == view.getLayoutDirection();
        } else {
            return isRtlByLocale();
        }
    }
}

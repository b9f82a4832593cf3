/*
 * Toggles a dark status bar mode by reflection. It loads
 * android.view.MiuiWindowManager$LayoutParams, reads its EXTRA_FLAG_STATUS_BAR_DARK_MODE constant,
 * and calls the window's setExtraFlags(int, int). A missing class, field or method is caught and
 * printed, and the window is left as it was.
 */
package com.kwai.android.widget.support.statuslightning.impl;

import android.app.Activity;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MIUISystemLowerMCompatImpl implements ILightningCompat {

    @Override
    public void setLightStatusBar(Activity activity, boolean isLight) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The first argument is the flag when isLight is true and 0 when it is false; the flag
            // itself is always the second argument.
            extraFlagField.invoke(activity.getWindow(), isLight ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

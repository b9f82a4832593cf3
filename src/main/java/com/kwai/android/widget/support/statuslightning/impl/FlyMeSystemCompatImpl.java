/*
 * Switches the status bar icon style by reflection. It reads the int constant
 * MEIZU_FLAG_DARK_STATUS_BAR_ICON and the meizuFlags field from WindowManager.LayoutParams, then
 * sets or clears that bit in the window's attributes. Any reflection failure, such as a missing
 * field, is printed and the window keeps its current attributes.
 */
package com.kwai.android.widget.support.statuslightning.impl;

import android.app.Activity;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class FlyMeSystemCompatImpl implements ILightningCompat {

    @Override
    public void setLightStatusBar(Activity activity, boolean isLight) {

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        try {
            Field MEIZU_FLAG_DARK_STATUS_BAR_ICON = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            MEIZU_FLAG_DARK_STATUS_BAR_ICON.setAccessible(true);
            meizuFlags.setAccessible(true);
            int darkFlag = MEIZU_FLAG_DARK_STATUS_BAR_ICON.getInt(null);
            int value = meizuFlags.getInt(lp);
            // isLight true sets the bit and false clears it, so other bits in meizuFlags keep
            // their values.
            if (isLight) {
                value |= darkFlag;
            } else {
                value &= (~darkFlag);
            }
            meizuFlags.setInt(lp, value);
            // Writing the field only changes the params object, so the params must be applied to
            // the window again.
            activity.getWindow().setAttributes(lp);
            MEIZU_FLAG_DARK_STATUS_BAR_ICON.setAccessible(false);
            meizuFlags.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

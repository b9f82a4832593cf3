/*
 * Switches only the light-status-bar bit on the activity's decor view, reading the current flags
 * first and writing them back.
 */
package com.kwai.android.widget.support.statuslightning.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Android 6.0+: a light status bar gets dark icons through SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; the
 * other system UI flags are kept.
 */
@TargetApi(Build.VERSION_CODES.M)
public class MarshmallowUpperOrEqualsCompatImpl implements ILightningCompat {

    @Override
    public void setLightStatusBar(Activity activity, boolean isLight) {
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (isLight) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Clearing with the inverted mask leaves every other bit as it was, so calling with
            // false twice has the same effect as calling it once.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}

/*
 * Sets FLAG_TRANSLUCENT_STATUS on the activity's window whatever isLight is; passing the same
 * value and mask to setFlags turns on only that bit.
 */
package com.kwai.android.widget.support.statuslightning.impl;

import android.app.Activity;
import android.view.WindowManager;

public class LollipopLowerOrEqualsCompatImpl implements ILightningCompat {

    @Override
    public void setLightStatusBar(Activity activity, boolean isLight) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

}

/*
 * Common contract for strategies that set an activity's light status bar state.
 */
package com.kwai.android.widget.support.statuslightning.impl;

import android.app.Activity;

public interface ILightningCompat {
    void setLightStatusBar(Activity activity,  boolean isLight);
}

/*
 * Implements the status bar hook as a no-op, so nothing about the window changes.
 */
package com.kwai.android.widget.support.statuslightning.impl;

import android.app.Activity;

public class NoneLightningCompatImpl implements ILightningCompat {

    @Override
    public void setLightStatusBar(Activity activity, boolean isLight) {
    }

}

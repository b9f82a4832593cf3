/*
 * Applies two status bar strategies in turn on the same activity: first the reflective extra-flag
 * call inherited from MIUISystemLowerMCompatImpl, then MarshmallowUpperOrEqualsCompatImpl.
 */
package com.kwai.android.widget.support.statuslightning.impl;

import android.app.Activity;

public class MIUISystemUpperOrEqualsMCompatImpl extends MIUISystemLowerMCompatImpl {

    @Override
    public void setLightStatusBar(Activity activity, boolean isLight) {
        // The superclass catches its own reflection failures, so the second strategy still runs.
        super.setLightStatusBar(activity, isLight);
        //MIUI 实现在6.0之后 同时切换android原生的实现方案
        MarshmallowUpperOrEqualsCompatImpl marshmallowUpperOrEqualsCompat
                = new MarshmallowUpperOrEqualsCompatImpl();
        marshmallowUpperOrEqualsCompat.setLightStatusBar(activity, isLight);
    }

}

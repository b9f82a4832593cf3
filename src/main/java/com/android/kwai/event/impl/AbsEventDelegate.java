/*
 * Base for the analytics delegates: initialize runs at most once and only in the main process,
 * keeping the application context and debug flag for subclasses, and mapToBundle converts a
 * parameter map to a Bundle of strings.
 */
package com.android.kwai.event.impl;

import android.content.Context;
import android.os.Bundle;

import cn.elnenia.android.lib.BaseApplication;

import com.android.kwai.event.KwaiEvent;

import java.util.Map;
import java.util.Set;

public abstract class AbsEventDelegate implements IEventDelegate {

    private boolean mInit = false;
    protected Context mContext;
    protected boolean isDebug = false;

    @Override
    public void initialize(BaseApplication application, boolean isDebug, KwaiEvent.Config config) {
        // Fails hard rather than returning: a repeat call or a non-main process throws
        // AssertionError, and since mInit is never reset, each instance can be initialized only
        // once.
        if (mInit || !application.isMainProcess()) {
            throw new AssertionError("initialize: already done, or not the main process");
        }
        mInit = true;

        this.mContext = application.getApplicationContext();
        this.isDebug = isDebug;
    }

    protected Bundle mapToBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();
        Set<String> keys = params.keySet();

        for (String key : keys) {
            // Every value becomes a string: 3 becomes "3" and a null value becomes "null"; a null
            // map throws NullPointerException.
            String value = String.valueOf(params.get(key));
            bundle.putString(key, value);
        }
        return bundle;
    }
    
}

/*
 * Stores the application context once initialize is called; until then, app returns null.
 */
package com.kwai.chat.components.clogic.data;

import android.content.Context;

/**
 * Holds the application context for the IM components.
 */
public final class GlobalData {
    private static Context sApp;

    private GlobalData() {
    }

    public static void initialize(Context context) {
        sApp = context.getApplicationContext();
    }

    public static Context app() {
        return sApp;
    }
}

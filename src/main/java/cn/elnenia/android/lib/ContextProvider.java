package cn.elnenia.android.lib;

import android.content.Context;

/**
 * The application's context for code that has none at hand. BaseApplication sets it from
 * attachBaseContext, before any other code of the app runs.
 */
public final class ContextProvider {
    private static Context sContext;

    private ContextProvider() {
    }

    static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}

/*
 * Static holder of one Context: it is set only through the package-private init and read anywhere
 * through getContext.
 */
package cn.elnenia.android.lib;

import android.content.Context;

/**
 * The application's context for code that has none at hand. The app sets it from
 * attachBaseContext, before any other code of the app runs; BaseApplication.onCreate then puts the
 * application itself in its place.
 */
public final class ContextProvider {
    /**
     * Null until init runs; each later init overwrites it.
     */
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

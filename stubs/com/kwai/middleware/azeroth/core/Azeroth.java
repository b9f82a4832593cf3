/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.core;

/** Another name callers use for the Azeroth instance. */
public final class Azeroth {
    private Azeroth() {
    }

    public static com.kwai.middleware.azeroth.Azeroth get() {
        return com.kwai.middleware.azeroth.Azeroth.get();
    }

    public static com.kwai.middleware.azeroth.Azeroth getInstance() {
        return com.kwai.middleware.azeroth.Azeroth.get();
    }
}

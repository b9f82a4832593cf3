/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth;

/** Another name callers use for the Azeroth instance. */
public final class AzerothCore {
    private AzerothCore() {
    }

    public static final class Holder {
        public static Azeroth getInstance() {
            return Azeroth.get();
        }
    }

    public static Azeroth getInstance() {
        return Azeroth.get();
    }
}

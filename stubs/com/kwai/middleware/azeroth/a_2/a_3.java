/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.a_2;

/** The short name some callers use for the Azeroth instance. */
public final class a_3 {
    private a_3() {
    }

    public static com.kwai.middleware.azeroth.Azeroth a() {
        return com.kwai.middleware.azeroth.Azeroth.get();
    }
}

/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Array helpers. */
public final class b {
    private b() {
    }

    @SafeVarargs
    public static <T> List<T> a(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}

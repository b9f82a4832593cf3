/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.utils;

import com.google.gson.Gson;

public final class JsonUtils {
    public static final Gson JSON = new Gson();

    private JsonUtils() {
    }
}

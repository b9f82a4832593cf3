/*
 * Static JSON helpers sharing one Gson instance, built once when the class loads.
 */
package com.kwai.chat.sdk.logreport.utils;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

@Keep
public class GsonUtil {
    private final static Gson sGson;

    static {
        GsonBuilder builder = new GsonBuilder();
        // Makes Gson write characters such as <, > and & literally instead of as unicode escapes.
        builder.disableHtmlEscaping();
        sGson = builder.create();
    }

    public static <T> T fromJson(String json, Class<T> clz) {
        return sGson.fromJson(json, clz);
    }

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }
}

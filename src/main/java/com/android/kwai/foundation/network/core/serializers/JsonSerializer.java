/*
 * Encodes the whole field map as one JSON object with Gson, under a UTF-8 JSON media type.
 */
package com.android.kwai.foundation.network.core.serializers;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * application/json body: the fields as one JSON object (Gson leaves null values out).
 */
public class JsonSerializer implements ISerializer<RequestBody> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    public RequestBody serialize(Map<String, Object> params) {
        // A new Gson is made on each call; for the map {a=1} the body is {"a":1}.
        return RequestBody.create(JSON, new Gson().toJson(params));
    }
}

/*
 * Reads the whole body as a string and parses it with Gson into the requested class; a missing or
 * empty body yields null instead of a bean.
 */
package com.android.kwai.foundation.network.core.deserializers;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Parses the JSON body with Gson into the bean class; an empty body gives null.
 */
public class BeanDeserializer implements IDeserializer<Object> {
    /**
     * One Gson serves every call; Gson instances can be shared across threads.
     */
    private static final Gson GSON = new Gson();

    @Override
    public Object deserialize(Response response, Class type) throws IOException {
        // The Response overload only unwraps the body and hands it to the ResponseBody overload
        // below.
        return deserialize(response.body(), type);
    }

    public Object deserialize(ResponseBody body, Class type) throws IOException {
        if (body == null) {
            return null;
        }
        // string() reads the entire body into memory and can be called only once per body.
        String json = body.string();
        if (json.isEmpty()) {
            return null;
        }
        return GSON.fromJson(json, type);
    }
}

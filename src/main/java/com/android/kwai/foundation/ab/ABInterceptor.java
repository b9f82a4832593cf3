/*
 * Reads every response passing through this OkHttp interceptor. When the body is a JSON object
 * with a top-level experiments entry, it hands that entry to KwaiAB.updateConfig. Only json and
 * plain subtypes are parsed; any parsing error is logged and the response is still returned.
 */
package com.android.kwai.foundation.ab;

import android.support.annotation.Keep;

import cn.elnenia.android.lib.utils.L;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Keep
public class ABInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody responseBody = response.body();
        MediaType contentType = responseBody.contentType();
        byte[] resBytes = responseBody.bytes();
        // bytes() consumes the original body, so the response is rebuilt around the copied bytes
        // before anything else reads it.
        response = response.newBuilder().body(ResponseBody.create(contentType, resBytes)).build();
        try {
            if (contentType.subtype().equalsIgnoreCase("json")
                    || contentType.subtype().equalsIgnoreCase("plain")) {
                // Uses the charset declared in the content type, or UTF-8 when none is declared.
                String result = new String(resBytes, contentType.charset(Charset.forName("UTF-8")));
                JsonParser parser = new JsonParser();
                JsonObject rootObj = parser.parse(result).getAsJsonObject();
                traverseJson(rootObj);
            } else {
                L.e(getClass().getSimpleName(), "错误的mediaType:" + contentType +
                        " ,不解析跳过...");
            }
        } catch (Exception e) {
            L.e(getClass().getSimpleName(), "解析参数出现异常:" + e.getMessage());
        }
        return response;
    }

    /** 遍历Json Tree */
    private void traverseJson(JsonObject object) {
        // Only top-level keys are checked; the first experiments key ends the loop.
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if ("experiments".equals(entry.getKey())) {
                KwaiAB.updateConfig(entry.getValue());
                L.i(getClass().getSimpleName(), "获取配置成功");
                return;
            }
        }
    }
}

/*
 * Turns an OkHttp response into a FlutterRpcBean without parsing the body, so any content type
 * passes through as raw bytes.
 */
package com.android.kwai.foundation.rpc_flutter_plugin;

import com.android.kwai.foundation.network.core.deserializers.IDeserializer;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FlutterRpcDeserializer implements IDeserializer<FlutterRpcBean> {

    @Override
    public FlutterRpcBean deserialize(Response response, Class type) throws IOException {
        FlutterRpcBean flutterRpcBean;
        ResponseBody body = response.body();
        int responseCode = response.code();
        // With no body, the bean keeps just the status code, with an empty body and a null content
        // type.
        if (body != null) {
            // bytes() reads the whole body into memory.
            byte[] result = body.bytes();
            MediaType contentType = body.contentType();
            flutterRpcBean = new FlutterRpcBean(responseCode, contentType, result);
        } else {
            flutterRpcBean = new FlutterRpcBean(responseCode);
        }
        return flutterRpcBean;
    }
}

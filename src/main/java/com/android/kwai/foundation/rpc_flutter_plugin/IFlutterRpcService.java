package com.android.kwai.foundation.rpc_flutter_plugin;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.Deserializer;
import com.android.kwai.foundation.network.core.annotation.HeaderParameter;
import com.android.kwai.foundation.network.core.annotation.ParameterPath;
import com.android.kwai.foundation.network.core.annotation.QueryParameter;
import com.android.kwai.foundation.network.core.annotation.Serializer;
import com.android.kwai.foundation.network.core.annotation.method.Get;
import com.android.kwai.foundation.network.core.annotation.method.Post;
import com.android.kwai.foundation.network.core.serializers.FormSerializer;
import com.android.kwai.foundation.network.core.serializers.JsonSerializer;

import java.util.Map;

/**
 * Flutter Rpc调用
 */
public interface IFlutterRpcService extends IRpcService {
    /**
     * flutter Post请求
     */
    @Post
    @Serializer(FormSerializer.class)
    @Deserializer(FlutterRpcDeserializer.class)
    ICancelFeature flutterPostForm(
            @ParameterPath String relativePath,
            @BodyParameter Map<String, Object> params,
            @HeaderParameter Map<String, String> header,
            @CallThreadType(ThreadType.Main) Callback<FlutterRpcBean> callback
    );

    /**
     * flutter Json Post请求
     */
    @Post
    @Serializer(JsonSerializer.class)
    @Deserializer(FlutterRpcDeserializer.class)
    ICancelFeature flutterPostJson(
            @ParameterPath String relativePath,
            @BodyParameter Map<String, Object> params,
            @HeaderParameter Map<String, String> header,
            @CallThreadType(ThreadType.Main) Callback<FlutterRpcBean> callback
    );

    /**
     * flutter Get请求
     */
    @Get
    @Deserializer(FlutterRpcDeserializer.class)
    ICancelFeature flutterGet(
            @ParameterPath String relativePath,
            @QueryParameter Map<String, Object> params,
            @HeaderParameter Map<String, String> header,
            @CallThreadType(ThreadType.Main) Callback<FlutterRpcBean> callback
    );
}

/*
 * Uploads batches of client log events as protobuf bytes over a dedicated OkHttp client. accept
 * builds the collect URL with the device and user ids, adds user agent, request id and language
 * headers, and posts the serialized batch synchronously. It returns true only when the HTTP call
 * succeeds and BizNetLogicRecognize accepts the parsed BizBaseBean. The last response is kept in a
 * field and closed at the start of the next call.
 */
package xyz.fenverio.lolita.framework.trace;

import android.net.Uri;
import android.os.SystemClock;

import com.android.kwai.foundation.network.core.deserializers.BeanDeserializer;
import com.android.kwai.foundation.network.core.intercaptors.KwaiGzipInterceptor;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.protobuf.log.common.nano.LogProto;
import com.velbeno.gifshow.log.LogFilter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.data.info.UserAgentUtil;
import xyz.fenverio.lolita.framework.locale.LanguageHelper;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.net.interceptors.BizNetCommonParamInterceptor;

/**
 * 上传客户端日志
 */
public final class CollectLogSender implements LogFilter {
    /**
     * Built once in the constructor and shared by all uploads from this instance.
     */
    private OkHttpClient httpClient = null;
    /**
     * Response of the previous upload, held until the next accept closes it.
     */
    private Response response;

    public CollectLogSender() {
        BizNetCommonParamInterceptor bizNetCommonParamInterceptor = new BizNetCommonParamInterceptor();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // A connect fails after 10 s, and reads and writes fail after 30 s; the common-parameter
        // interceptor is added before the gzip interceptor.
        clientBuilder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(bizNetCommonParamInterceptor)
                .addInterceptor(new KwaiGzipInterceptor());
        httpClient = clientBuilder.build();
    }

    @Override
    public final boolean accept(LogProto.LogBatch logBatch) {
        boolean result = false;
        // A missing batch, or one without events, returns true with no request made.
        if (logBatch == null || logBatch.events == null || logBatch.events.length == 0) {
            return true;
        }

        // Closing the earlier response releases it before the shared client makes a new call.
        if (response != null) {
            response.close();
        }

        Uri uri = Uri.parse(RpcServiceHelper.getBaseUrl()).buildUpon()
                .path("rest/n/log/client/collect")
                .appendQueryParameter("did", ScreenSize.getDeviceId())
                .appendQueryParameter("encoding", "gzip")
                .appendQueryParameter("ud", LoginManager.SingletonHolder.getInstance()
                        .getUserId2()).build();
        Request.Builder baBuilder = new Request.Builder()
                .header("Connection", "keep-alive");
        ScreenSize.init(ScreenSize.context);
        // The request id is SystemClock.elapsedRealtime() at build time; for example, 123456 ms
        // since boot becomes the header value 123456.
        baBuilder = baBuilder.header("User-Agent", UserAgentUtil.build(ScreenSize.getVersionName()))
                .header("X-REQUESTID", String.valueOf(SystemClock.elapsedRealtime()))
                .header("Accept-Language", LanguageHelper.getLocaleTag(LanguageHelper.getCurrentLocale()))
                .url(uri.toString());

        // The batch goes out as raw protobuf bytes with an octet-stream media type.
        byte[] data = MessageNano.toByteArray(logBatch);
        baBuilder.method("POST", RequestBody.create(MediaType.parse("application/octet-stream"), data));

        try {
            Request request = baBuilder.build();
            Call call = httpClient.newCall(request);
            response = call.execute();
            // A non-2xx reply skips parsing and leaves result false.
            if (response.isSuccessful()) {
                BeanDeserializer deserializer = new BeanDeserializer();
                BizBaseBean baseBean = (BizBaseBean) deserializer.deserialize(response, BizBaseBean.class);
                BizNetLogicRecognize<BizBaseBean> recognize = new BizNetLogicRecognize<>();
                result = recognize.recognize(uri, baseBean, response.code());
            }
        } catch (IOException e) {
            // Any failure, whether I/O or otherwise, is printed and the method returns false.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

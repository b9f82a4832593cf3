/*
 * Uploads a local file to the IM server over HTTP and fetches the resource config that describes
 * how resources are downloaded. uploadFile resolves the uri with resolveLocalFile and wraps the
 * file in a FileUploadBody for progress. It then builds a POST with digest and metadata headers
 * and sends it asynchronously on a client from createHttpClient, whose cookie jar attaches the
 * token, user id and device id made by buildCookies. Results reach the caller through FileListener
 * callbacks, as negative error codes or a resource uri, and outcomes are logged as custom events
 * through reportEvent. fetchResourceConfig hands its callback either the server's config text or
 * the built-in default.
 */
package com.kwai.imsdk.internal.util;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.FileUtils;
import com.kwai.chat.components.utils.MD5Utils;
import com.kwai.chat.sdk.logreport.config.LogConstants;
import com.kwai.chat.sdk.logreport.utils.GsonUtil;
import com.kwai.chat.sdk.logreport.utils.LogProvider;
import com.kwai.imsdk.internal.ImManagerInternal;
import com.kwai.imsdk.internal.SdkConfig;
import com.kwai.imsdk.internal.UploadManager;
import com.kwai.imsdk.internal.client.MessageSDKClient;
import com.kwai.middleware.azeroth.core.Azeroth;
import com.kwai.middleware.azeroth.logger.CommonParams;
import com.kwai.middleware.azeroth.logger.CustomEvent;
import com.kwai.middleware.azeroth.logger.CustomEventImpl;
import com.kwai.middleware.azeroth.utils.StringUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResourceUploadHelper {
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Media type given to every FileUploadBody created by uploadFile.
     */
    private static final MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream");
    /**
     * Static, so it is shared by every caller of this class; notifyUploadSuccess iterates it after
     * a successful upload.
     */
    private static final List<UploadListener> listeners = new ArrayList<>();

    // Fallback resource config, used when the remote config is not requested or the request fails.
    private static final String DEFAULT_RESOURCE_CONFIG = "\"{\\\"defaultRule\\\":"
            + "{\\\"type\\\":-1,\\\"url\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}\\\",\\\"scale\\\":\\\"&w={w}&h={h}\\\",\\\"webpUrl\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}&webp=true\\\",\\\"webpScaleUrl\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}&w={w}&h={h}&webp=true\\\",\\\"needVerify\\\":true,\\\"channel\\\":\\\"c2c\\\"},"
            + "\\\"rules\\\":["
            + "{\\\"type\\\":1,\\\"url\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}\\\",\\\"scale\\\":\\\"&w={w}&h={h}\\\",\\\"webpUrl\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}&webp=true\\\",\\\"webpScaleUrl\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}&w={w}&h={h}&webp=true\\\",\\\"needVerify\\\":true,\\\"channel\\\":\\\"c2c\\\"},"
            + "{\\\"type\\\":2,\\\"url\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}\\\",\\\"scale\\\":\\\"&w={w}&h={h}\\\",\\\"webpUrl\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}&webp=true\\\",\\\"webpScaleUrl\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}&w={w}&h={h}&webp=true\\\",\\\"needVerify\\\":true,\\\"channel\\\":\\\"ksim_group\\\"},"
            + "{\\\"type\\\":3,\\\"url\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}\\\",\\\"scale\\\":\\\"&w={w}&h={h}\\\",\\\"webpUrl\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}&webp=true\\\",\\\"webpScaleUrl\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}&w={w}&h={h}&webp=true\\\",\\\"needVerify\\\":true,\\\"channel\\\":\\\"ksim_group\\\"},"
            + "{\\\"type\\\":4,\\\"url\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}\\\",\\\"scale\\\":\\\"&w={w}&h={h}\\\",\\\"webpUrl\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}&webp=true\\\",\\\"webpScaleUrl\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}&w={w}&h={h}&webp=true\\\",\\\"needVerify\\\":true,\\\"channel\\\":\\\"group\\\"},"
            + "{\\\"type\\\":5,\\\"url\\\":\\\"https://media.chat.example/bs2/privateMessageImage/{RESOURCE_ID}\\\",\\\"scale\\\":\\\"?x-oss-process=image/resize,w_{w},h_{h}\\\",\\\"webpUrl\\\":\\\"https://media.chat.example/bs2/privateMessageImage/{RESOURCE_ID}\\\",\\\"webpScaleUrl\\\":\\\"https://media.chat.example/bs2/privateMessageImage/{RESOURCE_ID}?x-oss-process=image/resize,w_{w},h_{h}\\\",\\\"needVerify\\\":false,\\\"channel\\\":\\\"ksim_public_group\\\"},"
            + "{\\\"type\\\":6,\\\"url\\\":\\\"https://media.chat.example/bs2/privateMessageImage/{RESOURCE_ID}\\\",\\\"scale\\\":\\\"?x-oss-process=image/resize,w_{w},h_{h}\\\",\\\"webpUrl\\\":\\\"https://media.chat.example/bs2/privateMessageImage/{RESOURCE_ID}\\\",\\\"webpScaleUrl\\\":\\\"https://media.chat.example/bs2/privateMessageImage/{RESOURCE_ID}?x-oss-process=image/resize,w_{w},h_{h}\\\",\\\"needVerify\\\":false,\\\"channel\\\":\\\"no_verify\\\"}],"
            + "\\\"backupRules\\\":{\\\"1\\\":["
            + "{\\\"type\\\":1,\\\"url\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}\\\",\\\"scale\\\":\\\"&w={w}&h={h}\\\",\\\"webpUrl\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}&webp=true\\\",\\\"webpScaleUrl\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}&w={w}&h={h}&webp=true\\\",\\\"needVerify\\\":true,\\\"channel\\\":\\\"c2c\\\"}],\\\"2\\\":["
            + "{\\\"type\\\":2,\\\"url\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}\\\",\\\"scale\\\":\\\"&w={w}&h={h}\\\",\\\"webpUrl\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}&webp=true\\\",\\\"webpScaleUrl\\\":\\\"https://images.chat.example/rest/v2/app/download?resourceId={RESOURCE_ID}&w={w}&h={h}&webp=true\\\",\\\"needVerify\\\":true,\\\"channel\\\":\\\"ksim_group\\\"}]}}\"";

    public interface UploadListener {
    }

    /**
     * Receives config text. fetchResourceConfig may call it on the calling thread or later on an
     * OkHttp callback thread.
     */
    public interface ResourceConfigCallback {
        void onUpdateResourceConfig(String config);
    }

    /**
     * Returns a Cancellable that cancels the HTTP call, or null when nothing was sent. Null comes
     * back for an empty or pathless uri, for a uri that is already remote (reported as success),
     * or when building the request fails. Each of these null cases is also reported to
     * fileListener. The token and user id read here stay fixed in this call's cookies.
     */
    public static io.reactivex.functions.Cancellable uploadFile(String subBiz, String target, int chatType, boolean isSuperGroup, String fileUri, final UploadManager.FileListener fileListener) {
        String serviceToken = ImManagerInternal.getInstance().getServiceToken2();
        final File resolveLocalFile = resolveLocalFile(fileUri, fileListener);
        // The listener has already been told the outcome when this is null, so returning is all
        // that is left.
        if (resolveLocalFile == null) {
            return null;
        }
        // Progress from this body goes to the same fileListener that later receives start, success
        // or error.
        final FileUploadBody fileUploadBody = new FileUploadBody(OCTET_STREAM_TYPE, resolveLocalFile, fileListener);
        final String currentUserId = ImManagerInternal.getInstance().getCurrentUserId();
        try {
            String absolutePath = resolveLocalFile.getAbsolutePath();
            // The verify type sent to the server is derived from chatType and isSuperGroup together,
            // not from either alone.
            int downloadVerifyType = NetUtils.downloadVerifyType(chatType, isSuperGroup);
            HttpUrl uploadUrl = NetUtils.buildUrl("rest/v2/app/upload").build();
            // The extension is lower-cased, so JPG becomes jpg for both the MIME lookup and the
            // file-type header (.jpg).
            String fileExt = StringUtils2.emptyIfNull(FileUtils.getFileExt(absolutePath)).toLowerCase();
            // The MD5 digest is computed here, on the calling thread, by reading the whole file. A
            // missing file therefore surfaces as FileNotFoundException below, not in the async
            // callback.
            Request.Builder requestBuilder = new Request.Builder().url(uploadUrl).method("POST", fileUploadBody)
                    .header("Content-MD5", Base64.encodeToString(MD5Utils.getFileMD5Digest(absolutePath), Base64.NO_WRAP))
                    .header("Content-Type", Optional.of(MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt)).or("*/*"))
                    .header("download-verify-type", String.valueOf(downloadVerifyType)).header("target", target)
                    .header("file-type", ".".concat(String.valueOf(fileExt)))
                    .header("app-id", ImManagerInternal.getInstance().getAppId2())
                    .header("kpn", ImManagerInternal.getInstance().getDeviceInfo())
                    .header("appver", Azeroth.get().getInitParams().getAppVersion())
                    .header("sys", Azeroth.get().getInitParams().getSysVersion())
                    .header("imsdkver", "3.0.6.16");
            // sub-biz is only sent when a value is given; both null and empty leave the header
            // out.
            if (!TextUtils.isEmpty(subBiz)) {
                requestBuilder.header("sub-biz", subBiz);
            }
            Request request = requestBuilder.build();
            // A new client is built for each upload, so its cookies carry this call's token, user
            // id and device id.
            final Call uploadCall = createHttpClient(serviceToken, currentUserId, ImManagerInternal.getInstance().getDeviceId()).newCall(request);
            // elapsedRealtime is monotonic, so the measured duration is not affected by changes to
            // the wall clock.
            final long elapsedRealtime = SystemClock.elapsedRealtime();
            // onStart fires before enqueue, so the listener sees the start before any progress
            // from writeTo on the OkHttp thread.
            fileListener.onStart();
            uploadCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException iOException) {
                    // Network-level failure: the listener gets -108, and the log event gets -1
                    // because there is no HTTP status.
                    MyLog.e("FileResourceHelper", iOException);
                    fileListener.onError(-108);
                    reportUploadFailed(-1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // A null response or body is reported as -108, the same code as a network
                        // failure, and no event is logged.
                        if (response != null && response.body() != null) {
                            // The body is read in full before the status is checked, so error
                            // responses are consumed as well.
                            String responseBody = response.body().string();
                            if (response.isSuccessful()) {
                                // A body that is not JSON, or has no uri field, throws
                                // JSONException, which is handled below as -105.
                                String uri = new JSONObject(responseBody).getString("uri");
                                // An empty uri counts as a server error, -105, and no log event is
                                // sent for it.
                                if (TextUtils.isEmpty(uri)) {
                                    fileListener.onError(-105);
                                    return;
                                }
                                fileListener.onSuccess(uri);
                                notifyUploadSuccess();
                                // Reports the milliseconds between just before onStart and this
                                // point.
                                reportUploadSuccess(SystemClock.elapsedRealtime() - elapsedRealtime);
                                return;
                            }
                            // HTTP errors become negative status codes: 413 gives onError(-413),
                            // while the log event keeps the positive 413.
                            fileListener.onError(-response.code());
                            // Only a 401 also gets onFinish, and it comes after the error.
                            if (response.code() == 401) {
                                fileListener.onFinish();
                            }
                            reportUploadFailed(response.code());
                            return;
                        }
                        fileListener.onError(-108);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        fileListener.onError(-105);
                    }
                }
            });
            // Cancelling makes OkHttp end the call with an IOException, which then reaches
            // onFailure above.
            return uploadCall::cancel;
        } catch (FileNotFoundException e) {
            MyLog.e(e);
            fileListener.onError(-114);
        } catch (IOException e2) {
            MyLog.e(e2);
            fileListener.onError(-106);
        } catch (NoSuchAlgorithmException e3) {
            MyLog.e(e3);
            fileListener.onError(-106);
        }
        return null;
    }

    /**
     * Turns a file uri into a File to upload, or returns null after telling the listener why. An
     * empty uri, or one with no path, gives -100. A uri that SdkConfig does not treat as local
     * goes to onSuccess unchanged. The returned file is not checked for existence here.
     */
    public static File resolveLocalFile(String fileUri, UploadManager.FileListener fileListener) {
        if (TextUtils.isEmpty(fileUri)) {
            fileListener.onError(-100);
            return null;
        }
        if (!SdkConfig.isLocalFile(fileUri)) {
            // Not a local file: the uri is already a remote resource.
            fileListener.onSuccess(fileUri);
            return null;
        }
        String path = Uri.parse(fileUri).getPath();
        if (path == null) {
            fileListener.onError(-100);
            return null;
        }
        // A relative path is made absolute against the process's working directory.
        String absolutePath = new File(path).getAbsolutePath();
        return new File(absolutePath);
    }

    /**
     * Builds three cookies scoped to the given domain. The service token is named after the SDK
     * with a _st suffix, so an SDK name of im gives im_st; the other two are userId and did.
     */
    public static List<Cookie> buildCookies(String domain, String serviceToken, String userId, String deviceId) {
        List<Cookie> cookies = new ArrayList<>();
        Cookie.Builder tokenCookieBuilder = new Cookie.Builder().domain(domain);
        String tokenCookieName = String.format("%s_st", ImManagerInternal.getInstance().getSdkName());
        cookies.add(tokenCookieBuilder.name(tokenCookieName).value(serviceToken).build());
        cookies.add(new Cookie.Builder().domain(domain).name("userId").value(userId).build());
        cookies.add(new Cookie.Builder().domain(domain).name("did").value(deviceId).build());
        return cookies;
    }

    /**
     * Builds a fresh client whose cookie jar ignores cookies set by the server. For every request
     * it sends the three cookies from buildCookies, scoped to that request's host. Timeouts are 30
     * seconds to connect and 60 seconds for each read and write.
     */
    static OkHttpClient createHttpClient(final String serviceToken, final String userId, final String deviceId) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return ResourceUploadHelper.buildCookies(url.host(), serviceToken, userId, deviceId);
            }
        });
        return builder.connectTimeout(30L, TimeUnit.SECONDS).addInterceptor(new ConvertToIOExceptionInterceptor()).readTimeout(60L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS).build();
    }

    /**
     * With fetchRemote false, the default config is handed over at once on the calling thread.
     * Otherwise the callback runs later with the server's text or the default. version and appId
     * are added as query parameters, so version 3 and appId abc add version=3 and appId=abc.
     */
    public static void fetchResourceConfig(int version, String appId, String serviceToken, String userId, String deviceId, boolean fetchRemote, final ResourceConfigCallback resourceConfigCallback) {
        if (fetchRemote) {
            HttpUrl configUrl = NetUtils.buildUrl("config/resource/check").addQueryParameter("version", String.valueOf(version)).addQueryParameter("appId", String.valueOf(appId)).build();
            Request request = new Request.Builder().url(configUrl).build();
            createHttpClient(serviceToken, userId, deviceId).newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException iOException) {
                    // Network failure falls back to the built-in config, so the caller still gets
                    // a config to use.
                    resourceConfigCallback.onUpdateResourceConfig(DEFAULT_RESOURCE_CONFIG);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A successful response with a body is passed on unparsed; any other
                    // falls back to the built-in default config, as a network failure does.
                    if (response.isSuccessful() && response.body() != null) {
                        ResponseBody responseBody = response.body();
                        resourceConfigCallback.onUpdateResourceConfig(responseBody.string());
                    } else {
                        resourceConfigCallback.onUpdateResourceConfig(DEFAULT_RESOURCE_CONFIG);
                    }
                    // Closing releases the connection. In the success branch, string() has already
                    // consumed the body.
                    response.close();
                }
            });
            return;
        }
        resourceConfigCallback.onUpdateResourceConfig(DEFAULT_RESOURCE_CONFIG);
    }

    /**
     * Sends a custom event tagged with the SDK name imsdk and an empty sub-biz, sampled at the
     * rate MessageSDKClient returns. The params map is serialized to a JSON string and used as the
     * event value.
     */
    private static void reportEvent(String eventKey, Map<String, Object> params) {
        CustomEvent event = new CustomEventImpl.Builder()
                .commonParams(CommonParams.builder().sdkName("imsdk").subBiz("").sampleRatio(MessageSDKClient.getCmdDataReportSampleRate()).build())
                .key(eventKey).value(GsonUtil.toJson(params)).build();
        Azeroth.get().getLogger().addCustomEvent(event);
    }

    /**
     * errorCode is the HTTP status, or -1 when the request failed without one; it is stored as a
     * string.
     */
    private static void reportUploadFailed(int errorCode) {
        Map<String, Object> commonParams = LogProvider.getCommonParams();
        commonParams.put("errorCode", String.valueOf(errorCode));
        reportEvent(LogConstants.LogEventKey.IMSDK_UPLOAD_RES_FAILED.mKey, commonParams);
    }

    private static void notifyUploadSuccess() {
        for (UploadListener uploadListener : listeners) {
        }
    }

    /**
     * timeCost is in milliseconds from just before onStart to the parsed response, so it includes
     * queueing and transfer. For example, 1500 ms is sent as the string 1500.
     */
    private static void reportUploadSuccess(long timeCost) {
        Map<String, Object> commonParams = LogProvider.getCommonParams();
        commonParams.put("timeCost", String.valueOf(timeCost));
        reportEvent(LogConstants.LogEventKey.IMSDK_UPLOAD_RES_SUCCESS.mKey, commonParams);
    }
}

/*
 * Uploads a local file through a resumable uploader in two stages: applyToken posts the file's
 * name, type, length and MD5 as request headers and gets back an upload token, upload servers and
 * the final uri, then upload hands that token to a KSFileUploader and reports progress, success
 * and errors through the caller's listener. One UploadToken object is shared by both token
 * provider callbacks and is updated in place when the uploader asks to resume, so later fetches
 * see the refreshed servers and fragment index. The static block configures uploader logging once,
 * when the class is loaded.
 */
package com.kwai.imsdk.internal.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;
import com.ks.ksuploader.KSFileUploader;
import com.ks.ksuploader.KSUploader;
import com.ks.ksuploader.KSUploaderCloseReason;
import com.ks.ksuploader.KSUploaderListener;
import com.ks.ksuploader.KSUploaderLogLevel;
import com.ks.token.TokenProvider;
import com.ks.token.UploadToken;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.FileUtils;
import com.kwai.chat.components.utils.MD5Utils;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.internal.ImManagerInternal;
import com.kwai.imsdk.internal.SdkConfig;
import com.kwai.imsdk.internal.UploadManager;
import com.kwai.imsdk.internal.client.MessageSDKClient;
import com.kwai.middleware.azeroth.core.Azeroth;
import com.kwai.middleware.azeroth.utils.EncodeUtils;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * File Upload Helper for resume upload
 */
public final class FileUploadHelper {

    static {
        // Only warnings and above from the uploader reach the log listener below.
        KSUploader.setLogLevel(KSUploaderLogLevel.KSUploaderLogLevel_Warn);

        // Every uploader log line is forwarded to MyLog at debug level, tagged with the level's
        // name and followed by the reported size.
        KSUploader.setLogListener((level, info, size) -> onUploaderLog(level, info, size));
    }

    private static void onUploaderLog(KSUploaderLogLevel level, String info, long size) {
        MyLog.d(level.name(), info + ",size:" + size);
    }

    /**
     * Returns null when building the request throws, for example when the file cannot be read for
     * its MD5; otherwise it returns whatever NetUtils.fetchJson yields, and upload treats a null
     * result as failure.
     */
    private static ApplyTokenResponse applyToken(String subBiz, String target, int chatType, boolean isSuperGroup, File file) {
        HttpUrl endpoint = NetUtils.buildUrl("rest/v2/applyToken")
                .build();
        Request request;

        try {
            // The body is an empty form and all file metadata travels in headers: file-type gets a
            // leading dot, so a.jpg sends .jpg, and Content-Md5 is the Base64 of the raw MD5
            // digest, which reads the whole file here.
            Request.Builder builder = new Request.Builder()
                    .url(endpoint)
                    .method("POST", new FormBody.Builder().build())
                    .header("target", target)
                    .header("chat-type", String.valueOf(chatType))
                    .header("app-id", ImManagerInternal.getInstance().getAppId2())
                    .header("origin-name", EncodeUtils.encode(file.getName()))
                    .header("download-verify-type", String.valueOf(NetUtils.downloadVerifyType(chatType, isSuperGroup)))
                    .header("file-type", "." + FileUtils.getFileExt(file.getName()))
                    .header("file-len", String.valueOf(file.length()))
                    .header("Content-Md5", Base64.encodeToString(MD5Utils.getFileMD5Digest(file), Base64.NO_WRAP))
                    .header("appver", Azeroth.getInstance().getCommonParams().getAppVersion())
                    .header("sys", Azeroth.getInstance().getCommonParams().getSysVersion())
                    .header("imsdkver", "3.0.6.16");

            // sub-biz is sent only when given; null and empty strings both leave it out.
            if (!TextUtils.isEmpty(subBiz)) {
                builder.header("sub-biz", subBiz);
            }
            request = builder.build();
        } catch (Exception e) {
            MyLog.e("RickonFileHelper", e);
            return null;
        }

        String serviceToken = ImManagerInternal.getInstance().getServiceToken2();
        String userId = ImManagerInternal.getInstance().getCurrentUserId();
        String deviceId = ImManagerInternal.getInstance().getDeviceId();

        // The HTTP client is built from the current session's service token, user id and device
        // id.
        OkHttpClient client = ResourceUploadHelper.createHttpClient(serviceToken, userId, deviceId);
        return NetUtils.fetchJson(client, request, ApplyTokenResponse.class);
    }

    /**
     * Returns a Cancellable that stops the running upload, or null when no upload was started:
     * file unresolved, token failure, file already held by the server, no upload servers, or an
     * exception while starting.
     */
    public static io.reactivex.functions.Cancellable upload(
            String subBiz,
            String target,
            int chatType,
            boolean isSuperGroup,
            String filePath,
            UploadManager.FileListener listener) {
        File file = ResourceUploadHelper.resolveLocalFile(filePath, listener);
        if (file == null) {
            return null;
        }

        ApplyTokenResponse response = applyToken(subBiz, target, chatType, isSuperGroup, file);

        // Code 5 short-circuits the upload: the uri from the token response is reported as success
        // at once and nothing is sent. A failed token request and an empty endpoint list are both
        // reported as error 1008.
        if (response == null) {
            listener.onError(1008);
            return null;
        } else if (response.code == 5) {
            listener.onSuccess(response.uri);
            return null;
        } else if (CollectionUtils.isEmpty(response.endPoints)) {
            MyLog.e("RickonFileHelper", "applyToken return NULL endPoints when code=" + response.code);
            // 下发错误节点(没有上传节点)
            listener.onError(1008);
            return null;
        }

        // Captured by both provider callbacks and changed by fetchResumeInfo, this object is the
        // single state the uploader reads its token and servers from.
        final UploadToken tokenInfo = new UploadToken();
        tokenInfo.token = response.token;
        tokenInfo.servers = toUploaderEndPoints(response.endPoints);

        final KSFileUploader uploader = new KSFileUploader(
                KwaiSignalManager.getInstance().getApplication(),
                new TokenProvider() {
                    // Returns the same instance each time, including any changes made by a resume.
                    @Override
                    public UploadToken fetchToken() {
                        return tokenInfo;
                    }

                    // Asks the resume endpoint where to continue. Scheme and host come from the
                    // client config url, each falling back to SdkConfig when missing; a port is
                    // added only when the url names one, since Uri.getPort gives -1 otherwise, and
                    // any url path comes before api/upload/resume. A config url with host h, port
                    // 8443 and path im thus targets h:8443, then im, then api/upload/resume, with
                    // the token as upload_token.
                    @Override
                    public UploadToken fetchResumeInfo(String uploadToken) {
                        if (tokenInfo != null) {
                            String scheme = SdkConfig.getUploadScheme();
                            String host = SdkConfig.getUploadHost();
                            Uri domain = Uri.parse(Optional.of(MessageSDKClient.getConfig().url)
                                    .or(SdkConfig.getUploadScheme() + "://" + SdkConfig.getUploadHost()));

                            HttpUrl.Builder builder = new HttpUrl.Builder()
                                    .scheme(Optional.of(domain.getScheme()).or(scheme))
                                    .host(Optional.of(domain.getHost()).or(host));
                            if (domain.getPort() > 0) {
                                builder.port(domain.getPort());
                            }
                            if (!TextUtils.isEmpty(domain.getPath())) {
                                builder.addPathSegments(domain.getPath());
                            }
                            builder.addPathSegments("api/upload/resume");

                            HttpUrl endpoint = builder
                                    .addQueryParameter("upload_token", uploadToken)
                                    .build();

                            Request request = new Request.Builder()
                                    .url(endpoint)
                                    .build();

                            // A new client with fixed timeouts, 30 seconds to connect and 60 to
                            // read or write, is built on each resume call.
                            OkHttpClient client = new OkHttpClient.Builder()
                                    .connectTimeout(30L, TimeUnit.SECONDS)
                                    .addInterceptor(new ConvertToIOExceptionInterceptor())
                                    .readTimeout(60L, TimeUnit.SECONDS)
                                    .writeTimeout(60L, TimeUnit.SECONDS)
                                    .build();
                            ResumeResponse response = NetUtils.fetchJson(client, request, ResumeResponse.class);
                            // Only result 1 changes the shared token: the fragment index is taken
                            // as is, servers are replaced only when the reply lists at least one,
                            // and the token becomes the one the uploader passed in. Any other
                            // outcome returns the token unchanged.
                            if (response != null && response.result == 1) {
                                tokenInfo.fragmentIndex = response.fragmentIndex;

                                List<UploadToken.Server> result = toUploaderEndPoints(response.endPoints);
                                if (!CollectionUtils.isEmpty(result)) {
                                    tokenInfo.servers = result;
                                } else {
                                    MyLog.e("RickonFileHelper", "resume return NULL endPoints for originalToken=" + uploadToken);
                                }

                                tokenInfo.token = uploadToken;
                            }
                        } else {
                            MyLog.d("RickonFileHelper", "fetchResumeInfo but applyToken == null");
                        }

                        return tokenInfo;
                    }
                });

        uploader.setListener(new KSUploaderListener() {
            @Override
            public void onProgress(double uploadProgress) {
                // Progress arrives as a double and is narrowed to float for the listener.
                listener.onProgress((float) uploadProgress);
            }

            // Success reports the uri from the token response, not anything in responseJson; any
            // other close reason is logged and its numeric value passed to onError. The uploader
            // is released on both paths, so each one serves a single upload.
            @Override
            public void onComplete(KSUploaderCloseReason reason, String responseJson, String statsJson, String fileKey, long sentBytes) {
                if (reason == KSUploaderCloseReason.KSUploaderCloseReason_UploadSucceeded) {
                    listener.onSuccess(response.uri);
                } else {
                    MyLog.d("RickonFileHelper", "reason=" + reason.value + ", status=" + 0 + ", responseJson=" + responseJson + ", statsJson=" + statsJson + ", fileKey=" + fileKey + ", sentSize=" + sentBytes);
                    listener.onError(reason.value);
                }
                uploader.release();
            }
        });
        try {
            // onStart fires before start, so the listener has already seen onStart if start then
            // throws and null is returned.
            listener.onStart();
            uploader.start(file.getAbsolutePath(), computeFileKey(file));

            // The returned Cancellable forwards to uploader.cancel.
            return uploader::cancel;
        } catch (Exception e) {
            MyLog.e("RickonFileHelper", e);
        }
        return null;
    }

    /**
     * Maps endpoints one to one, in order, to uploader servers; a null list gives an empty list,
     * never null.
     */
    private static List<UploadToken.Server> toUploaderEndPoints(List<EndPoint> endPoints) {
        List<UploadToken.Server> result = new ArrayList<>();
        if (endPoints != null) {
            for (EndPoint endPoint : endPoints) {
                result.add(new UploadToken.Server(endPoint.ip, endPoint.port, endPoint.protocol));
            }
        }
        return result;
    }

    /**
     * Builds the key as the Base64 MD5 of the content, an underscore and the current user id, so
     * the same file sent by the same user always gets the same key. If hashing fails, the current
     * time in milliseconds replaces the digest and the key differs on each call.
     */
    private static String computeFileKey(File file) {
        try {
            String fileName = android.util.Base64.encodeToString(MD5Utils.getFileMD5Digest(file), android.util.Base64.NO_WRAP);
            return fileName + "_" + ImManagerInternal.getInstance().getCurrentUserId();
        } catch (NoSuchAlgorithmException e) {
            MyLog.e("RickonFileHelper", e);
        } catch (IOException e) {
            MyLog.e("RickonFileHelper", e);
        }

        // fallback to timestamp
        return System.currentTimeMillis() + "_" + ImManagerInternal.getInstance().getCurrentUserId();
    }

    /**
     * Token reply read with Gson; the constructor defaults endPoints to an empty list, so a reply
     * without that field leaves it empty rather than null.
     */
    static final class ApplyTokenResponse {
        @SerializedName("code")
        int code;

        @SerializedName("uri")
        String uri;

        @SerializedName("token")
        public String token;

        @SerializedName("endPoints")
        public List<EndPoint> endPoints;

        private ApplyTokenResponse() {
            endPoints = new ArrayList<>();
        }
    }

    /**
     * Resume reply: result 1 marks success, and the server list comes under the singular key
     * endpoint.
     */
    static final class ResumeResponse {
        @SerializedName("result")
        public int result;

        @SerializedName("fragment_index")
        public int fragmentIndex;

        @SerializedName("endpoint")
        public List<EndPoint> endPoints;

        private ResumeResponse() {
        }
    }

    /**
     * One upload server, with the port read as a short.
     */
    static final class EndPoint {
        @SerializedName("ip")
        public String ip;

        @SerializedName("port")
        public short port;

        @SerializedName("protocol")
        public String protocol;

        private EndPoint() {
        }
    }

}

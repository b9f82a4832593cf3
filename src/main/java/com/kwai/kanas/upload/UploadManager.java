/*
 * Singleton uploader. upload builds the URL from the first Azeroth host, PATH and the query
 * parameters, posts the serialized message, parses the JSON answer into the requested type with
 * Gson and reports the outcome to the callback. The shared OkHttpClient passes every call through
 * the event log interceptor and then the retry interceptor. The scheduler lets callers move
 * uploads onto the single kanas-upload thread; upload itself never switches threads.
 */
package com.kwai.kanas.upload;

import android.util.Log;

import com.google.gson.Gson;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.android.vader.Channel;
import com.kwai.kanas.network.HttpEventLogInterceptor;
import com.kwai.kanas.thread.KanasThreadFactory;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.network.e;
import com.kwai.middleware.azeroth.utils.ResultCallback;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Posts Kanas batches as protobuf to PATH on the first host of Azeroth's network config, with
 * UploadCommonParams as the query. A non-2xx answer is retried twice, then counts as a failure.
 * Runs on its single upload thread, {@link #scheduler}.
 */
public final class UploadManager {
  static final String PATH = "rest/kanas/log/collect";
  private static final MediaType PROTOBUF = MediaType.parse("application/octet-stream");

  private static final UploadManager INSTANCE = new UploadManager();

  /**
   * A single-thread executor, so uploads scheduled here run one at a time, in order.
   */
  public final Scheduler scheduler =
      Schedulers.from(Executors.newSingleThreadExecutor(new KanasThreadFactory("kanas-upload")));

  /**
   * The first interceptor added is the outermost, so HttpEventLogInterceptor wraps
   * RetryInterceptor and sees one call however many attempts run inside it.
   */
  private final OkHttpClient client = new OkHttpClient.Builder()
      .connectTimeout(10, TimeUnit.SECONDS)
      .readTimeout(30, TimeUnit.SECONDS)
      .writeTimeout(30, TimeUnit.SECONDS)
      .addInterceptor(new HttpEventLogInterceptor())
      .addInterceptor(new RetryInterceptor(2, 1000L))
      .build();

  private final Gson gson = new Gson();

  private UploadManager() {
  }

  public static UploadManager getInstance() {
    return INSTANCE;
  }

  /**
   * Only logs; the error is not counted in ReportStats.
   */
  public void onError(Throwable throwable) {
    Log.e("Kanas", "upload failed", throwable);
  }

  /**
   * Sends the message synchronously on the calling thread and reports the parsed answer, or the
   * failure, to the callback.
   */
  public <T> void upload(Channel channel, MessageNano message, Map<String, String> extraParams,
      Class<T> responseType, ResultCallback<T> callback) {
    try {
      HttpUrl.Builder url = baseUrl().newBuilder().addPathSegments(PATH);
      // Common parameters go first and extras after; addQueryParameter appends, so a key present
      // in both is sent twice.
      for (Map.Entry<String, String> param : new UploadCommonParams().getParams().entrySet()) {
        url.addQueryParameter(param.getKey(), param.getValue());
      }
      if (extraParams != null) {
        for (Map.Entry<String, String> param : extraParams.entrySet()) {
          url.addQueryParameter(param.getKey(), param.getValue());
        }
      }
      Request request = new Request.Builder()
          .url(url.build())
          .post(RequestBody.create(PROTOBUF, MessageNano.toByteArray(message)))
          .build();
      T result;
      // try-with-resources closes the response, also when a non-2xx code throws.
      try (Response response = client.newCall(request).execute()) {
        if (!response.isSuccessful()) {
          throw new IOException("Kanas: upload answered " + response.code());
        }
        ResponseBody body = response.body();
        String text = body == null ? "" : body.string();
        // A missing or empty body parses as an empty JSON object, which gives an instance with
        // default fields rather than null.
        result = gson.fromJson(text.isEmpty() ? "{}" : text, responseType);
      }
      // Runs after the response is closed; if it throws, the catch below also calls onFailure.
      callback.onSuccess(result);
    } catch (Exception e) {
      // Every failure (no host, bad URL, network error, non-2xx code, bad JSON) reaches the
      // callback instead of the caller.
      callback.onFailure(e);
    }
  }

  private static HttpUrl baseUrl() throws IOException {
    e network = Azeroth.get().getNetworkConfig();
    List<String> hosts = network == null ? null : network.a();
    // A null config or an empty host list fails the upload with an IOException, which reaches the
    // callback.
    if (hosts == null || hosts.isEmpty()) {
      throw new IOException("Kanas: no log host in Azeroth's network config");
    }
    // Only the first entry is used; later entries are never tried.
    String host = hosts.get(0);
    // A host that already has a scheme is parsed as it is; any other gets one prefixed, chosen by
    // the config.
    HttpUrl url = HttpUrl.parse(host.contains("://") ? host : (network.b() ? "https://" : "http://") + host);
    // HttpUrl.parse returns null for text it cannot read as an http or https URL.
    if (url == null) {
      throw new IOException("Kanas: bad log host " + host);
    }
    return url;
  }
}

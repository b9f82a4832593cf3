/*
 * Re-sends a request whose response is not successful up to maxRetries times, with a doubling
 * sleep before each retry, and returns the last response; exceptions from proceed are not retried.
 */
package com.kwai.kanas.upload;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

  private int maxRetries;
  private long retryDelayMillis;

  public RetryInterceptor(int maxRetries, long retryDelayMillis) {
    this.maxRetries = maxRetries;
    this.retryDelayMillis = retryDelayMillis;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    Response response = chain.proceed(request);
    int retry = 0;
    // 失败时按指数退避重试
    while (!response.isSuccessful() && retry < maxRetries) {
      try {
        // E.g. 500 ms and 3 retries wait 500, 1000 then 2000 ms; an interrupt cuts the wait short
        // and the retry still goes ahead.
        Thread.sleep(retryDelayMillis * (long) Math.pow(2, retry));
      } catch (InterruptedException ignored) {
      }
      retry++;
      response.close();
      response = chain.proceed(request);
    }
    return response;
  }
}

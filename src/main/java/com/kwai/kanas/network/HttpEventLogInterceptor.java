/*
 * Passes each OkHttp call through and returns it only when successful; a non-2xx response has its
 * body closed and, like any other exception, reaches the caller as an HttpRequestException with
 * the request, status code and Expires header.
 */
package com.kwai.kanas.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * eventLogInterceptor
 */

public class HttpEventLogInterceptor implements Interceptor {

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    int code = 0;
    String expires = "";
    try {
      Response response = chain.proceed(request);
      code = response.code();
      expires = response.header("Expires", null);
      if (response.isSuccessful()) {
        return response;
      }
      if (response.body() != null) response.body().close();
      throw new IOException(response.code() + ", " + response.message());
    } catch (Exception e) {
      // An HttpRequestException is rethrown as it is, so it is never wrapped twice.
      if (e instanceof HttpRequestException) {
        throw (HttpRequestException)e;
      }
      throw new HttpRequestException(e, request, code, expires);
    }
  }
}

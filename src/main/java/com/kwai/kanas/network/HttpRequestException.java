/*
 * IOException carrying the failed request, the HTTP status and a string that
 * HttpEventLogInterceptor fills from the Expires header; getCause returns the wrapped exception
 * directly.
 */
package com.kwai.kanas.network;

import java.io.IOException;

import okhttp3.Request;

public class HttpRequestException extends IOException {

  public final Request request;
  public final Exception exception;
  public final int code;
  public final String body;

  public HttpRequestException(Exception e, Request request, int code, String body) {
    super(e);
    this.request = request;
    exception = e;
    this.code = code;
    this.body = body;
  }

  @Override
  public synchronized Throwable getCause() {
    return exception;
  }
}

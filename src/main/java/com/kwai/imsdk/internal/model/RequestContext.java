/*
 * Bundles a message request, a read-target proto kept as the response, an attempt counter and
 * request options. The constructor only assigns these four public mutable fields.
 */
package com.kwai.imsdk.internal.model;

import com.kuaishou.proto.basic.config.option.RequestOptions;
import com.kuaishou.proto.im.message.MessageRequest;
import com.kuaishou.im.proto.basic.ReadTarget;

public final class RequestContext {
  public MessageRequest request;

  public ReadTarget response;

  public int attempt;

  public RequestOptions options;

  public RequestContext(MessageRequest request, ReadTarget response, int attempt, RequestOptions options) {
    this.request = request;
    this.response = response;
    this.attempt = attempt;
    this.options = options;
  }
}

/*
 * Mutable holder with public fields and no logic. PayloadPart pairs one key with several string
 * values.
 */
package com.kwai.imsdk.payload;

import com.kuaishou.proto.basic.ImBasic;

public final class Payload {
  public String method;
  public String path;
  public PayloadPart[] parts;
  public int type;
  public ImBasic.Header[] headers;
  public String body;
  public int offset;
  public int limit;

  public static final class PayloadPart {
    public String key;
    public String[] values;
  }

}

package com.kwai.imsdk.internal.model;

/**
 * Pairs an error name with its numeric code; both fields stay mutable.
 */
public final class ErrorInfo {

  @SuppressWarnings({"WeakerAccess"})
  public String name;

  @SuppressWarnings({"WeakerAccess"})
  public int code;
  public ErrorInfo(String name, int code) {
    this.name = name;
    this.code = code;
  }
}

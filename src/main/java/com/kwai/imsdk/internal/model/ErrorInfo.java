package com.kwai.imsdk.internal.model;

/**
 * Pairs a conversation target with its target type; both fields stay mutable.
 */
public final class ErrorInfo {

  @SuppressWarnings({"WeakerAccess"})
  public String target;

  @SuppressWarnings({"WeakerAccess"})
  public int targetType;
  public ErrorInfo(String target, int targetType) {
    this.target = target;
    this.targetType = targetType;
  }
}

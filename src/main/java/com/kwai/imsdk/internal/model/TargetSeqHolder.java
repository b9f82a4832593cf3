package com.kwai.imsdk.internal.model;

public final class TargetSeqHolder extends BaseHolder {

  public final long readSeq;
  public final String target;
  public final int targetType;

  /**
   * The parameter order is target, targetType, readSeq, and all three fields are final.
   */
  public TargetSeqHolder(String target, int targetType, long readSeq) {
    this.target = target;
    this.targetType = targetType;
    this.readSeq = readSeq;
  }
}

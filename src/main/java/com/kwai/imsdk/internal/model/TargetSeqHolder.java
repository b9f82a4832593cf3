package com.kwai.imsdk.internal.model;

public final class TargetSeqHolder extends BaseHolder {

  public final long timestamp;
  public final String key;
  public final int count;

  /**
   * The parameter order is key, count, timestamp, and all three fields are final.
   */
  public TargetSeqHolder(String key, int count, long timestamp) {
    this.key = key;
    this.count = count;
    this.timestamp = timestamp;
  }
}

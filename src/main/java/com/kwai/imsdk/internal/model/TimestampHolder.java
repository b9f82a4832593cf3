package com.kwai.imsdk.internal.model;

/**
 * retries starts at 0; clientSeq is set by the constructor but stays mutable.
 */
public final class TimestampHolder {
  public int retries = 0;

  @SuppressWarnings("SameParameterValue")
  public TimestampHolder(long clientSeq) {
    this.clientSeq = clientSeq;
  }

  public long clientSeq;
}

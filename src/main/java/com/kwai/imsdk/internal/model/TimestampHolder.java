package com.kwai.imsdk.internal.model;

/**
 * retries starts at 0; deadline is set by the constructor but stays mutable.
 */
public final class TimestampHolder {
  public int retries = 0;

  @SuppressWarnings("SameParameterValue")
  public TimestampHolder(long deadline) {
    this.deadline = deadline;
  }

  public long deadline;
}

/*
 * Immutable description of one read: a channel plus a range of sequence ids.
 */
package com.kuaishou.android.vader.model;

import com.kuaishou.android.vader.Channel;

/**
 * A range of stored records of one channel, by sequence id: start inclusive, end exclusive.
 */
public final class Query {
  private final Channel channel;
  private final int start;
  private final int end;

  private Query(Channel channel, int start, int end) {
    this.channel = channel;
    this.start = start;
    this.end = end;
  }

  /**
   * Takes the channel from the sender's SendConfig; with start 10 and end 20 the range covers ids
   * 10 through 19.
   */
  public static Query create(SendConfig sendConfig, int start, int end) {
    return new Query(sendConfig.getChannel(), start, end);
  }

  public Channel getChannel() {
    return channel;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }
}

/*
 * Stored log entry with final fields; seqId orders records within a channel and is the value a
 * Query's range is matched against.
 */
package com.kuaishou.android.vader.persistent;

import com.kuaishou.android.vader.Channel;

/**
 * One stored log: its channel, its sequence id within the channel and the encoded log.
 */
public final class LogRecord {
  public final Channel channel;
  public final int seqId;
  public final byte[] payload;

  public LogRecord(Channel channel, int seqId, byte[] payload) {
    this.channel = channel;
    this.seqId = seqId;
    this.payload = payload;
  }
}

/*
 * Immutable holder of the one channel a sender reads; Query.create copies the channel from it.
 */
package com.kuaishou.android.vader.model;

import com.kuaishou.android.vader.Channel;

/**
 * What one sender sends: the records of one channel.
 */
public final class SendConfig {
  private final Channel channel;

  public SendConfig(Channel channel) {
    this.channel = channel;
  }

  public Channel getChannel() {
    return channel;
  }
}

/*
 * Holds, per account, a lazily loaded comma-joined list of subscribed channels. Instances come
 * from a dispatcher keyed by account id. The static split and join helpers convert between the
 * stored string and a list.
 */
package com.kwai.imsdk.internal.util;

import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.imsdk.internal.biz.PreferenceBiz;

import java.util.List;

public final class ChannelSubscriptions {

  /**
   * forAccount delegates to this dispatcher, which calls create with the account id when it builds
   * an instance.
   */
  private static final BizDispatcher<ChannelSubscriptions> FACTORY =
      new BizDispatcher<ChannelSubscriptions>() {
        @Override
        public ChannelSubscriptions create(String subBiz) {
          return new ChannelSubscriptions(subBiz);
        }
      };

  public static ChannelSubscriptions forAccount(String accountId) {
    return FACTORY.get(accountId);
  }

  public final String accountId;

  /**
   * Cache the subscription.
   * Format: channel1,channel2,...,channel[N]
   */
  public String subscribedChannels;

  public ChannelSubscriptions(String accountId) {
    this.accountId = accountId;
  }

  /**
   * An empty string yields a one-element array holding an empty string, not an empty array.
   */
  public static String[] split(String subscribedChannels) {
    return subscribedChannels.split(",");
  }

  /**
   * A null or empty list gives "", and ["a","b","c"] gives "a,b,c" with no trailing comma.
   */
  public static String join(List<String> subscribedChannelsList) {
    if (subscribedChannelsList == null || subscribedChannelsList.isEmpty()) {
      return "";
    }

    StringBuilder sb = new StringBuilder(subscribedChannelsList.get(0));
    if (subscribedChannelsList.size() > 1) {
      for (int i = 1; i < subscribedChannelsList.size(); i++) {
        sb.append(",").append(subscribedChannelsList.get(i));
      }
    }
    return sb.toString();
  }

  /**
   * The first call reads the stored preference, which defaults to "". Later calls return the
   * cached field, so later preference writes are not seen unless the field is reset to null.
   */
  public final String getSubscribedChannels() {
    if (subscribedChannels == null) {
      subscribedChannels = PreferenceBiz.getInstance(accountId)
          .getString("key_has_subscribed_channel", "");
    }
    return subscribedChannels;
  }
}

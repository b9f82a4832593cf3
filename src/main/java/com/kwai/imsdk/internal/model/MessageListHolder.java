/*
 * Named holder wrapping a list of targeted counts, stored by reference from the constructor.
 */
package com.kwai.imsdk.internal.model;

import com.kwai.imsdk.internal.data.TargetedCount;

import java.util.List;

public final class MessageListHolder extends BaseHolder {
  public List<TargetedCount> items;

  public MessageListHolder(List<TargetedCount> items) {
    this.items = items;
  }
}

package com.velbeno.gifshow.log.builder.event;

import com.kuaishou.proto.log.common.messages.nano.CommonProtos.Item;
import com.kuaishou.proto.log.event.messages.nano.EventProtos.ItemPackage;
import com.velbeno.gifshow.log.builder.AbstractBuilder;
import com.velbeno.gifshow.log.utils.StringUtils;

public final class PackageBuilder extends AbstractBuilder<PackageBuilder, ItemPackage> {
  public int kind = 0;
  public int count = 0;
  public Item[] items;
  public String text;

  /**
   * Only sourceInfo is carried over; targetInfo, details and extra set on this builder are not
   * used.
   */
  public final ItemPackage build() {
    ItemPackage record = new ItemPackage();
    record.text = StringUtils.toStringOrEmpty(text);
    record.kind = kind;
    record.count = count;
    // The array is shared with the builder, so later changes to it show in the record.
    record.items = items;
    record.sourceInfo = sourceInfo;
    return record;
  }
}

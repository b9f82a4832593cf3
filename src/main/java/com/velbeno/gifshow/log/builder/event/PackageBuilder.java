package com.velbeno.gifshow.log.builder.event;

import com.kuaishou.proto.log.content.message.nano.ContentProto.SearchResultPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.SearchEvent;
import com.velbeno.gifshow.log.builder.AbstractBuilder;
import com.velbeno.gifshow.log.utils.StringUtils;

public final class PackageBuilder extends AbstractBuilder<PackageBuilder, SearchEvent> {
  public int kind = 0;
  public int count = 0;
  public SearchResultPackage[] items;
  public String text;

  /**
   * Only sourceInfo is carried over; targetInfo, details and extra set on this builder are not
   * used.
   */
  public final SearchEvent build() {
    SearchEvent record = new SearchEvent();
    record.keyword = StringUtils.toStringOrEmpty(text);
    record.type = kind;
    record.source = count;
    // The array is shared with the builder, so later changes to it show in the record.
    record.searchResultPackage = items;
    record.urlPackage = sourceInfo;
    return record;
  }
}

/*
 * Builds a SearchEvent from a keyword, type, source, result array and the source page.
 */
package com.velbeno.gifshow.log.builder.event;

import com.kuaishou.proto.log.content.message.nano.ContentProto.SearchResultPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.SearchEvent;
import com.velbeno.gifshow.log.builder.AbstractBuilder;
import com.velbeno.gifshow.log.utils.StringUtils;

public final class PackageBuilder extends AbstractBuilder<PackageBuilder, SearchEvent> {
  public int type = 0;
  public int source = 0;
  public SearchResultPackage[] searchResultPackages;
  public String keyword;

  public final SearchEvent build() {
    SearchEvent record = new SearchEvent();
    record.keyword = StringUtils.toStringOrEmpty(keyword);
    record.type = type;
    record.source = source;
    // The array reference is assigned, so later changes to its elements appear in the record. Of
    // the inherited fields only sourceInfo is read; target, details and extra are ignored.
    record.searchResultPackage = searchResultPackages;
    record.urlPackage = sourceInfo;
    return record;
  }
}

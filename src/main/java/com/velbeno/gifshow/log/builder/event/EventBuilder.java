/*
 * Builds a ClickEvent from the shared page, element and content fields plus its own type,
 * direction and extra message. Each build call makes a new record that holds the stored packages
 * by reference.
 */
package com.velbeno.gifshow.log.builder.event;

import com.kuaishou.proto.log.event.message.nano.EventProto.ClickEvent;
import com.velbeno.gifshow.log.builder.AbstractBuilder;
import com.velbeno.gifshow.log.utils.StringUtils;

public final class EventBuilder extends AbstractBuilder<EventBuilder, ClickEvent> {
  public int type = 1;
  public int direction = 0;
  public String extraMessage;

  public final ClickEvent build() {
    ClickEvent record = new ClickEvent();
    record.type = type;
    record.direction = direction;
    // The source page becomes urlPackage and the target page becomes referUrlPackage. The first
    // and second details map to elementPackage and referElementPackage in the same way.
    record.urlPackage = sourceInfo;
    record.referUrlPackage = targetInfo;
    record.elementPackage = firstDetail;
    record.referElementPackage = secondDetail;
    record.contentPackage = extra;
    // Only extraMessage is passed through toStringOrEmpty; the other fields are copied unchanged.
    record.extraMessage = StringUtils.toStringOrEmpty(extraMessage);
    return record;
  }
}

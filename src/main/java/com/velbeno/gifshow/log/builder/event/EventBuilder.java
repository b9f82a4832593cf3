package com.velbeno.gifshow.log.builder.event;

import com.kuaishou.proto.log.event.messages.nano.EventProtos.Event;
import com.velbeno.gifshow.log.builder.AbstractBuilder;
import com.velbeno.gifshow.log.utils.StringUtils;

public final class EventBuilder extends AbstractBuilder<EventBuilder, Event> {
  public int type = 1;
  public int level = 0;
  public String message;

  /**
   * Objects set on the builder go into the Event by reference, not copied.
   */
  public final Event build() {
    Event record = new Event();
    record.type = type;
    record.level = level;
    record.sourceInfo = sourceInfo;
    record.targetInfo = targetInfo;
    record.firstDetail = firstDetail;
    record.secondDetail = secondDetail;
    record.extra = extra;
    // Only message is passed through toStringOrEmpty; the other fields are copied unchanged.
    record.message = StringUtils.toStringOrEmpty(message);
    return record;
  }
}

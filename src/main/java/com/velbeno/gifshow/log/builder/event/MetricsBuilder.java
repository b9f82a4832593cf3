package com.velbeno.gifshow.log.builder.event;

import com.kuaishou.proto.log.event.message.nano.EventProto.ShowEvent;
import com.velbeno.gifshow.log.builder.AbstractBuilder;

public final class MetricsBuilder extends AbstractBuilder<MetricsBuilder, ShowEvent> {
  public int type = 0;
  public int subType = 0;
  public int result = 0;
  public int code = 0;
  public long startTime;
  public long endTime;

  public final ShowEvent build() {
    ShowEvent record = new ShowEvent();
    record.type = subType;
    record.action = type;
    record.status = result;
    // Times are copied only when positive, so zero or a negative value leaves the record's
    // default.
    if (startTime > 0L)
      record.timeCost = startTime;
    if (endTime > 0L) {
      record.stayLength = endTime;
    }
    // Everything below is copied without any check.
    record.showType = code;
    record.urlPackage = sourceInfo;
    record.referUrlPackage = targetInfo;
    record.elementPackage = firstDetail;
    record.referElementPackage = secondDetail;
    record.contentPackage = extra;
    return record;
  }
}

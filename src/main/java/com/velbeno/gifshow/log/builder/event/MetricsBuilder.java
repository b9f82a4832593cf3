package com.velbeno.gifshow.log.builder.event;

import com.kuaishou.proto.log.event.messages.nano.EventProtos.Metrics;
import com.velbeno.gifshow.log.builder.AbstractBuilder;

public final class MetricsBuilder extends AbstractBuilder<MetricsBuilder, Metrics> {
  public int type = 0;
  public int subType = 0;
  public int result = 0;
  public int code = 0;
  public long startTime;
  public long endTime;

  public final Metrics build() {
    Metrics record = new Metrics();
    record.subType = subType;
    record.type = type;
    record.result = result;
    // Times are copied only when positive, so zero or a negative value leaves the record's
    // default.
    if (startTime > 0L)
      record.startTime = startTime;
    if (endTime > 0L) {
      record.endTime = endTime;
    }
    // Everything below is copied without any check.
    record.code = code;
    record.sourceInfo = sourceInfo;
    record.targetInfo = targetInfo;
    record.firstDetail = firstDetail;
    record.secondDetail = secondDetail;
    record.extra = extra;
    return record;
  }
}

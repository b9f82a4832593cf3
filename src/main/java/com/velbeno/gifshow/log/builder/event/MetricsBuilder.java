/*
 * Builds a ShowEvent from the shared page, element and content fields plus action, type, status,
 * show type and two durations.
 */
package com.velbeno.gifshow.log.builder.event;

import com.kuaishou.proto.log.event.message.nano.EventProto.ShowEvent;
import com.velbeno.gifshow.log.builder.AbstractBuilder;

public final class MetricsBuilder extends AbstractBuilder<MetricsBuilder, ShowEvent> {
  public int action = 0;
  public int type = 0;
  public int status = 0;
  public int showType = 0;
  public long timeCost;
  public long stayLength;

  public final ShowEvent build() {
    ShowEvent record = new ShowEvent();
    record.type = type;
    record.action = action;
    record.status = status;
    // Each duration is written only when positive. For example, a timeCost of 0 or -5 leaves the
    // field as the new ShowEvent created it.
    if (timeCost > 0L)
      record.timeCost = timeCost;
    if (stayLength > 0L) {
      record.stayLength = stayLength;
    }
    record.showType = showType;
    record.urlPackage = sourceInfo;
    record.referUrlPackage = targetInfo;
    record.elementPackage = firstDetail;
    record.referElementPackage = secondDetail;
    record.contentPackage = extra;
    return record;
  }
}

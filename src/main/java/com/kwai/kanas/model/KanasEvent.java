/*
 * Base of every event: subclasses supply a key and write their own package into the report. The
 * constructor ensures commonParams is never null.
 */
package com.kwai.kanas.model;

import com.kuaishou.protobuf.log.nano.ClientLog;

/**
 * An event handed to Kanas.addEvent; it writes itself into the report Kanas builds for it.
 */
public abstract class KanasEvent {
  final CommonParams commonParams;

  /**
   * Package-private, so only event types in this package can extend it.
   */
  KanasEvent(CommonParams commonParams) {
    this.commonParams = commonParams == null ? CommonParams.builder().build() : commonParams;
  }

  public CommonParams getCommonParams() {
    return commonParams;
  }

  public abstract String getKey();

  /**
   * Puts this event into a report that already carries the common package.
   */
  public abstract void writeTo(ClientLog.ReportEvent reportEvent);
}

/*
 * Custom key/value events. Builder gathers the common params, key and value, and build copies them
 * into a package-private CustomEvent, so later builder calls leave events already built unchanged.
 * CustomEvent.writeTo puts a CustomStatEvent into a new stat package on the report.
 */
package com.kwai.kanas.model;

import com.kuaishou.protobuf.log.nano.ClientLog;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;

/**
 * Builds custom key/value events, sent as a CustomStatEvent in the report's stat package.
 */
public final class EventBuilder {
  /**
   * Private: only the nested Builder is used.
   */
  private EventBuilder() {
  }

  public static final class Builder {
    private CommonParams commonParams;
    private String key;
    private String value;

    public Builder commonParams(CommonParams commonParams) {
      this.commonParams = commonParams;
      return this;
    }

    public Builder key(String key) {
      this.key = key;
      return this;
    }

    public Builder value(String value) {
      this.value = value;
      return this;
    }

    public KanasEvent build() {
      // Each call makes a separate CustomEvent holding the values as they are now.
      return new CustomEvent(commonParams, key, value);
    }
  }

  static final class CustomEvent extends KanasEvent {
    private final String key;
    private final String value;

    CustomEvent(CommonParams commonParams, String key, String value) {
      super(commonParams);
      this.key = key;
      this.value = value;
    }

    @Override
    public String getKey() {
      return key;
    }

    @Override
    public void writeTo(ClientLog.ReportEvent reportEvent) {
      ClientStat.CustomStatEvent event = new ClientStat.CustomStatEvent();
      event.key = key == null ? "" : key;
      event.value = value == null ? "" : value;
      // Sets only the stat package; an event package already on the report stays as it is.
      reportEvent.statPackage = new ClientStat.StatPackage();
      reportEvent.statPackage.customStatEvent = event;
    }
  }
}

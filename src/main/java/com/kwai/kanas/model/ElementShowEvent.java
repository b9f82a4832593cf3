/*
 * Event for an element shown on a page. The Builder collects the action, params, details and
 * common params, and build wraps the builder itself, so the event reads those fields each time
 * getKey or writeTo runs. writeTo turns them into a ShowEvent inside a fresh EventPackage on the
 * report. Nulls are sent as empty strings, but getKey returns the raw action, which may be null.
 */
package com.kwai.kanas.model;

import com.kuaishou.protobuf.log.event.nano.ClientEvent;
import com.kuaishou.protobuf.log.nano.ClientLog;

/**
 * An element shown on the current page, sent as a ClientEvent.ShowEvent whose element package
 * carries the action and params; the details go in its content package.
 */
public final class ElementShowEvent extends KanasEvent {
  /**
   * Kept by reference, not copied: builder calls made after build still change this event.
   */
  private final Builder builder;

  private ElementShowEvent(Builder builder) {
    // KanasEvent replaces a null commonParams with an empty CommonParams.
    super(builder.commonParams);
    this.builder = builder;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public String getKey() {
    return builder.action;
  }

  @Override
  public void writeTo(ClientLog.ReportEvent reportEvent) {
    ClientEvent.ShowEvent showEvent = new ClientEvent.ShowEvent();
    showEvent.elementPackage = new ClientEvent.ElementPackage();
    showEvent.elementPackage.action = builder.action == null ? "" : builder.action;
    showEvent.elementPackage.params = builder.params == null ? "" : builder.params;
    // The details string becomes the whole content package.
    showEvent.contentPackage = builder.details == null ? "" : builder.details;
    // Replaces any event package the report already holds.
    reportEvent.eventPackage = new ClientEvent.EventPackage();
    reportEvent.eventPackage.showEvent = showEvent;
  }

  public static final class Builder {
    private String action;
    private String params;
    private String details;
    private CommonParams commonParams;

    public Builder action(String action) {
      this.action = action;
      return this;
    }

    public Builder params(String params) {
      this.params = params;
      return this;
    }

    public Builder details(String details) {
      this.details = details;
      return this;
    }

    public Builder commonParams(CommonParams commonParams) {
      this.commonParams = commonParams;
      return this;
    }

    public ElementShowEvent build() {
      return new ElementShowEvent(this);
    }
  }
}

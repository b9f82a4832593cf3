/*
 * Task event built like ElementShowEvent. build wraps the builder by reference, getKey returns the
 * raw action, and writeTo copies action, params, details, the four int codes and the session id
 * into a ClientEvent.TaskEvent, set as the report's event package. Unset ints are sent as 0 and
 * null strings as empty strings.
 */
package com.kwai.kanas.model;

import com.kuaishou.protobuf.log.event.nano.ClientEvent;
import com.kuaishou.protobuf.log.nano.ClientLog;

/**
 * A task (user operation or background task) event, sent as a ClientEvent.TaskEvent whose element
 * package carries the action and params; the details go in its content package.
 */
public final class TaskEvent extends KanasEvent {
  /**
   * Not copied: setters called on the builder after build change what this event writes.
   */
  private final Builder builder;

  private TaskEvent(Builder builder) {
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
    ClientEvent.TaskEvent taskEvent = new ClientEvent.TaskEvent();
    // The int codes are copied as given, with no range check; an unset code sends the builder's 0.
    taskEvent.type = builder.type;
    taskEvent.status = builder.status;
    taskEvent.operationType = builder.operationType;
    taskEvent.operationDirection = builder.operationDirection;
    // A null session id is sent as an empty string, like the action, params and details below.
    taskEvent.sessionId = builder.sessionId == null ? "" : builder.sessionId;
    taskEvent.elementPackage = new ClientEvent.ElementPackage();
    taskEvent.elementPackage.action = builder.action == null ? "" : builder.action;
    taskEvent.elementPackage.params = builder.params == null ? "" : builder.params;
    taskEvent.contentPackage = builder.details == null ? "" : builder.details;
    // Replaces any event package already on the report, including a show event set there earlier.
    reportEvent.eventPackage = new ClientEvent.EventPackage();
    reportEvent.eventPackage.taskEvent = taskEvent;
  }

  public static final class Builder {
    private String action;
    private String params;
    private String details;
    private int type;
    private int status;
    private int operationType;
    private int operationDirection;
    private String sessionId;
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

    public Builder type(int type) {
      this.type = type;
      return this;
    }

    public Builder status(int status) {
      this.status = status;
      return this;
    }

    public Builder operationType(int operationType) {
      this.operationType = operationType;
      return this;
    }

    public Builder operationDirection(int operationDirection) {
      this.operationDirection = operationDirection;
      return this;
    }

    public Builder sessionId(String sessionId) {
      this.sessionId = sessionId;
      return this;
    }

    public Builder commonParams(CommonParams commonParams) {
      this.commonParams = commonParams;
      return this;
    }

    /**
     * Every event built from this builder shares it, so two events built from one builder both
     * write its latest values.
     */
    public TaskEvent build() {
      return new TaskEvent(this);
    }
  }
}

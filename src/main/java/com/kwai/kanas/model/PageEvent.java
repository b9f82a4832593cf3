/*
 * Immutable page description made by its Builder. Unlike the event classes here, build copies
 * every builder field into final fields, so a PageEvent does not change when its builder is
 * reused. The constructor fills two defaults: identity from name, and an empty CommonParams when
 * none is given. Strings may still be null, resultType and resultId stay null unless set, pageType
 * starts at 1 and actionType at 0.
 */
package com.kwai.kanas.model;

/**
 * Names the page the user is on. The identity tells two pages of one name apart; it defaults to
 * the name.
 */
public final class PageEvent {
  private final String name;
  private final String identity;
  private final String params;
  private final String details;
  private final int pageType;
  private final int actionType;
  private final CommonParams commonParams;
  /**
   * Boxed, so an unset result is null rather than 0.
   */
  private final Integer resultType;
  private final Long resultId;

  private PageEvent(Builder builder) {
    this.name = builder.name;
    // If neither identity nor name is set, identity is null too.
    this.identity = builder.identity != null ? builder.identity : builder.name;
    this.params = builder.params;
    this.details = builder.details;
    this.pageType = builder.pageType;
    this.actionType = builder.actionType;
    // Means commonParams() never returns null, matching what KanasEvent does for events.
    this.commonParams = builder.commonParams != null ? builder.commonParams : CommonParams.builder().build();
    this.resultType = builder.resultType;
    this.resultId = builder.resultId;
  }

  public static Builder builder() {
    return new Builder();
  }

  public String name() {
    return name;
  }

  public String identity() {
    return identity;
  }

  public String params() {
    return params;
  }

  public String details() {
    return details;
  }

  public int pageType() {
    return pageType;
  }

  public int actionType() {
    return actionType;
  }

  public CommonParams commonParams() {
    return commonParams;
  }

  public Integer resultType() {
    return resultType;
  }

  public Long resultId() {
    return resultId;
  }

  public static final class Builder {
    private String name;
    private String identity;
    private String params;
    private String details;
    /**
     * Defaults to 1, not 0, when pageType is never called.
     */
    private int pageType = 1;
    private int actionType;
    private CommonParams commonParams;
    private Integer resultType;
    private Long resultId;

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder identity(String identity) {
      this.identity = identity;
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

    public Builder pageType(int pageType) {
      this.pageType = pageType;
      return this;
    }

    public Builder actionType(int actionType) {
      this.actionType = actionType;
      return this;
    }

    public Builder commonParams(CommonParams commonParams) {
      this.commonParams = commonParams;
      return this;
    }

    public Builder resultType(Integer resultType) {
      this.resultType = resultType;
      return this;
    }

    public Builder resultId(Long resultId) {
      this.resultId = resultId;
      return this;
    }

    /**
     * Each call makes a new PageEvent from the current values, so one builder can produce several
     * events with shared settings.
     */
    public PageEvent build() {
      return new PageEvent(this);
    }
  }
}

/*
 * Value object that events and PageEvent carry to say which service and sub-business logged an
 * event and whether it is sent encrypted or in real time. The Builder fills one instance, and
 * build returns that same object, so later builder calls still change it; an unset field keeps ""
 * or false.
 */
package com.kwai.kanas.model;

/**
 * Who logs an event (service and sub-business) and how it is sent (encrypted, real time).
 */
public final class CommonParams {
  private String serviceName = "";
  private String subBiz = "";
  private boolean needEncrypt;
  private boolean realtime;

  public static Builder builder() {
    return new Builder();
  }

  public String getServiceName() {
    return serviceName;
  }

  public String getSubBiz() {
    return subBiz;
  }

  public boolean isNeedEncrypt() {
    return needEncrypt;
  }

  public boolean isRealtime() {
    return realtime;
  }

  @Override
  public String toString() {
    return "CommonParams{serviceName='" + serviceName + "', subBiz='" + subBiz + "', needEncrypt="
        + needEncrypt + ", realtime=" + realtime + '}';
  }

  public static final class Builder {
    private final CommonParams params = new CommonParams();

    public Builder serviceName(String serviceName) {
      // Unlike the field's default, a null passed here is kept as null.
      params.serviceName = serviceName;
      return this;
    }

    public Builder subBiz(String subBiz) {
      // Same as serviceName: a null replaces the empty-string default.
      params.subBiz = subBiz;
      return this;
    }

    public Builder needEncrypt(boolean needEncrypt) {
      params.needEncrypt = needEncrypt;
      return this;
    }

    public Builder realtime(boolean realtime) {
      params.realtime = realtime;
      return this;
    }

    public CommonParams build() {
      return params;
    }
  }
}

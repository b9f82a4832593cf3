/*
 * Settings Kanas reads after init. Only the Builder writes the fields, and build hands back the
 * very object it has been filling, so calling a setter after build still changes that ClientInfo.
 * A field that is not set keeps its Java default (false, 0, a null config or debug flag) unless
 * useDefaults fills the feature and timing values. Each instance gets its own error counter and
 * directory list.
 */
package com.kwai.kanas.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Kanas settings given at init: identity (device id, install id, platform), the app config, what
 * is reported (launch, app usage, periodic flushes, debug view) and how often.
 */
public final class ClientInfo {
  private KanasConfig config;
  private String deviceId = "";
  private String iuId = "";
  private int platform = 1;
  /**
   * Boxed, so an unset value (null) stays distinct from an explicit false.
   */
  private Boolean debug;
  private boolean encrypt;
  private boolean offlineMode;
  /**
   * Milliseconds, like every interval and timeout field below; 0 until useDefaults or
   * setReportInterval sets it.
   */
  private long reportInterval;
  private boolean launchEventEnabled;
  private long sessionTimeout;
  private long hotLaunchThreshold;
  private boolean periodicReportEnabled;
  private long periodicReportInterval;
  private boolean appUsageEnabled;
  private long appUsageSnapshotInterval;
  private boolean useRealScreenMetrics;
  /**
   * getAppDirectories returns this same list object, so changes made through it stay in this
   * ClientInfo.
   */
  private List<File> appDirectories = new ArrayList<>();
  /**
   * reporter() returns this one instance every time, so its error count accumulates across
   * callers.
   */
  private ReportStats reporter = new ReportStats();

  public static Builder builder() {
    return new Builder();
  }

  public KanasConfig getConfig() {
    return config;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getIuId() {
    return iuId;
  }

  /**
   * Kanas platform code: 1 is ANDROID_PHONE (see KanasEventHelper.platformName).
   */
  public int getPlatform() {
    return platform;
  }

  public ReportStats reporter() {
    return reporter;
  }

  /**
   * The debug flag: only Boolean.FALSE hides the page debug view.
   */
  public Boolean showDebugView() {
    return debug;
  }

  public boolean isEncrypt() {
    return encrypt;
  }

  public boolean isOfflineMode() {
    return offlineMode;
  }

  public long getReportInterval() {
    return reportInterval;
  }

  public boolean isLaunchEventEnabled() {
    return launchEventEnabled;
  }

  public long getSessionTimeout() {
    return sessionTimeout;
  }

  public long getHotLaunchThreshold() {
    return hotLaunchThreshold;
  }

  public boolean isPeriodicReportEnabled() {
    return periodicReportEnabled;
  }

  public long getPeriodicReportInterval() {
    return periodicReportInterval;
  }

  public boolean isAppUsageEnabled() {
    return appUsageEnabled;
  }

  public long getAppUsageSnapshotInterval() {
    return appUsageSnapshotInterval;
  }

  public boolean useRealScreenMetrics() {
    return useRealScreenMetrics;
  }

  public List<File> getAppDirectories() {
    return appDirectories;
  }

  public static final class Builder {
    /**
     * build returns this very instance, so setters called on the builder afterwards still change
     * it.
     */
    private final ClientInfo info = new ClientInfo();

    public Builder setDebug(Boolean debug) {
      info.debug = debug;
      return this;
    }

    /**
     * Launch, app usage and periodic reports on; a session ends after 30 minutes in the
     * background, a return after 30 seconds counts as a hot launch, usage is snapshot every
     * minute, stats are flushed every minute and reports go out every 10 seconds.
     */
    public Builder useDefaults() {
      info.launchEventEnabled = true;
      // 30 minutes gives 1,800,000 ms.
      info.sessionTimeout = TimeUnit.MINUTES.toMillis(30);
      info.hotLaunchThreshold = TimeUnit.SECONDS.toMillis(30);
      info.appUsageEnabled = true;
      info.appUsageSnapshotInterval = TimeUnit.MINUTES.toMillis(1);
      info.periodicReportEnabled = true;
      info.periodicReportInterval = TimeUnit.MINUTES.toMillis(1);
      // Overwrites any earlier setReportInterval value, so set a custom interval after
      // useDefaults.
      info.reportInterval = TimeUnit.SECONDS.toMillis(10);
      return this;
    }

    public Builder setConfig(KanasConfig config) {
      info.config = config;
      return this;
    }

    public Builder setDeviceId(String deviceId) {
      // A null id is stored as an empty string, so getDeviceId never returns null.
      info.deviceId = deviceId == null ? "" : deviceId;
      return this;
    }

    public Builder setEncrypt(boolean encrypt) {
      info.encrypt = encrypt;
      return this;
    }

    public Builder setOfflineMode(boolean offlineMode) {
      info.offlineMode = offlineMode;
      return this;
    }

    public Builder setReportInterval(long reportInterval) {
      info.reportInterval = reportInterval;
      return this;
    }

    public ClientInfo build() {
      return info;
    }
  }
}

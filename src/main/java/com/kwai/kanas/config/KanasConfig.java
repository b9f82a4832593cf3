/*
 * Extends the per-report model interface with one more getter, so one object serves both.
 */
package com.kwai.kanas.config;

/**
 * The app-side Kanas config: the device id plus what model.KanasConfig reads per report.
 */
public interface KanasConfig extends com.kwai.kanas.model.KanasConfig {
  String getDeviceId();
}

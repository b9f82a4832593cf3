/*
 * Implemented by the app; config.KanasConfig extends it with the device id.
 */
package com.kwai.kanas.model;

import com.kwai.kanas.stats.ReportSummary;

import java.util.Map;

/**
 * App values Kanas reads when it builds each report: the location and the AB test groups.
 */
public interface KanasConfig {
  ReportSummary location();

  Map<String, String> abTestConfig();
}

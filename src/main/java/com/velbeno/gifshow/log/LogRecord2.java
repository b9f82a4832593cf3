/*
 * Read-only settings for log sending. LogSender reads the retry limit, the retry interval and the
 * send delay from it; the last two are in milliseconds.
 */
package com.velbeno.gifshow.log;

import java.util.Map;

public interface LogRecord2 {
  int getAppId();
  
  Map<String, String> getExtras();
  
  Long getLastLogId();
  
  int getEventType();
  
  String getPage();
  
  LogFilter getSendGate();
  
  long getRetryIntervalMs();
  
  long getSendDelayMs();
  
  int getMaxRetries();
  
  Long getMaxLogId();
  
  int getPlatform();
  
  String getSessionId();
  
  Long getUserId();
  
  int getVersionCode();
  
  String getVersionName();
}

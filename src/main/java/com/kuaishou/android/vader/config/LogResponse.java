package com.kuaishou.android.vader.config;

/**
 * Body of the log server's answer to an upload; a 2xx answer with any JSON object counts as
 * accepted.
 */
public class LogResponse {
  /**
   * The delay the server asks for before the next upload, 0 when it asks for none.
   */
  public long nextRequestPeriodInMs;
}

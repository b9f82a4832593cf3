/*
 * Three channels; each LogRecord, SendConfig and Query names exactly one of them.
 */
package com.kuaishou.android.vader;

/**
 * Upload channel of a log batch: real-time logs, high-frequency logs, or normal ones.
 */
public enum Channel {
  REAL_TIME,
  HIGH_FREQ,
  NORMAL
}

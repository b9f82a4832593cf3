/*
 * Immutable flag carried with each batch to Sender.send; instances come only from of(), because
 * the constructor is private.
 */
package com.kuaishou.android.vader.model;

/**
 * How a batch is sent; a degraded send re-sends records read back from the database.
 */
public final class SendPolicy {
  private final boolean degraded;

  private SendPolicy(boolean degraded) {
    this.degraded = degraded;
  }

  public static SendPolicy of(boolean degraded) {
    return new SendPolicy(degraded);
  }
}

/*
 * Immutable success flag returned by Sender.send; AbstractSender builds a failed one when send
 * throws.
 */
package com.kuaishou.android.vader.model;

/**
 * Outcome of sending one batch.
 */
public final class SendResult {
  private final boolean success;

  public SendResult(boolean success) {
    this.success = success;
  }

  public boolean isSuccess() {
    return success;
  }
}

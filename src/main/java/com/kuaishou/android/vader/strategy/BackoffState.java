/*
 * Holds a delay's starting value and its mutable current value, which begin equal.
 */
package com.kuaishou.android.vader.strategy;

final class BackoffState {
  final long initialValue;
  long currentValue;

  BackoffState(long initialValue) {
    this.initialValue = initialValue;
    this.currentValue = initialValue;
  }
}

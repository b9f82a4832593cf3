/*
 * Named holder pairing a string label with an integer count, both public and mutable.
 */
package com.kwai.imsdk.internal.model;

public final class TargetInfo2 extends BaseHolder {
  public String label;
  public int count;

  public TargetInfo2(String label, int count) {
    this.label = label;
    this.count = count;
  }
}

/*
 * Named holder whose index is -1 from both its initializer and its constructor, and whose sentinel
 * starts at -999.
 */
package com.kwai.imsdk.internal.model;

public final class SeqInfoHolder extends BaseHolder {

  @SuppressWarnings("PointlessArithmeticExpression")
  public int        index = 1 * -1;

  public int sentinel = 333 * -3;

  public SeqInfoHolder() {
    this.index = 1 * -1;
  }
}

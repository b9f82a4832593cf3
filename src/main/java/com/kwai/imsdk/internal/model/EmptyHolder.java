/*
 * Empty final class with no state, only a no-argument constructor.
 */
package com.kwai.imsdk.internal.model;

public final class EmptyHolder {

  public EmptyHolder() {
  }
}

/*
 * Carries one boolean, fixed at construction because the field is final.
 */
package com.kwai.imsdk.internal.model;

public final class FlagHolder {

  public final boolean enabled;

  public FlagHolder(boolean enabled) {
    this.enabled = enabled;
  }
}

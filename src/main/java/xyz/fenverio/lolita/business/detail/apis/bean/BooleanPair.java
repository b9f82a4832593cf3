/*
 * Mutable holder for two boolean flags with public fields and no equals or hashCode.
 */
package xyz.fenverio.lolita.business.detail.apis.bean;

public final class BooleanPair {
  public boolean first;
  public boolean second;

  public BooleanPair(boolean first, boolean second) {
    this.first = first;
    this.second = second;
  }
}

/*
 * Mutable box for one float that callers can read and overwrite through the public ratio field.
 */
package xyz.fenverio.lolita.business.upload.service;

public final class FloatHolder {

  public float ratio;

  public FloatHolder(final float ratio) {
    this.ratio = ratio;
  }
}

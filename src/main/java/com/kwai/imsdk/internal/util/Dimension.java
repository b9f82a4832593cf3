/*
 * A mutable width and height pair, both 0 by default, whose toString prints for example
 * Dimension[width=3,height=4].
 */
package com.kwai.imsdk.internal.util;

public final class Dimension {
  public int width, height;

  public Dimension() {
  }

  public Dimension(int width, int height) {
    this();
    this.width = width;
    this.height = height;
  }

  @Override
  public final String toString() {
    return String.format("Dimension[width=%d,height=%d]", width, height);
  }
}

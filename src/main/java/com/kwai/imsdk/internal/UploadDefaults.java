/*
 * Shared upload constants: null string and byte defaults, and a 420 by 420 thumbnail size.
 */
package com.kwai.imsdk.internal;

import android.graphics.Point;

public interface UploadDefaults {
    String DEFAULT_STRING = null;
    byte[] DEFAULT_BYTES = null;
    Point THUMB_SIZE = new Point(420, 420);

}

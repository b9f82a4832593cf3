/*
 * Empty marker interface that declares no methods or constants.
 */
package com.kwai.imsdk;

public interface ExtraMarker {
}

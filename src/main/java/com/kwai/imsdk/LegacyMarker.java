/*
 * Deprecated marker interface that declares no methods.
 */
package com.kwai.imsdk;

@Deprecated
public interface LegacyMarker {
}

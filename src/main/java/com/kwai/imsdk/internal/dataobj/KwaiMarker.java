/*
 * Empty marker interface with no methods; types tag themselves by implementing it.
 */
package com.kwai.imsdk.internal.dataobj;

public interface KwaiMarker {
}

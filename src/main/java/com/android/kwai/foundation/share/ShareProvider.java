/*
 * Contract for a source of ISystemType instances, which in turn create share builders.
 */
package com.android.kwai.foundation.share;

public interface ShareProvider {

    ISystemType getSystemType();

}

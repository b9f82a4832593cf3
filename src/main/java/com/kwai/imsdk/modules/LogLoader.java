/*
 * Marker type that lets SdkComponents find the logging component among the configured components.
 */
package com.kwai.imsdk.modules;

public interface LogLoader extends SdkComponent {
}

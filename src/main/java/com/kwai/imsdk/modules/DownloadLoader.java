/*
 * Marker type that lets SdkComponents find the download component among the configured components.
 */
package com.kwai.imsdk.modules;

public interface DownloadLoader extends SdkComponent {
}

/* Stand-in for the AppsFlyer SDK (ad attribution service, not rebuilt): plain, called members only. */
package com.appsflyer;

import java.util.Map;

/**
 * Receives install conversion and app-open attribution data, or the reason it failed.
 */
public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}

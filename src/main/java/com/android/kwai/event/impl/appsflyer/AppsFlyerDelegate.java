/*
 * Forwards analytics to the AppsFlyer SDK singleton. initialize runs the base one-time check, then
 * turns off the SDK's own Android ID collection and supplies the Config's device id before init
 * and startTracking, so tracking starts with that id; setDeviceId can replace it later. Events go
 * straight to the SDK with the stored context, and page changes are ignored.
 */
package com.android.kwai.event.impl.appsflyer;

import com.android.kwai.event.R;

import cn.elnenia.android.lib.BaseApplication;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.AbsEventDelegate;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AppsFlyerDelegate extends AbsEventDelegate {

    /**
     * Every callback is empty, so conversion and attribution results, and their failures, are
     * received and dropped.
     */
    private AppsFlyerConversionListener mConversionDataListener = new AppsFlyerConversionListener() {

        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
        }

        @Override
        public void onInstallConversionFailure(String errorMessage) {
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
        }
    };

    @Override
    public void initialize(BaseApplication application, boolean isDebug, KwaiEvent.Config config) {
        // Must come first: it throws on a repeat or non-main-process call before any SDK setting
        // changes, and it sets the mContext that trackEvent uses.
        super.initialize(application, isDebug, config);

        String appsFlyerKey = application.getString(R.string.appsflyer_app_key);

        AppsFlyerLib.getInstance().setCollectAndroidID(false);

        AppsFlyerLib.getInstance().setAndroidIdData(config.getDeviceId());

        AppsFlyerLib.getInstance().init(appsFlyerKey, mConversionDataListener, application);

        AppsFlyerLib.getInstance().startTracking(application);
    }

    @Override
    public void setUserId(String userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    @Override
    public void setDeviceId(String deviceId) {
        AppsFlyerLib.getInstance().setAndroidIdData(deviceId);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> eventParams) {
        // The map is passed as is, not through mapToBundle; mContext is null if initialize has not
        // run.
        AppsFlyerLib.getInstance().trackEvent(mContext, eventName, eventParams);
    }

    @Override
    public void setCurrentPage(String pageName) {
        // do nothing
    }
}

/*
 * Contract for the facade and each analytics backend: initialize once with the Config, then set
 * identity, track events and report the current page.
 */
package com.android.kwai.event.impl;

import cn.elnenia.android.lib.BaseApplication;

import com.android.kwai.event.KwaiEvent;

import java.util.Map;

public interface IEventDelegate {

    void initialize(BaseApplication application, boolean isDebug, KwaiEvent.Config config);

    void setUserId(String userId);

    void setDeviceId(String deviceId);

    void trackEvent(String eventName, Map<String, Object> eventParams);

    void setCurrentPage(String pageName);
}

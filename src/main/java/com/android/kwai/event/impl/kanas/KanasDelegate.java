/*
 * Sends events and page views to the shared Kanas instance. initialize builds a ClientInfo whose
 * KanasConfig reads location and AB-test values from the KwaiEvent.Config on each call, then
 * initializes Kanas.Holder.INSTANCE. trackEvent and setCurrentPage rely on that init having run.
 * User and device id changes are not forwarded, so Kanas only sees the device id given at init.
 */
package com.android.kwai.event.impl.kanas;

import android.os.Bundle;

import cn.elnenia.android.lib.BaseApplication;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.AbsEventDelegate;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.model.ClientInfo;
import com.kwai.kanas.model.EventBuilder;
import com.kwai.kanas.model.EventParams;
import com.kwai.kanas.model.KanasConfig;
import com.kwai.kanas.model.PageEvent;
import com.kwai.kanas.stats.ReportSummary;
import com.kwai.middleware.azeroth.utils.EventNameValidator;
import com.kwai.middleware.azeroth.utils.StringUtils2;

import java.util.Map;

public class KanasDelegate extends AbsEventDelegate {

    @Override
    public void initialize(BaseApplication application, boolean debug, KwaiEvent.Config config) {
        super.initialize(application, debug, config);
        // Debug is fixed to false whatever the debug argument says, and reports use a 10000 ms
        // interval.
        ClientInfo clientInfo = ClientInfo.builder()
                .setDebug(Boolean.FALSE)
                .useDefaults()
                .setConfig(new KanasConfig() {
                    // The anonymous config holds the captured config and asks it again each time
                    // Kanas calls these methods.
                    @Override
                    public ReportSummary location() {
                        return config.location();
                    }

                    @Override
                    public Map<String, String> abTestConfig() {
                        return config.abTestConfig();
                    }
                })
                .setDeviceId(config.getDeviceId())
                .setEncrypt(false)
                .setOfflineMode(false)
                .setReportInterval(10000L)
                .build();
        // Must complete before trackEvent or setCurrentPage use the same holder instance.
        Kanas.Holder.INSTANCE.init(application, clientInfo);
    }

    /**
     * Intentionally empty: Kanas gets no user id from this delegate.
     */
    @Override
    public void setUserId(String uid) {
    }

    @Override
    public void setDeviceId(String deviceId) {
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> attrs) {
        Kanas kanas = Kanas.Holder.INSTANCE;
        Bundle bundle = mapToBundle(attrs);
        // The event name goes through the validator before the event is built and queued.
        EventNameValidator.validate(eventName);
        kanas.addEvent(new EventBuilder.Builder()
                .key(eventName)
                .value(EventParams.fromBundle(bundle))
                .build());
    }

    @Override
    public void setCurrentPage(String code) {
        Kanas kanas = Kanas.Holder.INSTANCE;
        // A null or empty code sends a null page event; any other code sends a named page event
        // with parameters built from a null bundle.
        if (StringUtils2.isEmpty((CharSequence) code)) {
            kanas.addPageEvent(null);
        } else {
            PageEvent event = PageEvent.builder()
                    .name(code)
                    .params(EventParams.fromBundle(null))
                    .build();
            kanas.addPageEvent(event);
        }
    }
}

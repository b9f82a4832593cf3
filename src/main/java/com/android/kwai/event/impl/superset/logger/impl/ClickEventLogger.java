/*
 * Click-event logger. It adds type, direction and extra-message fields to the shared package
 * setters. log() resolves all five packages and passes the built event to
 * LogManager.logClickEvent.
 */
package com.android.kwai.event.impl.superset.logger.impl;

import com.android.kwai.event.impl.superset.logger.BaseEventLogger;
import com.velbeno.gifshow.log.LogManager;
import com.velbeno.gifshow.log.builder.event.EventBuilder;

public class ClickEventLogger extends BaseEventLogger<ClickEventLogger> {

    private EventBuilder mClickEventBuilder = new EventBuilder();

    ClickEventLogger() {
    }

    public ClickEventLogger type(int type) {
        mClickEventBuilder.type = type;
        return this;
    }

    public ClickEventLogger direction(int direction) {
        mClickEventBuilder.direction = direction;
        return this;
    }

    public ClickEventLogger extraMessage(String extraMessage) {
        mClickEventBuilder.extraMessage = extraMessage;
        return this;
    }

    @Override
    public void log() {
        // The build* calls run at log time, so they pick up any global LogManager packages set
        // just before log(). The same EventBuilder keeps its fields between calls.
        LogManager.getInstance().logClickEvent(mClickEventBuilder
                .setSourceInfo(buildUrlPackage())
                .setTargetInfo(buildReferUrlPackage())
                .setFirstDetail(buildElementPackage())
                .setSecondDetail(buildReferElementPackage())
                .setExtra(buildContentPackage())
                .build());
    }
}

/*
 * Page-show event logger. It adds action, type, status, timing and show-type fields to the shared
 * package setters. log() resolves all five packages into a MetricsBuilder, builds an
 * EventProto.ShowEvent, and passes it to LogManager.logShowEvent.
 */
package com.android.kwai.event.impl.superset.logger.impl;

import com.android.kwai.event.impl.superset.logger.BaseEventLogger;
import com.kuaishou.proto.log.event.message.nano.EventProto;
import com.velbeno.gifshow.log.LogManager;
import com.velbeno.gifshow.log.builder.event.MetricsBuilder;

public class ShowEventLogger extends BaseEventLogger<ShowEventLogger> {

    private MetricsBuilder mShowEventBuilder = new MetricsBuilder();

    ShowEventLogger() {
    }

    public ShowEventLogger action(int action) {
        mShowEventBuilder.action = action;
        return this;
    }

    public ShowEventLogger type(int type) {
        mShowEventBuilder.type = type;
        return this;
    }

    public ShowEventLogger status(int status) {
        mShowEventBuilder.status = status;
        return this;
    }

    /**
     * timeCost and stayLength are longs and are copied into the builder unchanged, with no unit
     * conversion here.
     */
    public ShowEventLogger timeCost(long timeCost) {
        mShowEventBuilder.timeCost = timeCost;
        return this;
    }

    public ShowEventLogger stayLength(long stayLength) {
        mShowEventBuilder.stayLength = stayLength;
        return this;
    }

    public ShowEventLogger showType(int showType) {
        mShowEventBuilder.showType = showType;
        return this;
    }

    @Override
    public void log() {
        // Package resolution happens here, at log time. Any global LogManager packages set before
        // this call replace the ones built on this logger, unless a whole package was set on it.
        EventProto.ShowEvent showEvent = mShowEventBuilder
                .setSourceInfo(buildUrlPackage())
                .setTargetInfo(buildReferUrlPackage())
                .setFirstDetail(buildElementPackage())
                .setSecondDetail(buildReferElementPackage())
                .setExtra(buildContentPackage())
                .build();
        LogManager manager = LogManager.getInstance();
        // Posted to manager.handler as a LogManager$4 task.
        manager.logShowEvent(showEvent);
    }
}

/*
 * Real-show exposure logger, separate from the LogManager path used by the other loggers. Setters
 * write straight into a RealShowProto.RealShowItem; llsid is kept apart. log() serialises the item
 * to bytes, puts them into a new RealShowEvent with the llsid, and passes it to
 * RealShowEventReporter.
 */
package com.android.kwai.event.impl.superset.logger.impl;

import com.android.kwai.event.impl.superset.logger.Logger;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.realshow.log.nano.RealShowProto;
import com.velbeno.gifshow.log.realshow.RealShowEvent;
import com.velbeno.gifshow.log.realshow.RealShowEventReporter;

public class RealShowEventLogger implements Logger {

    /**
     * Stored outside mShowFeed because it goes on the RealShowEvent wrapper, not inside the
     * serialised item. It stays 0 unless llsid() is called.
     */
    private long mLlsid = 0L;
    private RealShowProto.RealShowItem mShowFeed = new RealShowProto.RealShowItem();

    RealShowEventLogger() {
    }

    public RealShowEventLogger feedType(int feedType) {
        mShowFeed.feedType = feedType;
        return this;
    }

    public RealShowEventLogger photoId(long photoId) {
        mShowFeed.photoId = photoId;
        return this;
    }

    public RealShowEventLogger coverDecodeMs(long coverDecodeMs) {
        mShowFeed.coverDecodeMs = coverDecodeMs;
        return this;
    }

    public RealShowEventLogger coverFormat(String coverFormat) {
        mShowFeed.coverFormat = coverFormat;
        return this;
    }

    public RealShowEventLogger coverResolution(String coverResolution) {
        mShowFeed.coverResolution = coverResolution;
        return this;
    }

    /**
     * @param coverDownloadCostMs 封面下载时延
     */
    public RealShowEventLogger coverDownloadCostMs(long coverDownloadCostMs) {
        mShowFeed.coverDownloadCostMs = coverDownloadCostMs;
        return this;
    }

    public RealShowEventLogger coverSize(long coverSize) {
        mShowFeed.coverSize = coverSize;
        return this;
    }

    public RealShowEventLogger authorId(long authorId) {
        mShowFeed.authorId = authorId;
        return this;
    }

    public RealShowEventLogger showIndexPlusOne(int showIndexPlusOne) {
        mShowFeed.showIndexPlusOne = showIndexPlusOne;
        return this;
    }

    public RealShowEventLogger showPosition(int showPosition) {
        mShowFeed.showPosition = showPosition;
        return this;
    }

    public RealShowEventLogger expTag(String expTag) {
        mShowFeed.expTag = expTag;
        return this;
    }

    public RealShowEventLogger llsid(long llsid) {
        mLlsid = llsid;
        return this;
    }

    @Override
    public void log() {
        RealShowEvent.Holder eventHolder = new RealShowEvent.Holder();
        // Serialising here takes a byte snapshot, so setter calls after log() do not change an
        // event already reported.
        byte[] showFeedBytes = MessageNano.toByteArray(mShowFeed);
        RealShowEvent.setContent(eventHolder.event, showFeedBytes);
        RealShowEvent.clearDelayLog(eventHolder.event);
        // The llsid is written onto the event after the content is set and clearDelayLog has run.
        RealShowEvent.setLlsid(eventHolder.event, mLlsid);
        // 上报
        RealShowEventReporter.getInstance().report(eventHolder.event);
    }
}

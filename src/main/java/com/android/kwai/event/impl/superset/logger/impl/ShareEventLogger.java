/*
 * Share-event logger. Like LoginEventLogger, it implements Logger directly and carries no URL or
 * element packages. Setters fill a ShareEventBuilder. log() copies four int fields and eight
 * string fields into a new EventProto.ShareEvent and queues a ShareLogTask on LogManager's
 * handler.
 */
package com.android.kwai.event.impl.superset.logger.impl;

import com.android.kwai.event.impl.superset.logger.Logger;
import com.kuaishou.proto.log.event.message.nano.EventProto;
import com.velbeno.gifshow.log.LogManager;
import com.velbeno.gifshow.log.ShareLogTask;
import com.velbeno.gifshow.log.builder.event.ShareEventBuilder;
import com.velbeno.gifshow.log.utils.StringUtils;

/**
 * 分享事件埋点
 *
 */
public class ShareEventLogger implements Logger {

    /**
     * Holds the setter values until log() copies them into the proto.
     */
    private ShareEventBuilder mShareEventBuilder = new ShareEventBuilder();

    ShareEventLogger() {
    }

    /**
     * 分享来源
     */
    public ShareEventLogger source(int source) {
        mShareEventBuilder.source = source;
        return this;
    }

    /**
     * 点击分享状态码
     */
    public ShareEventLogger status(int status) {
        mShareEventBuilder.status = status;
        return this;
    }

    /**
     * 分享内容类型
     */
    public ShareEventLogger contentType(int contentType) {
        mShareEventBuilder.contentType = contentType;
        return this;
    }

    /**
     * 第三方平台
     */
    public ShareEventLogger platform(int platform) {
        mShareEventBuilder.platform = platform;
        return this;
    }

    /**
     * 作者ID
     */
    public ShareEventLogger authorId(String authorId) {
        mShareEventBuilder.authorId = authorId;
        return this;
    }

    /**
     * 视频ID
     */
    public ShareEventLogger photoId(String photoId) {
        mShareEventBuilder.photoId = photoId;
        return this;
    }

    /**
     * 实验id
     */
    public ShareEventLogger expTag(String expTag) {
        mShareEventBuilder.expTag = expTag;
        return this;
    }

    /**
     * 分享链接
     */
    public ShareEventLogger url(String url) {
        mShareEventBuilder.url = url;
        return this;
    }

    /**
     * 失败原因
     */
    public ShareEventLogger failureReason(String failureReason) {
        mShareEventBuilder.failureReason = failureReason;
        return this;
    }

    /**
     * 实验标签
     */
    public ShareEventLogger expTag0(String expTag0) {
        mShareEventBuilder.expTag0 = expTag0;
        return this;
    }

    public ShareEventLogger photoInfo(String photoInfo) {
        mShareEventBuilder.photoInfo = photoInfo;
        return this;
    }

    public ShareEventLogger urlParams(String urlParams) {
        mShareEventBuilder.urlParams = urlParams;
        return this;
    }

    @Override
    public void log() {
        // The proto is built fresh on each log(), so values are read at call time.
        EventProto.ShareEvent shareEvent = new EventProto.ShareEvent();
        // The four int fields (source, status, contentType, platform) are copied as set, with no
        // null handling needed.
        shareEvent.source = mShareEventBuilder.source;
        shareEvent.status = mShareEventBuilder.status;
        shareEvent.contentType = mShareEventBuilder.contentType;
        shareEvent.platform = mShareEventBuilder.platform;
        // Each string field is passed through nullToEmpty. A field left unset, such as
        // failureReason on a successful share, goes out as nullToEmpty's result rather than null.
        shareEvent.authorId = StringUtils.nullToEmpty(mShareEventBuilder.authorId);
        shareEvent.photoId = StringUtils.nullToEmpty(mShareEventBuilder.photoId);
        shareEvent.expTag = StringUtils.nullToEmpty(mShareEventBuilder.expTag);
        shareEvent.url = StringUtils.nullToEmpty(mShareEventBuilder.url);
        shareEvent.failureReason = StringUtils.nullToEmpty(mShareEventBuilder.failureReason);
        shareEvent.expTag0 = StringUtils.nullToEmpty(mShareEventBuilder.expTag0);
        shareEvent.photoInfo = StringUtils.nullToEmpty(mShareEventBuilder.photoInfo);
        shareEvent.urlParams = StringUtils.nullToEmpty(mShareEventBuilder.urlParams);
        LogManager manager = LogManager.getInstance();
        // Sending is deferred: the event is wrapped in a ShareLogTask and posted to
        // manager.handler.
        manager.handler.post(new ShareLogTask(manager, shareEvent));
    }
}

/*
 * Collects the fields of one video playback statistic through chained setters and sends them as a
 * client stat package. Every payload setter writes one value into the payload of the single
 * ReferrerBuilder field and returns this. Calls can therefore come in any order, and a later call
 * for the same field overwrites an earlier one. The two overridden page setters instead hand their
 * UrlPackage to the builder's setReferrer and setPrevPage methods. Nothing is sent until log()
 * wraps the payload in a new ClientStat.StatPackage and passes it to the LogManager singleton.
 */
package com.android.kwai.event.impl.superset.logger.impl;

import com.android.kwai.event.impl.superset.logger.BaseEventLogger;
import com.kuaishou.proto.log.event.message.nano.EventProto;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.velbeno.gifshow.log.LogManager;
import com.velbeno.gifshow.log.builder.event.ReferrerBuilder;

/**
 * The type argument names this class itself, which matches the overrides below that return
 * VideoStatEventLogger, so a chain keeps the concrete type.
 */
public class VideoStatEventLogger extends BaseEventLogger<VideoStatEventLogger> {
    /**
     * The shown code creates this builder once per logger and never replaces it, and log() does
     * not clear it. A reused logger therefore sends the values left from earlier events unless
     * each field is set again.
     */
    ReferrerBuilder mVideoStatEventBuilder = new ReferrerBuilder();

    /**
     * No setter here validates or converts its argument: zero, negative or very large values are
     * stored exactly as passed, in whatever unit the caller used. Example:
     * duration(3000).playedDuration(2500).log() sends those two values, and every other payload
     * field stays as the payload already held it.
     */
    public VideoStatEventLogger duration(long duration) {
        mVideoStatEventBuilder.payload.duration = duration;
        return this;
    }

    /**
     * Not compared with duration; a played duration larger than the total is stored unchanged.
     */
    public VideoStatEventLogger playedDuration(long playedDuration) {
        mVideoStatEventBuilder.payload.playedDuration = playedDuration;
        return this;
    }

    /**
     * false is written to the payload like any other value; it does not mean the field is skipped.
     */
    public VideoStatEventLogger downloaded(boolean downloaded) {
        mVideoStatEventBuilder.payload.downloaded = downloaded;
        return this;
    }

    public VideoStatEventLogger prepareDuration(long prepareDuration) {
        mVideoStatEventBuilder.payload.prepareDuration = prepareDuration;
        return this;
    }

    public VideoStatEventLogger enterTime(long enterTime) {
        mVideoStatEventBuilder.payload.enterTime = enterTime;
        return this;
    }

    /**
     * enterTime and leaveTime are stored independently; nothing checks their order or derives a
     * stay length from them.
     */
    public VideoStatEventLogger leaveTime(long leaveTime) {
        mVideoStatEventBuilder.payload.leaveTime = leaveTime;
        return this;
    }

    public VideoStatEventLogger bufferDuration(long bufferDuration) {
        mVideoStatEventBuilder.payload.bufferDuration = bufferDuration;
        return this;
    }

    public VideoStatEventLogger commentPauseDuration(long commentPauseDuration) {
        mVideoStatEventBuilder.payload.commentPauseDuration = commentPauseDuration;
        return this;
    }

    /**
     * The comment and other pause durations are kept in separate fields and are not summed here.
     */
    public VideoStatEventLogger otherPauseDuration(long otherPauseDuration) {
        mVideoStatEventBuilder.payload.otherPauseDuration = otherPauseDuration;
        return this;
    }

    /**
     * Both video type setters take a raw int code; this class does not limit it to any set of
     * values.
     */
    public VideoStatEventLogger videoType(int videoType) {
        mVideoStatEventBuilder.payload.videoType = videoType;
        return this;
    }

    public VideoStatEventLogger playVideoType(int playVideoType) {
        mVideoStatEventBuilder.payload.playVideoType = playVideoType;
        return this;
    }

    public VideoStatEventLogger stalledCount(int stalledCount) {
        mVideoStatEventBuilder.payload.stalledCount = stalledCount;
        return this;
    }

    /**
     * The numeric photoId and the string set by sPhotoId are separate fields; setting one does not
     * fill the other.
     */
    public VideoStatEventLogger photoId(long photoId) {
        mVideoStatEventBuilder.payload.photoId = photoId;
        return this;
    }

    /**
     * The DNS string setters store the reference they get, including null or empty text, with no
     * trimming or checks.
     */
    public VideoStatEventLogger dnsResolvedUrl(String dnsResolvedUrl) {
        mVideoStatEventBuilder.payload.dnsResolvedUrl = dnsResolvedUrl;
        return this;
    }

    public VideoStatEventLogger dnsProviderName(String dnsProviderName) {
        mVideoStatEventBuilder.payload.dnsProviderName = dnsProviderName;
        return this;
    }

    public VideoStatEventLogger dnsResolveHost(String dnsResolveHost) {
        mVideoStatEventBuilder.payload.dnsResolveHost = dnsResolveHost;
        return this;
    }

    public VideoStatEventLogger dnsResolvedIp(String dnsResolvedIp) {
        mVideoStatEventBuilder.payload.dnsResolvedIp = dnsResolvedIp;
        return this;
    }

    public VideoStatEventLogger dnsResolverName(String dnsResolverName) {
        mVideoStatEventBuilder.payload.dnsResolverName = dnsResolverName;
        return this;
    }

    public VideoStatEventLogger playUrl(String playUrl) {
        mVideoStatEventBuilder.payload.playUrl = playUrl;
        return this;
    }

    public VideoStatEventLogger leaveAction(int leaveAction) {
        mVideoStatEventBuilder.payload.leaveAction = leaveAction;
        return this;
    }

    public VideoStatEventLogger prefetchSize(long prefetchSize) {
        mVideoStatEventBuilder.payload.prefetchSize = prefetchSize;
        return this;
    }

    public VideoStatEventLogger averageFps(double averageFps) {
        mVideoStatEventBuilder.payload.averageFps = averageFps;
        return this;
    }

    public VideoStatEventLogger commentStayDuration(long commentStayDuration) {
        mVideoStatEventBuilder.payload.commentStayDuration = commentStayDuration;
        return this;
    }

    /**
     * Like videoQosJson, this is stored as plain text; nothing here parses or checks it as JSON.
     */
    public VideoStatEventLogger qosInfo(String qosInfo) {
        mVideoStatEventBuilder.payload.qosInfo = qosInfo;
        return this;
    }

    public VideoStatEventLogger playUrlIp(String playUrlIp) {
        mVideoStatEventBuilder.payload.playUrlIp = playUrlIp;
        return this;
    }

    public VideoStatEventLogger playUrlIpSource(int playUrlIpSource) {
        mVideoStatEventBuilder.payload.playUrlIpSource = playUrlIpSource;
        return this;
    }

    public VideoStatEventLogger mediaType(int mediaType) {
        mVideoStatEventBuilder.payload.mediaType = mediaType;
        return this;
    }

    public VideoStatEventLogger sPhotoId(String sPhotoId) {
        mVideoStatEventBuilder.payload.sPhotoId = sPhotoId;
        return this;
    }

    @Override
    public VideoStatEventLogger urlPackage(EventProto.UrlPackage urlPackage) {
        // Unlike the payload setters, the page goes through the builder's setReferrer method, and
        // the refer page in the next override goes through setPrevPage, so whatever those methods
        // do to the value applies here.
        mVideoStatEventBuilder.setReferrer(urlPackage);
        return this;
    }

    @Override
    public VideoStatEventLogger referUrlPackage(EventProto.UrlPackage referUrlPackage) {
        mVideoStatEventBuilder.setPrevPage(referUrlPackage);
        return this;
    }

    public VideoStatEventLogger popupWindowPlayedDuration(long popupWindowPlayedDuration) {
        mVideoStatEventBuilder.payload.popupWindowPlayedDuration = popupWindowPlayedDuration;
        return this;
    }

    public VideoStatEventLogger homeAutoPlayDuration(long homeAutoPlayDuration) {
        mVideoStatEventBuilder.payload.homeAutoPlayDuration = homeAutoPlayDuration;
        return this;
    }

    /**
     * Not used to clamp homeAutoPlayDuration; either value may be larger than the other.
     */
    public VideoStatEventLogger homeAutoPlayMaxDuration(long homeAutoPlayMaxDuration) {
        mVideoStatEventBuilder.payload.homeAutoPlayMaxDuration = homeAutoPlayMaxDuration;
        return this;
    }

    public VideoStatEventLogger bluetoothDeviceInfo(String bluetoothDeviceInfo) {
        mVideoStatEventBuilder.payload.bluetoothDeviceInfo = bluetoothDeviceInfo;
        return this;
    }

    public VideoStatEventLogger videoQosJson(String videoQosJson) {
        mVideoStatEventBuilder.payload.videoQosJson = videoQosJson;
        return this;
    }

    public VideoStatEventLogger playedLoopCount(int playedLoopCount) {
        mVideoStatEventBuilder.payload.playedLoopCount = playedLoopCount;
        return this;
    }

    public VideoStatEventLogger clickToFirstFrameDuration(long clickToFirstFrameDuration) {
        mVideoStatEventBuilder.payload.clickToFirstFrameDuration = clickToFirstFrameDuration;
        return this;
    }

    /**
     * rssi and the cell values after it (mcc, mnc, lac, cid) are raw ints stored without range
     * checks.
     */
    public VideoStatEventLogger rssi(int rssi) {
        mVideoStatEventBuilder.payload.rssi = rssi;
        return this;
    }

    public VideoStatEventLogger mcc(int mcc) {
        mVideoStatEventBuilder.payload.mcc = mcc;
        return this;
    }

    public VideoStatEventLogger mnc(int mnc) {
        mVideoStatEventBuilder.payload.mnc = mnc;
        return this;
    }

    public VideoStatEventLogger lac(int lac) {
        mVideoStatEventBuilder.payload.lac = lac;
        return this;
    }

    public VideoStatEventLogger cid(int cid) {
        mVideoStatEventBuilder.payload.cid = cid;
        return this;
    }

    public VideoStatEventLogger videoProfile(String videoProfile) {
        mVideoStatEventBuilder.payload.videoProfile = videoProfile;
        return this;
    }

    public VideoStatEventLogger videoBitrate(int videoBitrate) {
        mVideoStatEventBuilder.payload.videoBitrate = videoBitrate;
        return this;
    }

    public VideoStatEventLogger videoDownloadSpeed(int videoDownloadSpeed) {
        mVideoStatEventBuilder.payload.videoDownloadSpeed = videoDownloadSpeed;
        return this;
    }

    public VideoStatEventLogger enterPlayerAction(int enterPlayerAction) {
        mVideoStatEventBuilder.payload.enterPlayerAction = enterPlayerAction;
        return this;
    }

    public VideoStatEventLogger kwaiSignature(String kwaiSignature) {
        mVideoStatEventBuilder.payload.kwaiSignature = kwaiSignature;
        return this;
    }

    public VideoStatEventLogger bizType(String bizType) {
        mVideoStatEventBuilder.payload.bizType = bizType;
        return this;
    }

    public VideoStatEventLogger beginPlayTime(long beginPlayTime) {
        mVideoStatEventBuilder.payload.beginPlayTime = beginPlayTime;
        return this;
    }

    public VideoStatEventLogger hasUsedEarphone(boolean hasUsedEarphone) {
        mVideoStatEventBuilder.payload.hasUsedEarphone = hasUsedEarphone;
        return this;
    }

    public VideoStatEventLogger xKsCache(String xKsCache) {
        mVideoStatEventBuilder.payload.xKsCache = xKsCache;
        return this;
    }

    public VideoStatEventLogger fullscreenDuration(long fullscreenDuration) {
        mVideoStatEventBuilder.payload.fullscreenDuration = fullscreenDuration;
        return this;
    }

    public VideoStatEventLogger fullscreenStayCount(int fullscreenStayCount) {
        mVideoStatEventBuilder.payload.fullscreenStayCount = fullscreenStayCount;
        return this;
    }

    public VideoStatEventLogger manualPauseDuration(long manualPauseDuration) {
        mVideoStatEventBuilder.payload.manualPauseDuration = manualPauseDuration;
        return this;
    }

    /**
     * Independent of manualPauseDuration; this class computes neither value from the other.
     */
    public VideoStatEventLogger calculateManualPauseDuration(long calculateManualPauseDuration) {
        mVideoStatEventBuilder.payload.calculateManualPauseDuration = calculateManualPauseDuration;
        return this;
    }

    @Override
    public void log() {
        // A new StatPackage is built on each call and carries only the video stat payload, so
        // log() can be called again and each call sends the payload's values at that moment.
        ClientStat.StatPackage statPackage = new ClientStat.StatPackage();
        statPackage.videoStatEvent = mVideoStatEventBuilder.payload;
        // Sending is left entirely to the LogManager singleton; this method returns nothing to
        // report whether it worked.
        LogManager.getInstance().logStat(statPackage);
    }
}

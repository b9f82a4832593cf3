/*
 * Reports a cover real show when a feed item's final image is set, for items whose tab matches the
 * current tab id in MemoryStorage. It first sends a real-show event built from the metrics report
 * and the feed's photo, author and pass-back data. It then sends a video stat event whose URL
 * package carries the tab id and parameters built by FeedEventLogger. Items on other tabs only
 * produce a log line. The class is open for extension, and subclasses that override
 * onFinalImageSet keep the reporting by calling super.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.listener;

import android.graphics.drawable.Animatable;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.kuaishou.proto.log.event.message.nano.EventProto;

import java.util.Locale;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.ImageLoadMetrics;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.RealShowLogParams;
import xyz.fenverio.lolita.framework.data.ImageUrls;

public class RealShowListener extends BaseControllerListener<ImageInfo> {

    private ImageLoadMetrics metrics;

    private Feed feed;

    /**
     * This value is compared with the stored current tab id and is also embedded in the video stat
     * URL.
     */
    private int tabID;

    public RealShowListener(Feed feed, ImageLoadMetrics metrics, int tabID) {
        this.feed = feed;
        this.metrics = metrics;
        this.tabID = tabID;
    }

    /**
     * Returns 0 when there is no pass-back. It also returns 0 when llsid is null or not a number,
     * because Long.valueOf then throws NumberFormatException, which is caught.
     */
    private Long parsePassBackId() {
        try {
            return Long.valueOf(feed.hasPassBack() ? feed.getPassBack().llsid : "0");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        MemoryStorage.getInstance();
        // A missing entry gives null and skips reporting. The null check comes before the unboxing
        // comparison, so a null never reaches the unboxing.
        Integer currentId = MemoryStorage.getOrDefault("CACHE_CURRENT_TAB_ID", null);
        // 只统计当前tab底下的feed 的real show
        if (currentId != null && this.tabID == currentId) {
            // Both events share this try block, so an exception in the real-show part also skips
            // the video stat event.
            try {
                RealShowLogParams showLog = metrics.buildReport();
                // Gives, for example, 123->abc, or 123-> when the feed has no pass-back.
                String expTag = feed.getPhoto().photoId + "->"
                        + (feed.hasPassBack() ? feed.getPassBack().expTag : "");
                // The index is sent as position plus one, so position 4 is sent as 5.
                KwaiEvent.getIns().legacy()
                        .realShowEvent()
                        .showPosition(showLog.position)
                        .showIndexPlusOne(showLog.position + 1)
                        .feedType(1)
                        .photoId(Long.valueOf(feed.getPhoto().photoId))
                        .authorId(Long.valueOf(feed.getUser().getId()))
                        .expTag(expTag)
                        .llsid(parsePassBackId())
                        .coverDecodeMs(showLog.decodeMs)
                        .coverFormat(showLog.coverFormat)
                        .coverResolution(showLog.coverResolution)
                        .coverDownloadCostMs(showLog.fetchMs)
                        .coverSize(showLog.coverSize)
                        .log();
                L.i("RealShowLog_onFinalImageSet", showLog.toString()
                        + " currentId:" + currentId
                        + " url:" + ImageUrls.getUrl(feed.getPhoto().thumbnail));

                // videoStat event
                EventProto.UrlPackage urlPackage = new EventProto.UrlPackage();
                urlPackage.category = 9;
                urlPackage.page = 285;
                String urlPackageUrl = String.format(Locale.ENGLISH,
                        "ks://hot//single_feed/%d", this.tabID);
                urlPackage.url = urlPackageUrl;
                // The URL params are built from the same feed and tab, so the video stat matches
                // the real-show event above.
                urlPackage.params = FeedEventLogger.buildUrlParams(feed, this.tabID);
                // The video stat event uses the feed's photo id as a string, while the real-show
                // event parses it to a Long.
                KwaiEvent.getIns().legacy()
                        .videoStatEvent()
                        .mediaType(2)
                        .sPhotoId(feed.getPhoto().photoId)
                        .urlPackage(urlPackage)
                        .log();
            } catch (Exception e) {
                // Errors are only printed, so a failed report never stops the image from
                // displaying.
                e.printStackTrace();
            }
        } else {
            // This log still calls ImageUrls.getUrl on the thumbnail, outside any try.
            L.i("RealShowLog_onFinalImageSet",
                    "not the current tab real show ignore it. currentId:" + currentId
                    + " tabId:" + this.tabID
                    + " url:" + ImageUrls.getUrl(feed.getPhoto().thumbnail));
        }

    }
}

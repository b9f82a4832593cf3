/*
 * Sends a cover real-show event when a feed item's final image is set, but only while the item's
 * tab equals the current tab id stored in MemoryStorage under CACHE_CURRENT_TAB_ID. The event
 * combines the metrics' buildReport result with feed data: photo id, author id, an exp tag and the
 * llsid from the pass-back. It goes through KwaiEvent's legacy real-show builder and is then
 * logged with the cover URL. Items on other tabs get only a log line.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.listener;

import android.graphics.drawable.Animatable;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.ImageLoadMetrics;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.RealShowLogParams;
import xyz.fenverio.lolita.framework.data.ImageUrls;

public final class RealShowControllerListener extends BaseControllerListener<ImageInfo> {

    private ImageLoadMetrics metrics;

    private Feed feed;

    /**
     * This value is compared with the stored current tab id to decide whether to report.
     */
    private int tabID;

    public RealShowControllerListener(Feed feed, ImageLoadMetrics metrics, int tabID) {
        this.feed = feed;
        this.metrics = metrics;
        this.tabID = tabID;
    }

    @Override
    public final void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        MemoryStorage.getInstance();
        // A missing entry yields null and goes to the ignore branch. currentId is unboxed for the
        // comparison only after the null check.
        Integer currentId = MemoryStorage.getOrDefault("CACHE_CURRENT_TAB_ID", null);
        // 只统计当前tab底下的feed 的real show
        if (currentId != null && this.tabID == currentId) {
            // Any exception while building or sending is printed and the event is dropped. One
            // example is a non-numeric photo or author id passed to Long.valueOf.
            try {
                RealShowLogParams showLog = metrics.buildReport();
                // The exp tag is the photo id, then ->, then the pass-back expTag. For example,
                // photo 123 with expTag abc gives 123->abc, and photo 123 with no pass-back gives
                // 123->.
                String expTag = feed.getPhoto().photoId + "->"
                        + (feed.hasPassBack() ? feed.getPassBack().expTag : "");
                // showIndexPlusOne is the report position plus one, so position 0 is logged as
                // index 1.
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // This branch reads feed.getPhoto() outside the try, so the photo must not be null
            // here.
            L.i("RealShowLog_onFinalImageSet",
                    "not the current tab real show ignore it. currentId:" + currentId
                    + " tabId:" + this.tabID
                    + " url:" + ImageUrls.getUrl(feed.getPhoto().thumbnail));
        }
    }

    /**
     * Returns the pass-back llsid as a Long. Without a pass-back, the text 0 gives 0. A null or
     * non-numeric llsid throws NumberFormatException, which is printed, and 0 is returned.
     */
    private Long parsePassBackId() {
        try {
            return Long.valueOf(feed.hasPassBack() ? feed.getPassBack().llsid : "0");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0L;
    }
}

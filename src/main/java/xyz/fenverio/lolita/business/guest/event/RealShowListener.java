/*
 * Fresco controller listener that, once the final image is set, sends two log events for the feed
 * it was built with. The first is a real-show event carrying cover metrics from ImageLoadMetrics
 * together with the photo id, author id, exp tag and llsid. The second is a video-stat event with
 * media type 2 and a url package whose params come from GuestEventLogger.buildUrlParams. Any
 * exception in either step is caught and printed instead of being thrown to the caller.
 */
package xyz.fenverio.lolita.business.guest.event;

import android.graphics.drawable.Animatable;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.facebook.imagepipeline.image.ImageInfo;
import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage;

import java.util.Locale;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.ImageLoadMetrics;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.RealShowLogParams;

public final class RealShowListener extends com.facebook.drawee.controller.BaseControllerListener<Object> {
    private Feed feed;
    private ImageLoadMetrics metrics;
    private int tabId;

    public RealShowListener(Feed feed, ImageLoadMetrics metrics) {
        this.feed = feed;
        this.metrics = metrics;
        this.tabId = -9999;
    }

    @Override
    public final void onFinalImageSet(String id, Object obj, Animatable animation) {
        ImageInfo info = (ImageInfo) obj;
        try {
            // The report supplies the position, decode and download times, cover format,
            // resolution and size used in the real-show event.
            RealShowLogParams params = this.metrics.buildReport();
            StringBuilder sb = new StringBuilder();
            sb.append(this.feed.getPhoto().photoId);
            sb.append("->");
            sb.append(this.feed.hasPassBack() ? this.feed.getPassBack().expTag : "");
            // The photo and author ids go through Long.valueOf, so a non-numeric id throws
            // NumberFormatException into the catch below and neither event is sent;
            // showIndexPlusOne is position plus one, for example 0 becomes 1.
            KwaiEvent.getIns().legacy().realShowEvent().showPosition(params.position).showIndexPlusOne(params.position + 1).feedType(1).photoId(Long.valueOf(this.feed.getPhoto().photoId)).authorId(Long.valueOf(this.feed.getUser().getId())).expTag(sb.toString()).llsid(parseLlsid()).coverDecodeMs(params.decodeMs).coverFormat(params.coverFormat).coverResolution(params.coverResolution).coverDownloadCostMs(params.fetchMs).coverSize(params.coverSize).log();
            StringBuilder sb2 = new StringBuilder("onFinalImageSet:");
            sb2.append(params.toString());
            L.i("RealShowLog", sb2.toString());
            Feed logFeed = this.feed;
            UrlPackage urlPackage = new UrlPackage();
            // The video-stat url package uses category 9, while GuestEventLogger's
            // download-failure package uses category 2 with the same page and url.
            urlPackage.category = 9;
            urlPackage.page = 4;
            urlPackage.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", Integer.valueOf(-9999));
            urlPackage.params = GuestEventLogger.buildUrlParams(logFeed);
            KwaiEvent.getIns().legacy().videoStatEvent().mediaType(2).sPhotoId(logFeed.getPhoto().photoId).urlPackage(urlPackage).log();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the pass-back llsid as a Long, giving 0 when there is no pass-back or when the value
     * does not parse.
     */
    private Long parseLlsid() {
        try {
            return Long.valueOf(this.feed.hasPassBack() ? this.feed.getPassBack().llsid : "0");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return Long.valueOf(0L);
        }
    }
}

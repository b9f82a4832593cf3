/*
 * Builds the shared logging payloads for video play events: a query-style parameter string and a
 * ContentPackage, both taken from one Feed, plus a play-click event that sends the two together.
 * The presenter reuses both builders for its own click, show and stat events, so those events
 * carry the same fields.
 */
package xyz.fenverio.lolita.business.video.log;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.velbeno.gifshow.log.utils.StringUtils;

import java.util.Locale;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage;
import com.kuaishou.proto.log.content.message.nano.ContentProto.PhotoPackage;

public final class VideoPlayLogger {

    public static void logPlayClick(int tabId, Feed feed) {
        ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                .elementPackageName("video_play_detail_phone_play")
                .elementPackageType(1)
                .elementPackageAction2("PLAY_PHOTO")
                .urlPackagePage(30180))
                .urlPackageParams(buildUrlParams(feed, tabId)))
                .contentPackage(buildContentPackage(feed)))
                .log();
    }

    /**
     * Missing pass-back data falls back to llsid "0" and an empty exp tag, so a feed with no
     * pass-back and tabId 3 ends in "&llsid=0&exp_tag=&tab_id=3". String.format does no
     * URL-encoding, so values go in as they are.
     */
    public static String buildUrlParams(Feed feed, int tabId) {
        return String.format(
                Locale.US,
                "photo_id=%s&photo_type=%s&author_id=%s&llsid=%s&exp_tag=%s&tab_id=%s",
                feed.getPhoto().photoId,
                feed.getPhoto().type,
                feed.getUser().getId(),
                feed.hasPassBack() ? feed.getPassBack().llsid : "0",
                feed.hasPassBack() ? feed.getPassBack().expTag : "",
                String.valueOf(tabId));
    }

    /**
     * Uses the same pass-back fallbacks as buildUrlParams, so the two payloads agree. The author
     * id is set only when it parses as a long.
     */
    public static ContentPackage buildContentPackage(Feed feed) {
        PhotoPackage authorPackage = new PhotoPackage();
        authorPackage.type = 1;
        authorPackage.expTag =
                StringUtils.toStringOrEmpty(feed.hasPassBack() ? feed.getPassBack().expTag : "");
        authorPackage.llsid = StringUtils.toStringOrEmpty(
                feed.hasPassBack() ? feed.getPassBack().llsid : "0");
        authorPackage.identity = StringUtils.toStringOrEmpty(feed.getPhoto().photoId);
        try {
            authorPackage.authorId = Long.parseLong(feed.getUser().getId());
        } catch (NumberFormatException ignored) {
            // a non-numeric author id is left out
        }

        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = authorPackage;
        return contentPackage;
    }


}

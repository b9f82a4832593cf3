/*
 * Reports feed actions to the shared KwaiEvent logger: a pull-down click, share success and
 * failure, entering the local album, and a download result. Clicks and shares are built by
 * chaining fields onto the logger's builders. logDownloadResult instead assembles its URL,
 * element, result and content packages itself and passes them to a task event. buildUrlParams
 * supplies that URL package's params, and buildContentPackage builds a fuller photo package on its
 * own.
 */
package xyz.fenverio.lolita.business.main.profile.report;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.TaskEventLogger;
import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage;
import com.kuaishou.proto.log.content.message.nano.ContentProto.PhotoPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.ElementPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.ResultPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage;
import com.velbeno.gifshow.log.utils.StringUtils;

import java.util.Locale;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

/**
 * 动态点击事件上报的一些.
 *
 */
public final class FeedEventReporter {
    /**
     * Every field is a constant, so the event carries nothing from the caller.
     */
    public static void logPullDownClick() {
        KwaiEvent.getIns().legacy()
                .clickEvent()
                .type(8)
                .urlPackagePage(30210)
                .elementPackageName("pull_down")
                .elementPackageAction(801)
                .log();
    }

    public static void logShareSuccess(Feed feed) {
        KwaiEvent.getIns().legacy()
                .shareEvent()
                .status(3)
                .contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? 2 : 3)
                .authorId(feed.getUser().getId())
                .photoId(feed.getPhoto().photoId)
                .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(String.format(Locale.ENGLISH,
                        "{\"video_format\":\"%s\",\"connection_cost\":\"%s\",\"callback_cost\":\"%s\",\"download_cost\":\"%s\",\"watermark_cost\":\"%s\",\"change_fail_reason\":\"%s\",\"tab_id\":\"%s\",\"is_back\":\"%s\"}",
                        "image", "0", "0", "0", "0", "", "-9998", false))
                .log();
    }

    /**
     * Uses the same fields and params as logShareSuccess, with status 4 and the exception message.
     * e must not be null, since its message is read directly.
     */
    public static void logShareFailure(Feed feed, Exception e) {
        KwaiEvent.getIns().legacy()
                .shareEvent()
                .status(4)
                .failureReason(e.getMessage())
                .contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? 2 : 3)
                .authorId(feed.getUser().getId())
                .photoId(feed.getPhoto().photoId)
                .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(String.format(Locale.ENGLISH,
                        "{\"video_format\":\"%s\",\"connection_cost\":\"%s\",\"callback_cost\":\"%s\",\"download_cost\":\"%s\",\"watermark_cost\":\"%s\",\"change_fail_reason\":\"%s\",\"tab_id\":\"%s\",\"is_back\":\"%s\"}",
                        "image", "0", "0", "0", "0", "", "-9998", false))
                .log();
    }

    /**
     * Logs on the same page as logPullDownClick, with the action named by a string instead of a
     * number.
     */
    public static void logEnterLocalAlbum() {
        KwaiEvent.getIns().legacy()
                .clickEvent()
                .urlPackagePage(30210)
                .elementPackageAction2("ENTER_LOCAL_ALBUM_DETAIL")
                .log();
    }

    /**
     * e may be null for a success, which leaves the error part of the result message empty.
     * mDownloadCostTime goes straight into the result's time cost.
     */
    public static void logDownloadResult(Feed feed, long mDownloadCostTime, Exception e) {
        UrlPackage url = new UrlPackage();
        url.category = 2;
        url.page = 30210;
        // Always formats to the same URL; no feed data goes into it.
        url.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d",
                -9998);
        url.params = buildUrlParams(feed);

        ElementPackage element;
        ResultPackage result;

        // Video photos report element type 1 and download_video, and any other type reports 2 and
        // download_image. For example, an image failing with message timeout gives
        // rate=download_image&error=timeout.
        if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            element = new ElementPackage();
            element.type = 1;
            element.name = "download_video";
            result = new ResultPackage();
            result.message = "rate=download_video&error=" + (e != null ? e.getMessage() : "");
        } else {
            element = new ElementPackage();
            element.type = 2;
            element.name = "download_image";
            result = new ResultPackage();
            result.message = "rate=download_image&error=" + (e != null ? e.getMessage() : "");
        }

        element.value = 0.0;
        result.timeCost = mDownloadCostTime;
        // 构建contentPackage
        PhotoPackage photoItem = new PhotoPackage();
        // Only identity and authorId are filled here, unlike buildContentPackage, which also sets
        // exp tag, llsid and type.
        photoItem.identity = feed.getPhoto().photoId;
        // A non-numeric author id leaves authorId unset instead of failing the whole event.
        try {
            photoItem.authorId = Long.parseLong(feed.getUser().getId());
        } catch (NumberFormatException ignored) {

        }
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = photoItem;

        ((TaskEventLogger) KwaiEvent.getIns().legacy()
                .taskEvent()
                .action(2)
                .status(8)
                .urlPackage(url)
                .elementPackage(element)
                .resultPackage(result)
                .contentPackage(contentPackage))
                .log();
    }

    /**
     * Values are formatted as they are, without URL encoding. Example: photo id p1, type 0, author
     * 42 and no pass-back give
     * photo_id=p1&photo_type=0&author_id=42&llsid=0&exp_tag=&tab_id=-9998.
     */
    public static String buildUrlParams(Feed feed) {
        return String.format(Locale.US,
                "photo_id=%s&photo_type=%s&author_id=%s&llsid=%s&exp_tag=%s&tab_id=%s",
                feed.getPhoto().photoId, feed.getPhoto().type, feed.getUser().getId(),
                feed.hasPassBack() ? feed.getPassBack().llsid : "0",
                feed.hasPassBack() ? feed.getPassBack().expTag : "", "-9998");
    }

    public static ContentPackage buildContentPackage(Feed feed) {
        PhotoPackage photoItem = new PhotoPackage();
        photoItem.identity = StringUtils
                .toStringOrEmpty(feed.getPhoto().photoId);
        // The exp tag joins the photo id and the pass-back exp tag with '->': p1 and t9 give
        // p1->t9, and without pass-back the result is p1->.
        photoItem.expTag = StringUtils.toStringOrEmpty(
                feed.getPhoto().photoId + "->" + (feed.hasPassBack() ?
                        feed.getPassBack().expTag :
                        ""));

        // Without pass-back, llsid is 0, matching buildUrlParams.
        photoItem.llsid =
                StringUtils.toStringOrEmpty(
                        feed.hasPassBack() ? feed.getPassBack()
                                .llsid : "0");
        photoItem.type = 1;
        try {
            photoItem.authorId = Long.parseLong(feed.getUser().getId());
        } catch (NumberFormatException ignored) {

        }

        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = photoItem;
        return contentPackage;
    }
}

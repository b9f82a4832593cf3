/*
 * Builds and sends legacy KwaiEvent log records for follow clicks, pull-down, share results and
 * download failures, each tagged with url page 4. The share and download methods read the photo
 * id, photo type, author id and optional pass-back fields from a Feed. buildUrlParams and
 * buildContentPackage are public helpers that turn a Feed into a query string and a photo content
 * package, and RealShowListener reuses buildUrlParams. The class holds no state, and each place
 * here that writes a tab id uses the fixed value -9999.
 */
package xyz.fenverio.lolita.business.guest.event;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.TaskEventLogger;
import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage;
import com.kuaishou.proto.log.content.message.nano.ContentProto.PhotoPackage;
import com.kuaishou.proto.log.content.message.nano.ContentProto.UserPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.ElementPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.ResultPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage;
import com.velbeno.gifshow.log.utils.StringUtils;

import java.util.Locale;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

public final class GuestEventLogger
{
    /**
     * Sends a click event whose only content is the user id; the element action code is 31 when
     * isFollow is true and 32 when it is false.
     */
    public static void logFollowClick(boolean isFollow, String userId)
    {
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.userPackage = new UserPackage();
        contentPackage.userPackage.id = userId;
        if (isFollow) {
            KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(4).elementPackageAction(31).contentPackage(contentPackage).log();
        } else {
            KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(4).elementPackageAction(32).contentPackage(contentPackage).log();
        }
    }

    public static void logPullDown() {
        // Logged as a click event of type 8 with element name pull_down and action 801, with no
        // content package attached.
        KwaiEvent.getIns().legacy().clickEvent().type(8).urlPackagePage(4).elementPackageName("pull_down").elementPackageAction(801).log();
    }

    public static void logShareSuccess(Feed feed) {
        // For a video feed the formatted url params read
        // {"video_format":"video","connection_cost":"0",...,"tab_id":"-9999","is_back":"false"},
        // because Boolean.FALSE prints as false through %s.
        String format = "{\"video_format\":\"%s\",\"connection_cost\":\"%s\",\"callback_cost\":\"%s\",\"download_cost\":\"%s\",\"watermark_cost\":\"%s\",\"change_fail_reason\":\"%s\",\"tab_id\":\"%s\",\"is_back\":\"%s\"}";
        // Uses status 3; the content type is 2 only when the photo type equals the VIDEO ordinal
        // and 3 otherwise, and the exp tag falls back to an empty string when there is no
        // pass-back.
        KwaiEvent.getIns().legacy().shareEvent().status(3).contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? 2 : 3).authorId(feed.getUser().getId()).photoId(feed.getPhoto().photoId).expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(String.format(Locale.ENGLISH, format, new Object[]{feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? "video" : "image", "0", "0", "0", "0", "", "-9999", Boolean.FALSE})).log();
    }

    /**
     * Builds the same record as logShareSuccess with status 4 and the exception message as failure
     * reason, so exception must not be null here.
     */
    public static void logShareFailure(Feed feed, Exception exception) {
        String format = "{\"video_format\":\"%s\",\"connection_cost\":\"%s\",\"callback_cost\":\"%s\",\"download_cost\":\"%s\",\"watermark_cost\":\"%s\",\"change_fail_reason\":\"%s\",\"tab_id\":\"%s\",\"is_back\":\"%s\"}";
        KwaiEvent.getIns().legacy().shareEvent().status(4).failureReason(exception.getMessage()).contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? 2 : 3).authorId(feed.getUser().getId()).photoId(feed.getPhoto().photoId).expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(String.format(Locale.ENGLISH, format, new Object[]{feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? "video" : "image", "0", "0", "0", "0", "", "-9999", Boolean.FALSE})).log();
    }

    /**
     * Sends a task event with action 2 and status 8; exception may be null, which leaves the error
     * text after error= empty, and cost goes into the result package's time cost.
     */
    public static void logDownloadFailure(Feed feed, long cost, Exception exception) {
        ElementPackage elementPackage;
        ResultPackage resultPackage;
        UrlPackage urlPackage = new UrlPackage();
        urlPackage.category = 2;
        urlPackage.page = 4;
        urlPackage.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", Integer.valueOf(-9999));
        urlPackage.params = buildUrlParams(feed);
        // Videos get element type 1 and the name download_video; every other photo type gets type
        // 2 and the name download_image.
        if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            elementPackage = new ElementPackage();
            elementPackage.type = 1;
            elementPackage.name = "download_video";
            resultPackage = new ResultPackage();
            resultPackage.message = "rate=download_video&error=" + (exception != null ? exception.getMessage() : "");
        } else {
            elementPackage = new ElementPackage();
            elementPackage.type = 2;
            elementPackage.name = "download_image";
            resultPackage = new ResultPackage();
            resultPackage.message = "rate=download_image&error=" + (exception != null ? exception.getMessage() : "");
        }
        // The element value is always 0; the time spent is carried in resultPackage.timeCost.
        elementPackage.value = 0.0d;
        resultPackage.timeCost = cost;
        PhotoPackage photoPackage = new PhotoPackage();
        photoPackage.identity = feed.getPhoto().photoId;
        try {
            // Long.parseLong also throws NumberFormatException for a null id, so a null author id
            // is handled the same way as a non-numeric one.
            photoPackage.authorId = Long.parseLong(feed.getUser().getId());
        } catch (NumberFormatException ignored) {
            // 作者 id 不是数字时不填
        }
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = photoPackage;
        ((TaskEventLogger) KwaiEvent.getIns().legacy().taskEvent().action(2).status(8).urlPackage(urlPackage).elementPackage(elementPackage).resultPackage(resultPackage).contentPackage(contentPackage)).log();
    }

    /**
     * Writes six fields in a fixed order; for example, photo 123 of type 1 by author 45 with no
     * pass-back gives photo_id=123&photo_type=1&author_id=45&llsid=0&exp_tag=&tab_id=-9999.
     */
    public static String buildUrlParams(Feed feed) {
        Locale locale = Locale.US;
        String format = "photo_id=%s&photo_type=%s&author_id=%s&llsid=%s&exp_tag=%s&tab_id=%s";
        Object[] args = new Object[6];
        args[0] = feed.getPhoto().photoId;
        args[1] = Integer.valueOf(feed.getPhoto().type);
        args[2] = feed.getUser().getId();
        args[3] = feed.hasPassBack() ? feed.getPassBack().llsid : "0";
        args[4] = feed.hasPassBack() ? feed.getPassBack().expTag : "";
        args[5] = "-9999";
        return String.format(locale, format, args);
    }

    /**
     * Sets identity to the photo id, llsid to the pass-back value or "0", and type to the fixed
     * value 1; the author id is set only when it parses as a number.
     */
    public static ContentPackage buildContentPackage(Feed feed) {
        PhotoPackage photoPackage = new PhotoPackage();
        photoPackage.identity = StringUtils.toStringOrEmpty(feed.getPhoto().photoId);
        // Joins the photo id and the pass-back exp tag with ->; for example, photo 123 with tag x
        // gives 123->x, and with no pass-back it gives 123->.
        photoPackage.expTag = StringUtils.toStringOrEmpty(feed.getPhoto().photoId + "->" + (feed.hasPassBack() ? feed.getPassBack().expTag : ""));
        photoPackage.llsid = StringUtils.toStringOrEmpty(feed.hasPassBack() ? feed.getPassBack().llsid : "0");
        photoPackage.type = 1;
        try {
            photoPackage.authorId = Long.parseLong(feed.getUser().getId());
        } catch (NumberFormatException ignored) {
            // 作者 id 不是数字时不填
        }
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = photoPackage;
        return contentPackage;
    }
}

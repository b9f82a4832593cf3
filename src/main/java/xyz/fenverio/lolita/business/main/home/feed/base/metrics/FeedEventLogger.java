package xyz.fenverio.lolita.business.main.home.feed.base.metrics;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage;
import com.kuaishou.proto.log.content.message.nano.ContentProto.PhotoPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.ClickEvent;
import com.kuaishou.proto.log.event.message.nano.EventProto.ElementPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.ResultPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage;
import com.velbeno.gifshow.log.LogManager;
import com.velbeno.gifshow.log.utils.StringUtils;

import java.util.Locale;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.data.ImageUrls;

/**
 * All members are static, and the class keeps no fields of its own.
 */
public final class FeedEventLogger {

    public static void logElementClick(String name, int tabId, int clickEventType) {
        KwaiEvent.getIns().legacy().clickEvent().type(clickEventType)
                .urlPackagePage(285)
                .elementPackageAction(803)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .elementPackageName(name.toLowerCase())
                .elementPackageValue(tabId)
                .log();
    }

    /**
     * Reports played and buffered time for a feed's video. The UrlPackage is built by hand so that
     * it can carry category 4 alongside page 285, the sub-page and the buildUrlParams string. The
     * feed, its photo and its user must be non-null, because buildUrlParams dereferences all three
     * before the duration is parsed.
     */
    public static void logVideoStat(int tabId, Feed feed, long playedDuration, long bufferDuration) {
        UrlPackage urlPackage = new UrlPackage();
        urlPackage.category = 4;
        urlPackage.page = 285;
        urlPackage.subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId);
        urlPackage.params = buildUrlParams(feed, tabId);
        long duration;
        try {
            // The photo's duration is stored as text and parsed here. For example, "12000" gives
            // 12000, while "abc" or a null string throws NumberFormatException, which the catch
            // turns into 0, so a bad duration still lets the event be sent.
            duration = Long.parseLong(feed.getPhoto().duration);
        } catch (Exception e) {
            e.printStackTrace();
            duration = 0;
        }
        // mediaType is fixed at 1, and the playUrl is the text form of whatever ImageUrls.getUri
        // returns for this feed.
        KwaiEvent.getIns().legacy().videoStatEvent()
                .mediaType(1)
                .duration(duration)
                .bufferDuration(bufferDuration)
                .playedDuration(playedDuration)
                .playUrl(String.valueOf(ImageUrls.getUri(feed)))
                .sPhotoId(feed.getPhoto().photoId)
                .urlPackage(urlPackage)
                .log();
    }

    /**
     * Sends a show event with action 1 and status 1. Its params are the plain text tabid:<id> (for
     * example tabid:5), not the query string, and no sub-page is set. traceTabLeave sends the same
     * event with action 2.
     */
    public static void traceTabEnter(int tabId) {
        L.i("feed_log", "traceTabEnter:" + tabId);
        KwaiEvent.getIns().legacy().showEvent()
                .urlPackagePage(285)
                .urlPackageParams("tabid:" + tabId)
                .action(1)
                .status(1)
                .log();
    }

    /**
     * Mirrors traceTabEnter exactly, except that it sends action 2 and writes a different local
     * log line.
     */
    public static void traceTabLeave(int tabId) {
        L.i("feed_log", "traceTabLeave:" + tabId);
        KwaiEvent.getIns().legacy().showEvent()
                .urlPackagePage(285)
                .urlPackageParams("tabid:" + tabId)
                .action(2)
                .status(1)
                .log();
    }

    /**
     * Sends a task event whose action is given by name, LEAVE_CURRENT_TAB, with status 7. Its
     * params are JSON built with Gson instead of a formatted string. The local log line records
     * only the tab id, not the duration.
     */
    public static void traceTabUseDuration(int tabId, long duration) {
        L.i("feed_log", "traceTabUseDuration:" + tabId);
        // JsonObject keeps insertion order, and numbers stay numeric. For tab 2 and duration 1500
        // the params are {"tabid":2,"duration":1500}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tabid", tabId);
        jsonObject.addProperty("duration", duration);

        KwaiEvent.getIns().legacy().taskEvent()
                .urlPackagePage(285)
                .urlPackageParams(new Gson().toJson(jsonObject))
                .action2("LEAVE_CURRENT_TAB")
                .status(7)
                .log();
    }

    /**
     * Sends a click with action 512 that carries both the content package and the query-string
     * params. Like every method that calls both helpers, it needs a non-null feed, photo and user.
     */
    public static void logProfileClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy()
                .clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .elementPackageAction(512)
                .elementPackageName("single_feed_profile_click")
                .contentPackage(buildContentPackage(feed))
                .urlPackageParams(buildUrlParams(feed, tabId))
                .log();
    }

    /**
     * Sends a click of type 8 with action 801 and no feed data. logPullUp differs only in using
     * type 9 and the name pull_up.
     */
    public static void logPullDown(int tabId) {
        KwaiEvent.getIns().legacy()
                .clickEvent()
                .type(8)
                .urlPackagePage(285)
                .elementPackageName("pull_down")
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .elementPackageAction(801)
                .log();
    }

    /**
     * Same as logPullDown, apart from type 9 and the element name pull_up.
     */
    public static void logPullUp(int tabId) {
        KwaiEvent.getIns().legacy()
                .clickEvent()
                .type(9)
                .urlPackagePage(285)
                .elementPackageName("pull_up")
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .elementPackageAction(801)
                .log();
    }

    /**
     * The action is given by name, DELETE_PHOTO, through elementPackageAction2 rather than as a
     * number, and no element name is set.
     */
    public static void logDeletePhoto(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy()
                .clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .elementPackageAction2("DELETE_PHOTO")
                .contentPackage(buildContentPackage(feed))
                .urlPackageParams(buildUrlParams(feed, tabId))
                .log();
    }

    /**
     * Sends a click with action 815, the name single_feed_report_click, and the feed's content and
     * params.
     */
    public static void logReportClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy()
                .clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .elementPackageAction(815)
                .elementPackageName("single_feed_report_click")
                .contentPackage(buildContentPackage(feed))
                .urlPackageParams(buildUrlParams(feed, tabId))
                .log();
    }

    /**
     * Sends action 2. Unlike the other feed clicks, the element value is the photo's type number,
     * the same value that buildUrlParams puts in photo_type.
     */
    public static void logDownloadClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .elementPackageAction(2)
                .elementPackageName("single_feed_download_click")
                .elementPackageValue(feed.getPhoto().type)
                .urlPackageParams(buildUrlParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * Sends a click with action 318 and the name single_feed_comment_click, plus the feed's params
     * and content.
     */
    public static void logCommentClick(int tabId, Feed feed) {
        KwaiEvent.getIns()
                .legacy()
                .clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .elementPackageAction(318)
                .elementPackageName("single_feed_comment_click")
                .urlPackageParams(buildUrlParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * Sends the named action HOT_COMMENT with no element name and no element type.
     */
    public static void logHotComment(int tabId, Feed feed) {
        KwaiEvent.getIns()
                .legacy()
                .clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .urlPackageParams(buildUrlParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .elementPackageAction2("HOT_COMMENT")
                .log();
    }


    /**
     * Sends element type 1 with action 805. logPhotoReplay sends the same action 805 and differs
     * only in its element name.
     */
    public static void logPhotoPlay(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy()
                .clickEvent()
                .elementPackageName("single_feed_photo_play")
                .elementPackageType(1)
                .elementPackageAction(805)
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .urlPackageParams(buildUrlParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * Sends element type 1 with the named action CLICK_FULL_SCREEN instead of a numeric action.
     */
    public static void logFullScreenClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy()
                .clickEvent()
                .elementPackageName("single_feed_photo_full_screen")
                .elementPackageType(1)
                .elementPackageAction2("CLICK_FULL_SCREEN")
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .urlPackageParams(buildUrlParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * Sends action 324. logPhotoPause sends 323 with the same structure otherwise.
     */
    public static void logPhotoResume(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy()
                .clickEvent()
                .elementPackageName("single_feed_photo_resume")
                .elementPackageType(1)
                .elementPackageAction(324)
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .urlPackageParams(buildUrlParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * Sends a show event, not a click. It sets no action, only the element name
     * play_completed_show and element type 1.
     */
    public static void logPlayCompletedShow(int tabId, Feed feed) {
        KwaiEvent.getIns()
                .legacy()
                .showEvent()
                .elementPackageName("play_completed_show")
                .elementPackageType(1)
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .urlPackageParams(buildUrlParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * Sends the same action 805 as logPhotoPlay, under the name single_feed_photo_replay.
     */
    public static void logPhotoReplay(int tabId, Feed feed) {
        KwaiEvent.getIns()
                .legacy()
                .clickEvent()
                .elementPackageName("single_feed_photo_replay")
                .elementPackageType(1)
                .elementPackageAction(805)
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .urlPackageParams(buildUrlParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * Sends action 323 with element type 1 and the feed's params and content.
     */
    public static void logPhotoPause(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy()
                .clickEvent()
                .elementPackageName("single_feed_photo_pause")
                .elementPackageType(1)
                .elementPackageAction(323)
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .urlPackageParams(buildUrlParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * Sends action 306. logUnlikeClick uses 307 and is otherwise identical.
     */
    public static void logLikeClick(int tabId, Feed feed) {
        KwaiEvent.getIns()
                .legacy()
                .clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .elementPackageAction(306)
                .elementPackageName("single_feed_like_click")
                .urlPackageParams(buildUrlParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * Sends action 307 under the name single_feed_unlike_click.
     */
    public static void logUnlikeClick(int tabId, Feed feed) {
        KwaiEvent.getIns()
                .legacy()
                .clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .elementPackageAction(307)
                .elementPackageName("single_feed_unlike_click")
                .urlPackageParams(buildUrlParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * Sends action 837 under the name single_feed_more_click, with content and params.
     */
    public static void logMoreClick(int tabId, Feed feed) {
        KwaiEvent.getIns()
                .legacy()
                .clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                .elementPackageAction(837)
                .elementPackageName("single_feed_more_click")
                .contentPackage(buildContentPackage(feed))
                .urlPackageParams(buildUrlParams(feed, tabId))
                .log();
    }

    /**
     * Sends a share event with source 10 and status 1. logShareDone (status 3) and logShareFailure
     * (status 4) send the same fields. contentType is 2 when the photo type equals the ordinal of
     * Feed.Photo.Type.VIDEO and 3 otherwise, so reordering that enum changes the result. expTag
     * falls back to an empty string when the feed has no pass-back.
     */
    public static void logShareStart(int tabId, Feed feed) {
        // The urlParams JSON is formatted by hand. All four cost fields are fixed at "0",
        // change_fail_reason is empty, and false is rendered as "false". For a video on tab 4 it
        // reads {"video_format":"video",...,"tab_id":"4","is_back":"false"}. Any other photo type
        // gives "image".
        KwaiEvent.getIns().legacy()
                .shareEvent()
                .source(10)
                .status(1)
                .contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? 2 : 3)
                .authorId(feed.getUser().getId())
                .photoId(feed.getPhoto().photoId)
                .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(String.format(Locale.ENGLISH,
                        "{\"video_format\":\"%s\","
                                + "\"connection_cost\":\"%s\","
                                + "\"callback_cost\":\"%s\","
                                + "\"download_cost\":\"%s\","
                                + "\"watermark_cost\":\"%s\","
                                + "\"change_fail_reason\":\"%s\","
                                + "\"tab_id\":\"%s\","
                                + "\"is_back\":\"%s\"}",
                        feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? "video" : "image",
                        "0",
                        "0",
                        "0",
                        "0",
                        "",
                        String.valueOf(tabId),
                        false))
                .log();
    }

    /**
     * Sends status 3 and otherwise matches logShareStart field for field, including the fixed zero
     * costs and is_back false.
     */
    public static void logShareDone(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy()
                .shareEvent()
                .source(10)
                .status(3)
                .contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? 2 : 3)
                .authorId(feed.getUser().getId())
                .photoId(feed.getPhoto().photoId)
                .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(String.format(Locale.ENGLISH, "{"
                                + "\"video_format\":\"%s\","
                                + "\"connection_cost\":\"%s\","
                                + "\"callback_cost\":\"%s\","
                                + "\"download_cost\":\"%s\","
                                + "\"watermark_cost\":\"%s\","
                                + "\"change_fail_reason\":\"%s\","
                                + "\"tab_id\":\"%s\","
                                + "\"is_back\":\"%s\"}",
                        feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? "video" : "image",
                        "0",
                        "0",
                        "0",
                        "0",
                        "",
                        String.valueOf(tabId),
                        false))
                .log();
    }

    /**
     * Sends status 4 with the exception's message as the failure reason. e must be non-null,
     * because getMessage is called on it with no check, unlike in logDownloadFailure.
     */
    public static void logShareFailure(int tabId, Feed feed, Exception e) {
        KwaiEvent.getIns().legacy()
                .shareEvent()
                .source(10)
                .status(4)
                .failureReason(e.getMessage())
                .contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? 2 : 3)
                .authorId(feed.getUser().getId())
                .photoId(feed.getPhoto().photoId)
                .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(String.format(Locale.ENGLISH,
                        "{\"video_format\":\"%s\","
                                + "\"connection_cost\":\"%s\","
                                + "\"callback_cost\":\"%s\","
                                + "\"download_cost\":\"%s\","
                                + "\"watermark_cost\":\"%s\","
                                + "\"change_fail_reason\":\"%s\","
                                + "\"tab_id\":\"%s\","
                                + "\"is_back\":\"%s\"}",
                        feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? "video" : "image",
                        "0",
                        "0",
                        "0",
                        "0",
                        "",
                        String.valueOf(tabId),
                        false))
                .log();
    }

    /**
     * Sends a task event with action 2 and status 1, built from hand-made packages. The UrlPackage
     * has category 2, page 285 and the sub-page but no params. logDownloadFinish sends the same
     * shape with status 7, and logDownloadFailure with status 8.
     */
    public static void logDownloadStart(int tabId, Feed feed) {
        UrlPackage urlPackage = new UrlPackage();
        urlPackage.category = 2;
        urlPackage.page = 285;
        urlPackage.subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId);
        ElementPackage elementPackage;
        ResultPackage resultPackage;
        // A photo whose type equals VIDEO's ordinal gives element type 1, name download_video and
        // message rate=download_video. Every other type gives element type 2, download_image and
        // rate=download_image.
        if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            elementPackage = new ElementPackage();
            elementPackage.type = 1;
            elementPackage.name = "download_video";
            resultPackage = new ResultPackage();
            resultPackage.message = "rate=download_video";
        } else {
            elementPackage = new ElementPackage();
            elementPackage.type = 2;
            elementPackage.name = "download_image";
            resultPackage = new ResultPackage();
            resultPackage.message = "rate=download_image";
        }
        // This photo package carries only the identity and author id. It lacks the expTag, llsid
        // and type that buildContentPackage sets.
        PhotoPackage contentItem = new PhotoPackage();
        contentItem.identity = feed.getPhoto().photoId;
        // Long.parseLong throws NumberFormatException for a null or non-numeric id such as "abc".
        // The catch swallows it, and authorId keeps its field default.
        try {
            contentItem.authorId = Long.parseLong(feed.getUser().getId());
        } catch (NumberFormatException ignore) {
        }
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = contentItem;

        KwaiEvent.getIns().legacy()
                .taskEvent()
                .action(2)
                .status(1)
                .urlPackage(urlPackage)
                .elementPackage(elementPackage)
                .resultPackage(resultPackage)
                .contentPackage(contentPackage)
                .log();
    }

    /**
     * Sends the same packages as logDownloadStart with status 7, plus two timings from the caller.
     */
    public static void logDownloadFinish(int tabId, Feed feed, long connectionOkCost, long callbackCost) {
        UrlPackage urlPackage = new UrlPackage();
        urlPackage.category = 2;
        urlPackage.page = 285;
        urlPackage.subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId);
        ElementPackage elementPackage;
        ResultPackage resultPackage;
        if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            elementPackage = new ElementPackage();
            elementPackage.type = 1;
            elementPackage.name = "download_video";
            resultPackage = new ResultPackage();
            resultPackage.message = "rate=download_video";
        } else {
            elementPackage = new ElementPackage();
            elementPackage.type = 2;
            elementPackage.name = "download_image";
            resultPackage = new ResultPackage();
            resultPackage.message = "rate=download_image";
        }
        // connectionOkCost becomes the element value and callbackCost becomes the result's
        // timeCost. For example, 120 and 300 give value 120 and timeCost 300, in whatever unit the
        // caller measured.
        elementPackage.value = connectionOkCost;
        resultPackage.timeCost = callbackCost;

        PhotoPackage contentItem = new PhotoPackage();
        contentItem.identity = feed.getPhoto().photoId;
        try {
            contentItem.authorId = Long.parseLong(feed.getUser().getId());
        } catch (NumberFormatException ignore) {
        }
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = contentItem;

        KwaiEvent.getIns().legacy()
                .taskEvent()
                .action(2)
                .status(7)
                .urlPackage(urlPackage)
                .elementPackage(elementPackage)
                .resultPackage(resultPackage)
                .contentPackage(contentPackage)
                .log();
    }

    /**
     * Sends status 8. Unlike start and finish, the URL package here also carries the
     * buildUrlParams string.
     */
    public static void logDownloadFailure(int tabId, Feed feed, long connectionFailCost, Exception e) {
        UrlPackage urlPackage = new UrlPackage();
        urlPackage.category = 2;
        urlPackage.page = 285;
        urlPackage.subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId);
        urlPackage.params = buildUrlParams(feed, tabId);
        ElementPackage elementPackage;
        ResultPackage resultPackage;
        if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            elementPackage = new ElementPackage();
            elementPackage.type = 1;
            elementPackage.name = "download_video";
            resultPackage = new ResultPackage();
            // The result message appends &error= and the exception message, or nothing when e is
            // null. For example, a "timeout" exception gives rate=download_video&error=timeout,
            // while a non-null e whose message is null gives &error=null through string
            // concatenation.
            resultPackage.message = "rate=download_video&error=" + (e != null ? e.getMessage() : "");
        } else {
            elementPackage = new ElementPackage();
            elementPackage.type = 2;
            elementPackage.name = "download_image";
            resultPackage = new ResultPackage();
            resultPackage.message = "rate=download_image&error=" + (e != null ? e.getMessage() : "");
        }
        // The element value is fixed at 0, and the failure timing goes into the result's timeCost.
        elementPackage.value = 0;
        resultPackage.timeCost = connectionFailCost;
        PhotoPackage contentItem = new PhotoPackage();
        contentItem.identity = feed.getPhoto().photoId;
        try {
            contentItem.authorId = Long.parseLong(feed.getUser().getId());
        } catch (NumberFormatException ignore) {
        }
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = contentItem;

        KwaiEvent.getIns().legacy()
                .taskEvent()
                .action(2)
                .status(8)
                .urlPackage(urlPackage)
                .elementPackage(elementPackage)
                .resultPackage(resultPackage)
                .contentPackage(contentPackage)
                .log();
    }

    /**
     * Flattens the feed into a query-style string with a fixed key order, inserting values
     * verbatim. Without a pass-back, llsid becomes "0" and exp_tag becomes empty. For photo 42,
     * type 1, author 7, no pass-back and tab 3 it gives
     * photo_id=42&photo_type=1&author_id=7&llsid=0&exp_tag=&tab_id=3. The feed, its photo and its
     * user must be non-null.
     */
    public static String buildUrlParams(Feed feed, int tabId) {
        return String.format(Locale.US, "photo_id=%s&photo_type=%s&author_id=%s&llsid=%s&exp_tag=%s&tab_id=%s",
                feed.getPhoto().photoId,
                feed.getPhoto().type,
                feed.getUser().getId(),
                feed.hasPassBack() ? feed.getPassBack().llsid : "0",
                feed.hasPassBack() ? feed.getPassBack().expTag : "",
                String.valueOf(tabId));
    }

    /**
     * Sends click type 1 with element action 33. It fills a ClickEvent directly and sends it
     * through LogManager rather than the fluent builder. The URL package sets no category.
     */
    public static void logClickShare(int tabId, Feed feed) {
        final UrlPackage urlPackage = new UrlPackage();
        urlPackage.page = 285;
        urlPackage.subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId);
        urlPackage.params = buildUrlParams(feed, tabId);

        final ElementPackage elementPackage = new ElementPackage();
        elementPackage.name = "single_feed_share_click";
        elementPackage.action = 33;

        final PhotoPackage contentItem = new PhotoPackage();
        contentItem.identity = StringUtils.toStringOrEmpty(feed.getPhoto().photoId);

        final ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = contentItem;

        ClickEvent click = new ClickEvent();
        click.type = 1;
        click.urlPackage = urlPackage;
        click.elementPackage = elementPackage;
        click.contentPackage = contentPackage;
        // The refer URL and element packages are read from the LogManager singleton at call time.
        // Whatever secondaryLogType and secondaryLogDetail hold at that moment is attached to this
        // click.
        click.referUrlPackage = LogManager.getInstance().secondaryLogType;
        click.referElementPackage = LogManager.getInstance().secondaryLogDetail;
        // extraMessage is a fixed JSON string:
        // {"duration":"0","played_duration":"0","is_stalled":"false","is_cached":"false","cached_duration":"0"}.
        // Since every argument is a constant rendered through toString, it never varies with the
        // input.
        click.extraMessage = String.format("{\"duration\":\"%s\",\"played_duration\":\"%s\",\"is_stalled\":\"%s\",\"is_cached\":\"%s\",\"cached_duration\":\"%s\"}",
                0L,
                0L,
                false,
                false,
                0);
        LogManager.getInstance().logClickEvent(click);

    }


    /**
     * Used by most feed clicks. It builds a PhotoPackage with the photo id as identity, a combined
     * expTag, an llsid that falls back to "0" without a pass-back, type fixed at 1 whatever the
     * photo's real type, and the author id parsed as a long.
     */
    public static ContentPackage buildContentPackage(Feed feed) {
        PhotoPackage contentItem = new PhotoPackage();
        contentItem.identity = StringUtils.toStringOrEmpty(feed.getPhoto().photoId);
        // The expTag joins the photo id and the pass-back expTag with "->". Photo 42 with expTag
        // t1 gives 42->t1; without a pass-back it gives 42->.
        contentItem.expTag = StringUtils.toStringOrEmpty(feed.getPhoto().photoId + "->" + (feed.hasPassBack() ? feed.getPassBack().expTag : ""));
        contentItem.llsid = StringUtils.toStringOrEmpty(feed.hasPassBack() ? feed.getPassBack().llsid : "0");
        contentItem.type = 1;
        try {
            contentItem.authorId = Long.parseLong(feed.getUser().getId());
        } catch (NumberFormatException ignored) {
            // a non-numeric author id is left out
        }

        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = contentItem;

        return contentPackage;
    }
}

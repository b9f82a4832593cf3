/*
 * Static helpers that report detail-page events for one Feed to KwaiEvent's legacy logger: clicks,
 * a show event, a share event and two kinds of video stat events. Three builders supply the shared
 * context. buildUrlParams turns the feed and tab id into a query-style string, buildContentPackage
 * turns the feed into a PhotoPackage, and createUrlPackage makes a UrlPackage with page 286 and a
 * url ending in the tab id. Each log method reads the feed's photo and user, fills a builder chain
 * from these pieces and ends it with log().
 */
package xyz.fenverio.lolita.business.detail.logging;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage;
import com.kuaishou.proto.log.content.message.nano.ContentProto.PhotoPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.ElementPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage;
import com.velbeno.gifshow.log.utils.StringUtils;

import java.util.Locale;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.data.ImageUrls;

/**
 * 详情页相关的打点
 */
public final class FeedEventLogger {

  /**
   * Click on the detail photo's play control. Element name, type, action and page are fixed; the
   * url params and content package come from the shared builders.
   */
  public static void logPhotoPlayClick(int tabId, Feed feed) {
    KwaiEvent.getIns().legacy().clickEvent()
        .elementPackageName("single_feed_detail_photo_play")
        .elementPackageType(1)
        .elementPackageAction(805)
        .urlPackagePage(286)
        .urlPackageParams(buildUrlParams(feed, tabId))
        .contentPackage(buildContentPackage(feed))
        .log();
  }

  /**
   * Same shape as logPhotoPlayClick, differing only in element name and action.
   */
  public static void logPhotoResumeClick(int tabId, Feed feed) {
    KwaiEvent.getIns().legacy().clickEvent()
        .elementPackageName("single_feed_detail_photo_resume")
        .elementPackageType(1)
        .elementPackageAction(324)
        .urlPackagePage(286)
        .urlPackageParams(buildUrlParams(feed, tabId))
        .contentPackage(buildContentPackage(feed))
        .log();
  }

  /**
   * A show event rather than a click, so no element action is set.
   */
  public static void logPlayCompletedShow(int tabId, Feed feed) {
    KwaiEvent.getIns().legacy().showEvent()
        .elementPackageName("play_completed_show")
        .elementPackageType(1)
        .urlPackagePage(286)
        .urlPackageParams(buildUrlParams(feed, tabId))
        .contentPackage(buildContentPackage(feed))
        .log();
  }

  public static void logShare(int tabId, Feed feed) {
    // Content type is 2 when the photo's type equals the ordinal of Feed.Photo.Type.VIDEO, and 3
    // for any other type. expTag falls back to an empty string when there is no pass-back. In the
    // JSON params only video_format and tab_id vary; the four costs are fixed at 0 and is_back is
    // formatted from false. For a video on tab 3 the JSON ends with
    // "tab_id":"3","is_back":"false".
    KwaiEvent.getIns().legacy().shareEvent()
        .source(11)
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
                + "\"is_back\":\"%s\""
                + "}",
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
   * Reports playback statistics. If the photo's duration string cannot be parsed (for example a
   * non-numeric or null string), the error is printed, duration stays 0 and the event is still
   * logged.
   */
  public static void logVideoPlayStat(int tabId, Feed feed, long playedDuration, long bufferDuration) {
    // createUrlPackage returns a new package on every call, so setting category and params here
    // does not affect other events.
    UrlPackage urlPackage = createUrlPackage(tabId);
    urlPackage.category = 4;
    urlPackage.params = buildUrlParams(feed, tabId);
    long duration = 0;
    try {
      duration = Long.parseLong(feed.getPhoto().duration);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // String.valueOf turns a null uri from ImageUrls.getUri into the text null instead of
    // throwing.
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
   * Lighter stat event carrying only the media type, photo id and a category-9 url package. The
   * GIF and image header presenters send it right after they are created.
   */
  public static void logVideoStatSimple(int tabId, Feed feed) {
    UrlPackage urlPackage = createUrlPackage(tabId);
    urlPackage.category = 9;
    urlPackage.params = buildUrlParams(feed, tabId);
    KwaiEvent.getIns().legacy().videoStatEvent()
        .mediaType(2)
        .sPhotoId(feed.getPhoto().photoId)
        .urlPackage(urlPackage)
        .log();
  }

  public static UrlPackage createUrlPackage(int tabId) {
    UrlPackage urlPackage = new UrlPackage();
    urlPackage.page = 286;
    urlPackage.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d",
        tabId);
    return urlPackage;
  }

  /**
   * Logs a click on an element whose name and type are chosen by the caller. The event is tagged
   * login or logout according to the login state at the moment of the call.
   */
  public static void logLoginStateClick(String elementName, int elementType, Feed feed, int tabId) {
    // This builds the same page and url as createUrlPackage, but inline, with category 9.
    UrlPackage urlPackage = new UrlPackage();
    urlPackage.category = 9;
    urlPackage.page = 286;
    urlPackage.url =
        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId);
    urlPackage.params = buildUrlParams(feed, tabId);
    ElementPackage elementPackage = new ElementPackage();
    elementPackage.name = elementName;
    elementPackage.type = elementType;
    ContentPackage contentPackage = buildContentPackage(feed);
    KwaiEvent.getIns().legacy().clickEvent()
            .type(1)
            .extraMessage(LoginManager.SingletonHolder.getInstance().isLoggedIn() ? "login":"logout")
            .urlPackage(urlPackage)
            .elementPackage(elementPackage)
            .contentPackage(contentPackage)
            .log();
  }

  /**
   * Example: photo id p1, type 0, author 42, a pass-back with llsid 5 and expTag e, and tab 3 give
   * photo_id=p1&photo_type=0&author_id=42&llsid=5&exp_tag=e&tab_id=3. Without a pass-back, llsid
   * becomes 0 and exp_tag is empty.
   */
  public static String buildUrlParams(Feed feed, int tabId) {
    return String.format(Locale.US,
        "photo_id=%s&photo_type=%s&author_id=%s&llsid=%s&exp_tag=%s&tab_id=%s",
        feed.getPhoto().photoId,
        feed.getPhoto().type,
        feed.getUser().getId(),
        feed.hasPassBack() ? feed.getPassBack().llsid : "0",
        feed.hasPassBack() ? feed.getPassBack().expTag : "",
        String.valueOf(tabId));
  }

  /**
   * Builds a ContentPackage holding a type-1 PhotoPackage. Without a pass-back, expTag is empty
   * and llsid is "0".
   */
  public static ContentPackage buildContentPackage(Feed feed) {
    PhotoPackage contentElement = new PhotoPackage();
    contentElement.type = 1;
    contentElement.expTag = StringUtils.emptyIfNull(feed.hasPassBack() ? feed.getPassBack().expTag : "");
    contentElement.llsid = StringUtils.emptyIfNull(feed.hasPassBack() ? feed.getPassBack().llsid : "0");
    contentElement.identity = StringUtils.emptyIfNull(feed.getPhoto().photoId);
    try {
      // Only NumberFormatException is caught here, unlike the duration parse in logVideoPlayStat,
      // which catches any exception.
      contentElement.authorId = Long.parseLong(feed.getUser().getId());
    } catch (NumberFormatException ignored) {
      // a non-numeric author id is left out
    }
    ContentPackage contentPackage = new ContentPackage();
    contentPackage.photoPackage = contentElement;
    return contentPackage;
  }
}

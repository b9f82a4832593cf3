/*
 * Static helpers that send analytics events through the KwaiEvent legacy API. The two feed helpers
 * build a URL package for page 30225, with a sub-page naming the tab. The profile helper sends a
 * content package that carries the current user id.
 */
package xyz.fenverio.lolita.business.main.launcher.log;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage;
import com.kuaishou.proto.log.content.message.nano.ContentProto.UserPackage;
import com.velbeno.gifshow.log.builder.stat.InfoBuilder;

import java.util.Locale;

import xyz.fenverio.lolita.business.login.helper.LoginManager;

/**
 * Tracker for events of collecting datas.
 */
public final class EventTracker {
  public static void logSingleFeedShow(int tabId) {
    InfoBuilder infoBuilder = new InfoBuilder();
    String fromPage = "ks://hot//single_feed/%d";
    infoBuilder.page = 30225;
    infoBuilder.subPages = String
        .format(Locale.ENGLISH, fromPage, tabId);
    KwaiEvent
        .getIns().legacy().showEvent()
        .action(1)
        .urlPackage(infoBuilder.build()).log();
  }

  /**
   * Same page and sub-page as logSingleFeedShow. Only the action value differs, 2 here against 1
   * there.
   */
  public static void logSingleFeedClick(int tabId) {
    InfoBuilder infoBuilder = new InfoBuilder();
    String fromPage = "ks://hot//single_feed/%d";
    infoBuilder.page = 30225;
    infoBuilder.subPages = String
        .format(Locale.ENGLISH, fromPage, tabId);
    KwaiEvent
        .getIns().legacy().showEvent()
        .action(2)
        .urlPackage(infoBuilder.build()).log();
  }
  /**
   * Sends page 30210 with action 2 and the user id from LoginManager.
   */
  public static void logUserProfileShow() {
    ContentPackage contentPackage = new ContentPackage();
    contentPackage.userPackage = new UserPackage();
    contentPackage.userPackage.id = LoginManager.SingletonHolder.getInstance().getUserId2();
    KwaiEvent
        .getIns().legacy().showEvent()
        .urlPackagePage(30210)
        .action(2)
        .contentPackage(contentPackage).log();
  }

}

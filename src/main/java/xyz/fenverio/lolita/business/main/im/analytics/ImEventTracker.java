package xyz.fenverio.lolita.business.main.im.analytics;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.preference.PreferenceStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.kuaishou.log.client.event.proto.packages.element.ElementPackage;
import com.kwai.kanas.event.ElementEvent;
import com.kwai.kanas.event.PageEvent;
import com.kwai.kanas.report.log.KanasLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs message-list page and click events, all carrying the page params from buildParams(). Show
 * and click events go to both the legacy KwaiEvent logger and KanasLogger. Resume and leave go
 * only to the legacy logger.
 */
public final class ImEventTracker {

  /**
   * Shared by every report until setRecoUserIds replaces it. The assigned list is held by
   * reference, not copied.
   */
  private static List<String> recoUserIds = new ArrayList<>();
  

  public static void reportListShow() {
    JsonObject packageParams = buildParams();
    // Action 1 here, 3 on resume and 2 on leave are the only differences between the three page
    // events.
    KwaiEvent.getIns().legacy()
        .showEvent()
        .action(1)
        .status(1)
        .urlPackagePage2("MESSAGE_LIST")
        .urlPackageParams(packageParams.toString())
        .log();

    KanasLogger.logPageEvent(PageEvent.builder().setPage("MESSAGE_LIST")
        .setParams(packageParams.toString())
        .build());
  }

  
  public static void reportListResume() {
    JsonObject packageParams = buildParams();
    KwaiEvent.getIns().legacy()
        .showEvent()
        .action(3)
        .status(1)
        .urlPackagePage2("MESSAGE_LIST")
        .urlPackageParams(packageParams.toString())
        .log();
  }

  
  public static void reportListLeave() {
    JsonObject packageParams = buildParams();
    KwaiEvent.getIns().legacy()
        .showEvent()
        .action(2)
        .status(1)
        .urlPackagePage2("MESSAGE_LIST")
        .urlPackageParams(packageParams.toString())
        .log();
  }

  
  public static void reportTopRecoClick(String targetUserId) {
    reportClick("top_reco", targetUserId);
  }

  
  public static void reportMiddleRecoClick(String targetUserId) {
    reportClick("middle_reco", targetUserId);
  }

  
  public static void reportNormalClick(String targetUserId) {
    reportClick("normal", targetUserId);
  }

  /**
   * The type field records which list section was clicked. The target id goes into the element
   * params, and the page-level params are rebuilt per call.
   */
  private static void reportClick(String type, String targetUserId) {
    JsonObject valueParams = new JsonObject();
    valueParams.addProperty("type", type);
    valueParams.addProperty("to_user_id", targetUserId);
    ElementPackage elementPackage = new ElementPackage();
    elementPackage.action = "CLICK_CHART";
    elementPackage.params = valueParams.toString();

    JsonObject packageParams = buildParams();
    KwaiEvent.getIns().legacy().clickEvent()
        .urlPackagePage2("MESSAGE_LIST")
        .urlPackageParams(packageParams.toString())
        .elementPackage(elementPackage)
        .log();

    KanasLogger.logElementEvent(ElementEvent.builder().setAction(elementPackage.action)
        .setParams(elementPackage.params)
        .build());
  }

  
  public static void reportDeleteClick(String targetUserId) {
    JsonObject valueParams = new JsonObject();
    valueParams.addProperty("to_user_id", targetUserId);
    ElementPackage elementPackage = new ElementPackage();
    elementPackage.action = "CLICK_DELETE";
    elementPackage.params = valueParams.toString();

    JsonObject packageParams = buildParams();
    KwaiEvent.getIns().legacy().clickEvent()
        .urlPackagePage2("MESSAGE_LIST")
        .urlPackageParams(packageParams.toString())
        .elementPackage(elementPackage)
        .log();

    KanasLogger.logElementEvent(ElementEvent.builder().setAction(elementPackage.action)
        .setParams(elementPackage.params)
        .build());
  }

  

  private static JsonObject buildParams() {
    // The page reports type "reco" until this flag is stored. A missing preference counts as
    // false.
    boolean everSent = PreferenceStorage.getDomain("i_message").getBoolean(
        "IM_EVER_SEND_FLAG", false);
    JsonObject packageParams = new JsonObject();
    packageParams.addProperty("type",
        everSent ? "normal" : "reco");
    // recoUserIds is read at call time, so each event carries the most recently set ids.
    packageParams.a("reco_user", new Gson().toJsonTree(recoUserIds,
        new TypeToken<List<String>>(){}.getType()).l());
    return packageParams;
  }

  /**
   * Replaces the shared list outright. ImMessagePresenter resets it to an empty list on destroy.
   */
  public static void setRecoUserIds(List<String> imlist) {
    recoUserIds = imlist;
  }
}

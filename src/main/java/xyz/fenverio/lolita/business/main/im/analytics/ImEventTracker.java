package xyz.fenverio.lolita.business.main.im.analytics;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.kuaishou.proto.log.event.message.nano.EventProto.ElementPackage;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.model.PageEvent;
import com.kwai.kanas.model.TaskEvent;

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

    Kanas.Holder.INSTANCE.addPageEvent(PageEvent.builder().name("MESSAGE_LIST")
        .params(packageParams.toString())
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
    elementPackage.action2 = "CLICK_CHART";
    elementPackage.params = valueParams.toString();

    JsonObject packageParams = buildParams();
    KwaiEvent.getIns().legacy().clickEvent()
        .urlPackagePage2("MESSAGE_LIST")
        .urlPackageParams(packageParams.toString())
        .elementPackage(elementPackage)
        .log();

    Kanas.Holder.INSTANCE.addEvent(TaskEvent.builder().type(1).action(elementPackage.action2)
        .params(elementPackage.params)
        .build());
  }

  
  public static void reportDeleteClick(String targetUserId) {
    JsonObject valueParams = new JsonObject();
    valueParams.addProperty("to_user_id", targetUserId);
    ElementPackage elementPackage = new ElementPackage();
    elementPackage.action2 = "CLICK_DELETE";
    elementPackage.params = valueParams.toString();

    JsonObject packageParams = buildParams();
    KwaiEvent.getIns().legacy().clickEvent()
        .urlPackagePage2("MESSAGE_LIST")
        .urlPackageParams(packageParams.toString())
        .elementPackage(elementPackage)
        .log();

    Kanas.Holder.INSTANCE.addEvent(TaskEvent.builder().type(1).action(elementPackage.action2)
        .params(elementPackage.params)
        .build());
  }

  

  private static JsonObject buildParams() {
    // The page reports type "reco" until this flag is stored. A missing preference counts as
    // false.
    boolean everSent = SharedStorage.getApplyPrefs("i_message").getBooleanOrDefault(
        "IM_EVER_SEND_FLAG", false);
    JsonObject packageParams = new JsonObject();
    packageParams.addProperty("type",
        everSent ? "normal" : "reco");
    // recoUserIds is read at call time, so each event carries the most recently set ids.
    packageParams.add("reco_user", new Gson().toJsonTree(recoUserIds,
        new TypeToken<List<String>>(){}.getType()).getAsJsonArray());
    return packageParams;
  }

  /**
   * Replaces the shared list outright. ImMessagePresenter resets it to an empty list on destroy.
   */
  public static void setRecoUserIds(List<String> imlist) {
    recoUserIds = imlist;
  }
}

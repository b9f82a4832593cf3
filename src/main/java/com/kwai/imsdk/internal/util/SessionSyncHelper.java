/*
 * Tracks relogins that happen while the app is in the background and resyncs all sessions once it
 * returns to the foreground. A stored counter links the two: recordReloginAttempt increments it,
 * and the foreground path syncs and zeroes it. It also holds small JSON and type-ordering helpers.
 */
package com.kwai.imsdk.internal.util;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.internal.biz.PreferenceBiz;
import com.kwai.imsdk.internal.signal.SessionClient;
import com.kwai.imsdk.internal.data.JsonSerializable;
import com.kwai.imsdk.internal.message.MessageManager;
import com.kwai.middleware.azeroth.async.AsyncRunner;

import java.util.List;

import org.json.JSONArray;

public final class SessionSyncHelper {

  /**
   * When logged out this always returns true. When logged in, the stored flag defaults to 1, so
   * sync counts as needed unless the flag was set to 0 or below.
   */
  public static boolean isSyncSessionNeeded() {
    if (KwaiSignalManager.getInstance().getClientUserInfo().isLogin()) {
      return PreferenceBiz.getInstance().getInt("key_need_sync_session_not_in_app_foreground", 1) > 0;
    }
    return true;
  }

  public static void recordReloginAttempt() {
    if (KwaiSignalManager.getInstance().getClientUserInfo().isLogin()) {
      // The counter grows only when logged in, in the background, and with the flag at 0 or below.
      if (!SessionClient.getInstance().isAppForeground()
          && !isSyncSessionNeeded()) {
        long loginTimesNotInFgd = PreferenceBiz.getInstance()
            .getLong("key_link_relogin_times_not_in_app_foreground", 0L);
        PreferenceBiz.getInstance().putLong("key_link_relogin_times_not_in_app_foreground",
            loginTimesNotInFgd + 1L);
      }
    }
  }

  public static void resetReloginTimes() {
    if (KwaiSignalManager.getInstance().getClientUserInfo().isLogin()) {
      PreferenceBiz.getInstance().putLong("key_link_relogin_times_not_in_app_foreground", 0L);
    }
  }

  public static void onAppForeground() {
    if (SessionClient.getInstance().isAppForeground()) {
      if (KwaiSignalManager.getInstance().getClientUserInfo().isLogin()) {
        // Runs on a background runner, so the preference read and the session sync stay off the
        // calling thread.
        AsyncRunner.run(() -> syncSessionIfAppForeground());
      }
    }
  }

  private static void syncSessionIfAppForeground() {
    if (KwaiSignalManager.getInstance().getClientUserInfo().isLogin()) {
      long loginTimesNotInFgd = 0;
      if (KwaiSignalManager.getInstance().getClientUserInfo().isLogin()) {
        loginTimesNotInFgd = PreferenceBiz.getInstance()
            .getLong("key_link_relogin_times_not_in_app_foreground", 0L);
      }

      MyLog.v(" syncSessionIfAppForeground:" + loginTimesNotInFgd);
      // A nonzero count means relogins happened in the background. After syncing, the counter is
      // reset so the next foreground event does not sync again.
      if (loginTimesNotInFgd > 0) {
        MessageManager.syncAllSessions();
        SessionSyncHelper.resetReloginTimes();
      }
    }
  }

  /**
   * @param jsonSerializableList collection of objects to be converted into JSON format
   * @return JSON array string
   */
  public static String toJsonArray(List<? extends JsonSerializable> jsonSerializableList) {
    // Null or empty input gives "", not "[]".
    if (jsonSerializableList == null || jsonSerializableList.size() <= 0) {
      return "";
    }

    JSONArray array = new JSONArray();
    for (JsonSerializable jsonSerializable : jsonSerializableList) {
      array.put(jsonSerializable.toJson());
    }
    return array.toString();
  }

  // Type 2 ranks above type 1; any other pair compares equal.
  public static int compareTypes(int typeA, int typeB) {
    if (typeA == typeB) {
      return 0;
    }

    if (typeA == 2 || typeB == 2) {
      return typeB == 2 ? 1 : -1;
    }

    // Type 1 likewise ranks above any type other than 2, for example compareTypes(1,3) is -1. Only
    // pairs where neither value is 1 or 2 reach the final 0.
    if (typeA == 1 || typeB == 1) {
      return typeB == 1 ? 1 : -1;
    }

    return 0;
  }
}

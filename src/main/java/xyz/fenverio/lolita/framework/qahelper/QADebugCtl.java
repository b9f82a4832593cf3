/*
 * Provides the debug dialogs behind Hi actions 0 and 4, plus the server-list RPC used by action 3.
 * showLanguageDialog switches the app language, and showDeviceInfoDialog shows the device and user
 * IDs for copying and can switch the mock device ID on or off. IServerListService describes the
 * GET that returns the selectable hosts. Both dialogs are built on the activity returned by
 * ActivityStack.takeInstance().
 */
package xyz.fenverio.lolita.framework.qahelper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import cn.elnenia.android.lib.activity.ActivityStack;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Get;
import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.launcher.coldstart.ColdStartCache;
import xyz.fenverio.lolita.framework.data.config.MockConfig;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.locale.LanguageHelper;

public final class QADebugCtl {

  public static void showLanguageDialog() {
    Activity activity = ActivityStack.takeInstance();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.setting_change_language_text);
    // Item positions are compared with LanguageHelper's language type and passed to setLanguage,
    // so this order must follow those type values.
    final String[] languageStr = {"中文", "English", "العربية"};
    int currentLanguage = LanguageHelper.getLanguageType(activity);
    builder.setItems(languageStr, (dialog, which) -> onLanguageSelected(currentLanguage, dialog,
        which));
    builder.show();

  }

  private static void onLanguageSelected(int currentLanguage, DialogInterface dialog, int which) {
    // Picking the current language only closes the dialog. Otherwise the cached tab and cold-start
    // data are cleared first, and the language is applied 500 ms later on a Handler tied to the
    // calling thread's looper.
    if (currentLanguage != which) {
      SharedStorage.of("sliding_tab").remove("sliding_tab_cache");
      ColdStartCache.delete();
      new Handler().postDelayed(() -> {
        applyLanguage(which);
      }, 500);
    }
    dialog.dismiss();
  }

  private  static void applyLanguage(int which) {
    LanguageHelper.setLanguage(which);
  }

  public static void showDeviceInfoDialog() {
    FragmentActivity activity = (FragmentActivity) ActivityStack.takeInstance();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    ScreenSize.load(ScreenSize.sDefault);
    // The device ID label gains "(Mock)" while mock mode is on, and the user line says the user is
    // not logged in when there is no session.
    String[] infoItems = new String[]{
        "设备ID" + (MockConfig.isMockEnabled() ? "(Mock)" : "") + ":" + ScreenSize.getDeviceId(),
        "用户ID:" + (LoginManager.SingletonHolder.getInstance().isLoggedIn() ?
            LoginManager.SingletonHolder.getInstance().getUserId2() : "用户未登录"),
        "Mock DID",
        "Cancel Mock DID",
    };
    // Item positions map to actions: 0 copies the device ID, 1 copies the user ID, 2 turns the
    // mock device ID on and 3 turns it off.
    builder.setItems(infoItems, (dialog, which) -> {
      ClipboardManager copy = (ClipboardManager) activity
          .getSystemService(Context.CLIPBOARD_SERVICE);
      switch (which) {
        case 0:
          // Copy DID
          copy.setPrimaryClip(ClipData.newPlainText(null, ScreenSize.getDeviceId()));
          KwaiToast.success(activity,"DID复制成功").show();
          break;
        case 1:
          // Copy UID
          copy.setPrimaryClip(ClipData.newPlainText(null,
              LoginManager.SingletonHolder.getInstance().getUserId2()));
          KwaiToast.success(activity, "UID复制成功").show();
          break;
        case 2:
          ScreenSize.setMockDid(true);
          break;
        case 3:
          ScreenSize.setMockDid(false);
          break;
        default:break;
      }
    });
    builder.setTitle("设备信息(点击复制)");
    builder.show();
  }

  /**
   * The path is relative to the base URL passed to RpcServiceHelper.createService, and the
   * callback is delivered on the main thread.
   */
  public interface IServerListService extends IRpcService {

    @Get
    @Path("server_hosts")
    ICancelFeature fetchServerList(
        @CallThreadType(ThreadType.Main) IRpcService.Callback<ServerList> callback);

    @Keep
    class ServerList {

      @SerializedName("urls")
      List<String> mUrlEntities = new ArrayList<>();
    }
  }
}

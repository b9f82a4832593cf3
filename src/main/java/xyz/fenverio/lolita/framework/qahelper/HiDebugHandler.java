/*
 * Runs the QA "Hi" shortcut when the QA helper's floating button is clicked. It reads the action
 * index that HiOptionsDialog stored under "hi_type", performs the matching debug action, and then
 * toasts that action's name taken from the same hi_items array. The switch cases and the final
 * toast both index hi_items, so the case numbers must follow that array's order. When no index has
 * been stored, it only shows an error toast asking for a long press.
 */
package xyz.fenverio.lolita.framework.qahelper;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import cn.elnenia.android.lib.activity.ActivityStack;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.qahelper.ClickListener;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

public final class HiDebugHandler implements ClickListener {

  /**
   * Supplies the language dialog for case 0 and the device-info dialog for case 4.
   */
  private QADebugCtl runHiAction = new QADebugCtl();

  @Override
  public final void onClick() {
    // -1 is the default when no Hi action has been chosen yet.
    int hiType = SharedStorage.getInstance().getIntOrDefault("hi_type", -1);
    Activity context = ActivityStack.takeInstance();
    if (hiType == -1) {
      KwaiToast.error(context, "未设置Hi,请长按设置!!", 0).show();
      return;
    }
    // （Hi +数字） 顺序按照 Hi options长按弹出选择底部弹窗index 顺序
    switch (hiType) {
      case 0:
        runHiAction.showLanguageDialog();
        break;
      // 深度广告
      case 1:
        // Stores a fixed app-link URI and its log text in "app_link_info"; nothing is launched
        // here.
        SharedStorage.of("app_link_info")
            .putString("APP_LINK_LOG", "uri:" + "lolita://home/hot?adPhotoId=1234567890123");
        SharedStorage.of("app_link_info")
            .putString("app_link_data", "lolita://home/hot?adPhotoId=1234567890123");
        break;
      //本地推送
      case 2:
        // Resets the notification counters and last-shown times in "kwai_push_data" to zero.
        SharedStorage.of("kwai_push_data").putInt("NOTIFY_CONTENT_TODAY_SHOWN_TIMES", 0);
        SharedStorage.of("kwai_push_data").putInt("NOTIFY_TODAY_SHOWN_TIMES", 0);
        SharedStorage.of("kwai_push_data").putInt("NOTIFY_LAST_SHOWN_ELAPSED_REALTIME", 0);
        SharedStorage.of("kwai_push_data").putInt("NOTIFY_SECOND_LAST_SHOWN_ELAPSED_REALTIME", 0);
        break;
      //服务器列表
      case 3: {
        // Shows a loading dialog and then fetches the host list from the test base URL. The
        // service declares main-thread callbacks, so the callbacks below can touch dialogs
        // directly.
        FragmentActivity fragmentActivity = (FragmentActivity) ActivityStack.takeInstance();
        ProgressDialogFragment loadingDialog = new ProgressDialogFragment();
        loadingDialog.message = "加载服务器列表...";
        loadingDialog.show(fragmentActivity.getSupportFragmentManager(), "test");
        RpcServiceHelper.createService(fragmentActivity,
            QADebugCtl.IServerListService.class, "http://test.app.example/")
            .fetchServerList(
                new IRpcService.CallbackAdapter<QADebugCtl.IServerListService.ServerList>() {

                  @Override
                  public final void onFailure(Exception e,
                      QADebugCtl.IServerListService.ServerList list) {
                    // On failure the stored "specified_url_host" override is also removed.
                    loadingDialog.dismissAllowingStateLoss();
                    KwaiToast.error(fragmentActivity, "列表请求错误").show();
                    SharedStorage.getInstance().remove("specified_url_host");
                  }

                  @Override
                  public final void onSuccess(QADebugCtl.IServerListService.ServerList list) {
                    loadingDialog.dismissAllowingStateLoss();
                    // A null body is reported as an error too, but unlike onFailure it leaves the
                    // current override in place.
                    if (list == null) {
                      KwaiToast.error(fragmentActivity, "列表请求错误").show();
                      return;
                    }
                    List<String> urls = list.mUrlEntities;
                    // Copies the list into an array, because the dialog items take a String[].
                    String[] hosts = new String[urls.size()];
                    for (int i = 0; i < urls.size(); i++) {
                      hosts[i] = urls.get(i);
                    }
                    new AlertDialog.Builder(fragmentActivity)
                        .setTitle("服务器列表")
                        .setItems(hosts, (dialog, which) -> {
                          // The picked entry becomes the host override, and ScreenSize.reloadHost
                          // is called so that it takes effect.
                          SharedStorage.getInstance().putString("specified_url_host", hosts[which]);
                          ScreenSize.reloadHost();
                          dialog.dismiss();
                        })
                        .show();
                  }
                });
        break;
      }
      case 4:
        runHiAction.showDeviceInfoDialog();
        break;
      default:
        break;
    }

    // Reached for every stored index, including ones the switch ignores, so the toast names
    // whatever hi_items entry the index points to.
    String hiName = context.getResources()
        .getStringArray(R.array.hi_items)[hiType];
    KwaiToast.info(context, "执行Hi:" + hiName, 0).show();
  }
}

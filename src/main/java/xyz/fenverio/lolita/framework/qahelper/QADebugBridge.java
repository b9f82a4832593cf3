/*
 * Connects the app to an external QA helper service and registers the Hi click and long-click
 * handlers. bindQaService binds through the HomeActivity instance kept in currentActivity, and the
 * connection callback caches the service proxy in MemoryStorage under "CACHE_QA_DEBUG_OBJ".
 * showFloatingButton and hideFloatingButton read that cache, and unbindQaService undoes the
 * binding, the listener registration and the cache. All of this state is static, so one binding is
 * shared across the process.
 */
package xyz.fenverio.lolita.framework.qahelper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.elnenia.android.lib.ContextProvider;
import cn.elnenia.android.lib.activity.ActivityStack;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.qahelper.QAListeners;
import com.android.kwai.qahelper.QAServer;

import xyz.fenverio.lolita.business.main.launcher.HomeActivity;

public final class QADebugBridge {

  /**
   * Kept so that unbinding goes through the same context that bound, which Android requires.
   */
  private static Activity currentActivity;

  private static HiDebugHandler hiHandler;
  private static HiOptionsDialog hiDialog;

  private static ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
      // Converts the binder to the QAServer proxy and caches it, then sends the app's package name
      // and a click to show the floating button.
      QAServer qaServer = QAServer.Stub.asInterface(service);
      MemoryStorage.getInstance().put("CACHE_QA_DEBUG_OBJ", qaServer);
      L.i("QAAIDL", "onServiceConnected:" + name);
      try {
        qaServer.notifyClickWithData(ContextProvider.getContext().getPackageName());
        qaServer.notifyClick();
        L.i("QAAIDL" , "showFloatingBtn");
      } catch (RemoteException e) {
        e.printStackTrace();
        L.i("QAAIDL" , "showFloatingBtn ERROR");
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
      MemoryStorage.getInstance().remove("CACHE_QA_DEBUG_OBJ");
      L.i("QAAIDL", "onServiceDisconnected");
    }
  };

  public static void bindQaService() {
    try {

      // Binds through the HomeActivity instance on the activity stack, matching the service by the
      // helper's package name and action.
      currentActivity =
          ActivityStack.takeInstance(ActivityStack.indexOf(HomeActivity.class));

      try {

        Intent intent = new Intent();
        intent.setPackage("android.kwai.qahelper");
        intent.setAction("android.kwai.qahelper.remoteService");
        currentActivity.bindService(intent, serviceConnection,
            Context.BIND_AUTO_CREATE);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The listeners are registered even if the bind attempt threw, because that failure is
      // caught separately.
      hiHandler = new HiDebugHandler();
      hiDialog = new HiOptionsDialog();

      QAListeners.addClickListener(hiHandler);
      QAListeners.addLongClickListener(hiDialog);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void unbindQaService() {
    // There is nothing to undo if bindQaService never set an activity.
    if (currentActivity == null) {
      return;
    }
    try {

      //隐藏悬浮按钮
      hideFloatingButton();
      //取消服务绑定
      try {

        currentActivity.unbindService(serviceConnection);
      } catch (Exception e) {
        e.printStackTrace();
      }

      QAListeners.removeClickListener(hiHandler);
      QAListeners.removeLongClickListener(hiDialog);

      // Cleared here as well, because Android does not call onServiceDisconnected for an unbind
      // the app requests itself.
      MemoryStorage.getInstance().remove("CACHE_QA_DEBUG_OBJ");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns true only when a cached server accepted the click. With no cache it starts a bind and
   * returns false, and the button then appears from onServiceConnected.
   */
  public static boolean showFloatingButton() {
    QAServer server = (QAServer) MemoryStorage.getInstance().get("CACHE_QA_DEBUG_OBJ");
    if (server != null) {
      try {
        server.notifyClick();
        return true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      bindQaService();
    }
    return false;
  }

  /**
   * Hides the button through notifyLongClick on the cached server; returns false when no server is
   * cached or the call throws.
   */
  public static boolean hideFloatingButton() {
    QAServer server = (QAServer) MemoryStorage.getInstance().get("CACHE_QA_DEBUG_OBJ");
    if (server != null) {
      try {
        server.notifyLongClick();
        return true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }
}

/*
 * Loads the export encode config for a caller. When a JSON copy is cached in the "encode_config"
 * prefs, it is parsed and delivered through a posted Handler message while a background fetch
 * refreshes the cache. Otherwise the caller waits on a network fetch, and errors show a toast.
 * fetchConfig keeps to one fetch at a time through the static loading flag, writes each successful
 * result back to the cache, and clears its state in onComplete. All state is static, so every
 * caller shares it.
 */
package xyz.fenverio.lolita.business.main.pick.encodeconfig;

import android.content.Context;
import android.os.Handler;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.google.gson.Gson;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.IEditOptionsService;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.EncodeConfig;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

public final class EncodeConfigLoader {
  /**
   * True from the start of a fetch until its onComplete runs; while it is set, new fetch requests
   * are turned away.
   */
  public static boolean loading;
  /**
   * Handle of the running fetch, set when it starts and cleared in its onComplete.
   */
  public static ICancelFeature cancelFeature;

  public static void loadEncodeConfig(Context context,
      IRpcService.CallbackAdapter<EncodeConfig> callbackAdapter) {
    if (SharedStorage.getApplyPrefs("encode_config").contains("export_config")) {
      try {
        // If the cached JSON cannot be parsed, the catch removes it, so the next call goes to the
        // network; no background refresh is started in that case.
        EncodeConfig encodeConfig = new Gson()
            .fromJson(SharedStorage.getApplyPrefs("encode_config").getString("export_config"),
                EncodeConfig.class);
        // refresh the cached config in the background
        fetchConfig(context, null);
        // The no-arg Handler uses the calling thread's Looper, so the cached result reaches the
        // caller on that thread, but only after loadEncodeConfig has returned.
        Handler handler = new Handler();
        handler.post(() -> notifyConfig(callbackAdapter, encodeConfig));
      } catch (Exception e) {
        e.printStackTrace();
        SharedStorage.getApplyPrefs("encode_config").remove("export_config");
        callbackAdapter.onFailure(e, null);
      }
    } else {
      fetchConfig(context, new IRpcService.CallbackAdapter<EncodeConfig>() {
        @Override
        public void onSuccess(EncodeConfig data) {
          // A null result is treated as a failure: the toast shows and onFailure gets an NPE,
          // while onComplete is still forwarded separately.
          if (data == null) {
            showError(new NullPointerException("不能为空的参数为空"));
          } else {
            callbackAdapter.onSuccess(data);
          }
        }

        @Override
        public void onFailure(Exception e, EncodeConfig data) {
          // This also receives the "already in progress" rejection from fetchConfig, so a second
          // uncached call during a fetch shows the network error toast too.
          showError(e);
        }

        private void showError(Exception e) {
          KwaiToast.error(context, R.string.toast_net_error).show();
          callbackAdapter.onFailure(e, null);
        }

        @Override
        public void onComplete(boolean success) {
          callbackAdapter.onComplete(success);
        }
      });
    }
  }

  /**
   * Reports a cached config as a success, immediately followed by a successful completion.
   */
  private static void notifyConfig(
      IRpcService.CallbackAdapter<EncodeConfig> callbackAdapter,
      EncodeConfig encodeConfig) {
    callbackAdapter.onSuccess(encodeConfig);
    callbackAdapter.onComplete(true);
  }

  private static void fetchConfig(Context context,
      IRpcService.Callback<EncodeConfig> callback) {
    // While a fetch is running, later calls are reported as failed and completed.
    if (loading) {
      if (callback != null) {
        callback.onFailure(new IllegalStateException("encode config fetch already in progress"), null);
        callback.onComplete(false);
      }
      return;
    }
    // Set before the request is issued, so any call arriving while it runs is rejected by the
    // check above.
    loading = true;
    cancelFeature = RpcServiceHelper.createService(
        context, IEditOptionsService.class)
        .fetchEditOptions(new IRpcService.Callback<EncodeConfig>() {
          @Override
          public void onSuccess(EncodeConfig data) {
            // Each success overwrites the cached JSON that the next loadEncodeConfig call will
            // read.
            SharedStorage.getApplyPrefs("encode_config").putString("export_config",
                new Gson().toJson(data));
            if (callback != null) {
              callback.onSuccess(data);
            }
          }

          @Override
          public void onFailure(Exception e, EncodeConfig data) {
            if (callback != null) {
              // Any data given with the failure is dropped, and null is passed on.
              callback.onFailure(e, null);
            }
          }

          @Override
          public void onComplete(boolean success) {
            // Cleared before the caller's onComplete runs, so a completion handler can start
            // another fetch without being rejected.
            loading = false;
            if (callback != null) {
              callback.onComplete(success);
            }
            cancelFeature = null;
          }
        });
  }
}

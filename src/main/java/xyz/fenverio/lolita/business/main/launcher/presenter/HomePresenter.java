/*
 * Presenter that drives home screen start-up and app-wide side effects. onCreate connects IM,
 * subscribes to upload and login events, reports launch timing, and asks Facebook once for
 * deferred app-link data. The app-link result is handled on the main thread and recorded in the
 * "app_link_info" prefs. onDestroy undoes the subscriptions and the QA binding. onResume refreshes
 * the notification count and clears the cold-start flag that onCreate read.
 */
package xyz.fenverio.lolita.business.main.launcher.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.elnenia.android.lib.activity.ActivityStack;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.push.token.broadcast.PushTokenBroadcastHelper;
import com.facebook.applinks.AppLinkData;
import com.kuaishou.protobuf.log.event.nano.client.messages.LaunchEvent;
import com.kwai.android.foundation.concurrent.ThreadPools;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.tencent.bugly.crashreport.CrashReport;
import com.velbeno.gifshow.log.LogManager;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.frame.FrameProcessor;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.im.connect.ImConnectHelper;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.main.launcher.apis.INotifyService;
import xyz.fenverio.lolita.business.main.launcher.apis.bean.NotifyCountBean;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.qahelper.QADebugBridge;
import xyz.fenverio.lolita.framework.services.AppStateObserveService;

/**
 * Page : 首页
 */
public class HomePresenter extends BasePresenter<HomeActivity> {
  /**
   * Copied from the activity and used only to choose the launch type.
   */
  private boolean isFromPush = false;
  private INotifyService mNotifyService;

  /**
   * Builds the RPC service here so that it exists before onResume issues its first request.
   */
  public HomePresenter(HomeActivity view, boolean isFromPush) {
    super(view);
    mNotifyService = RpcServiceHelper.createService(getContext(), INotifyService.class);
    this.isFromPush = isFromPush;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Connects for whoever is already logged in; later login and logout events reconnect or
    // disconnect through handleLoginEvent.
    ImConnectHelper.SingletonHolder.getInstance().connect();
    // Each register here is paired with an unRegister in onDestroy using the same listener field.
    EventPublish.register("EVENT_UPLOAD_FILE_SUCCESS", mUploadEventListener);
    EventPublish.register("EVENT_UPLOAD_FILE_BEGIN", mUploadEventListener);
    EventPublish.register("EVENT_UPLOAD_FILE_FAILURE", mUploadEventListener);
    EventPublish.register("EVENT_UPLOAD_FILE_REFUSE", mUploadEventListener);
    EventPublish.register("EVENT_ON_LOGIN_SUCCESS", mLoginEventListener);
    EventPublish.register("EVENT_ON_LOGOUT_SUCCESS", mLoginEventListener);
    // SDK 启动打点
    boolean coldStart = SharedStorage.getInstance().getBooleanOrDefault("cold_start_flag", false);
    boolean fromPush = isFromPush;
    LaunchEvent startInfo = new LaunchEvent();
    // Launch type 6 for a push launch and 1 otherwise.
    startInfo.launchType = fromPush ? 6 : 1;
    ScreenSize.setDisplay(ScreenSize.display);
    // Time from the moment stored in ScreenSize.startTime to this onCreate.
    startInfo.durationMs = SystemClock.elapsedRealtime() - ScreenSize.startTime;
    startInfo.coldStart = coldStart;

    LogManager.getInstance().reportAppStartInfo(startInfo);
    // Clears the frame cache on a cached pool thread, keeping that work off the main thread.
    ThreadPools.submitToCached(HomePresenter::preloadVideoEditor);

    // The flag defaults to true and is set to false only after a response is handled without an
    // exception. Until then, each create asks again.
    if (SharedStorage.getApplyPrefs("app_link_info").getBooleanOrDefault("allow_to_fetch_app_link_data", true)) {
      L.i("HomePresenter", "fetchFacebookAppLinkData");
      SharedStorage.getApplyPrefs("app_link_info").putString("APP_LINK_LOG", "开始请求FacebookAppLinKData...");
      KwaiEvent.getIns().trackEvent("media_source_campaign_request", Collections.singletonMap("timestamp", System.currentTimeMillis()));
      AppLinkData.fetchDeferredAppLinkData(getContext(), this::onAppLinkFetched);
    } else {
      L.i("HomePresenter", "标识关闭");
      SharedStorage.getApplyPrefs("app_link_info").putString("APP_LINK_LOG", "标识关闭");
    }
    // The QA service is bound in portrait or on tablets and unbound otherwise.
    if (ScreenSize.isPortrait() || ScreenSize.isTablet()) {
      QADebugBridge.bindQaService();
    } else {
      QADebugBridge.unbindQaService();
    }
  }

  private static void preloadVideoEditor() {
    FrameProcessor.clearCache();
  }

  private void onAppLinkFetched(AppLinkData appLinkData) {
    // The SDK callback may arrive off the main thread, so the handling is posted to the main
    // looper.
    new Handler(Looper.getMainLooper()).post(() -> handleAppLinkData(appLinkData));
  }

  /**
   * Every branch writes a status message to "APP_LINK_LOG". Only a non-null target URI is stored
   * under "app_link_data" and tracked.
   */
  private void handleAppLinkData(AppLinkData appLinkData) {
    try {
      L.i("HomePresenter", "facebook 返回了");
      SharedStorage.getApplyPrefs("app_link_info").putString("APP_LINK_LOG", "FacebookAppLinKData 返回了");
      if (appLinkData == null) {
        L.i("HomePresenter", "appLinkData 为空");
        SharedStorage.getApplyPrefs("app_link_info").putString("APP_LINK_LOG", "appLinkData 为空");
      } else {
        Uri uri = appLinkData.getTargetUri();
        if (uri == null) {
          L.i("HomePresenter", "uri 为空");
          SharedStorage.getApplyPrefs("app_link_info").putString("APP_LINK_LOG", "uri 为空");
        } else {
          L.i("HomePresenter", "uri:" + uri.toString());
          SharedStorage.getApplyPrefs("app_link_info").putString("APP_LINK_LOG", "uri:" + uri.toString());
          SharedStorage.getApplyPrefs("app_link_info").putString("app_link_data", uri.toString());
          Map<String, Object> map = new HashMap<>();
          map.put("timestamp", "" + System.currentTimeMillis());
          map.put("url", uri.toString());
          KwaiEvent.getIns().trackEvent("media_source_campaign_receive", map);
        }
      }
      // Reached for null data and null URI as well, so even an empty reply stops later fetches.
      SharedStorage.getApplyPrefs("app_link_info").putBoolean("allow_to_fetch_app_link_data", false);

    } catch (Exception e) {
      e.printStackTrace();
      SharedStorage.getApplyPrefs("app_link_info").putString("APP_LINK_LOG", "发生了异常:" + e.getMessage());
    }
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_UPLOAD_FILE_SUCCESS", mUploadEventListener);
    EventPublish.unRegister("EVENT_UPLOAD_FILE_BEGIN", mUploadEventListener);
    EventPublish.unRegister("EVENT_UPLOAD_FILE_FAILURE", mUploadEventListener);
    EventPublish.unRegister("EVENT_UPLOAD_FILE_REFUSE", mUploadEventListener);
    EventPublish.unRegister("EVENT_ON_LOGIN_SUCCESS", mLoginEventListener);
    EventPublish.unRegister("EVENT_ON_LOGOUT_SUCCESS", mLoginEventListener);
    QADebugBridge.unbindQaService();
  }

  /**
   * Always returns false. On success the payload is taken as a file path and that file is deleted,
   * so a null payload there would throw.
   */
  private boolean handleUploadEvent(String key, Object obj) {
    switch (key) {
      case "EVENT_UPLOAD_FILE_BEGIN":
        KwaiToast.info(getContext(), R.string.toast_upload_posting).show();
        break;
      case "EVENT_UPLOAD_FILE_SUCCESS":
        KwaiToast.success(getContext(), R.string.toast_upload_success).show();
        new File(obj.toString()).delete();
        break;
      case "EVENT_UPLOAD_FILE_FAILURE":
        KwaiToast.error(getContext(), R.string.toast_upload_failed).show();
        break;
      case "EVENT_UPLOAD_FILE_REFUSE":
        KwaiToast.error(getContext(), R.string.toast_can_not_upload_more_than_one_error).show();
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * Both login and logout resend the push token and reset the AB user id to LoginManager's current
   * id. They differ only in whether IM connects or disconnects.
   */
  private static boolean handleLoginEvent(String key, Object bean) {
    switch (key) {
      case "EVENT_ON_LOGIN_SUCCESS":
        ImConnectHelper.SingletonHolder.getInstance().connect();
        PushTokenBroadcastHelper.sendUploadTokenBroadcast2();
        KwaiAB.setUserId(LoginManager.SingletonHolder.getInstance().getUserId2());
        break;
      case "EVENT_ON_LOGOUT_SUCCESS":
        ImConnectHelper.SingletonHolder.getInstance().disconnect();
        PushTokenBroadcastHelper.sendUploadTokenBroadcast2();
        KwaiAB.setUserId(LoginManager.SingletonHolder.getInstance().getUserId2());
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * Held in fields so that the same listener instances used to register can be passed to
   * unRegister.
   */
  private IEventListener<Object> mUploadEventListener = this::handleUploadEvent;

  private IEventListener<Object> mLoginEventListener = HomePresenter::handleLoginEvent;

  @Override
  public void onResume() {
    super.onResume();

    // Runs on every resume; the main-thread callback means UI code can react to the published
    // event directly.
    mNotifyService.fetchNotifyCount(new IRpcService.Callback<NotifyCountBean>() {
      @Override
      public void onSuccess(NotifyCountBean bean) {
        // Keeps the latest bean in memory for other screens to read.
        MemoryStorage.getInstance().put("CACHE_NOTIFY_COUNT_INFO", bean);
        int oldCount = SharedStorage.getInstance().getIntOrDefault("notify_count", 0);
        // Compares against the stored count before it is overwritten below. For example, a stored
        // 3 and a new 5 reset the profile dot to unclicked, then 5 is stored.
        if (oldCount != bean.getCount()) {
          // 说明有变化啊
          SharedStorage.getInstance().putBoolean("notify_profile_dot_clicked", false);
        }
        EventPublish.publish("EVENT_NOTICE_COUNT_HAS_CHANGE", bean);
        SharedStorage.getInstance().putInt("notify_count", bean.getCount());
      }

      @Override
      public void onFailure(Exception e, NotifyCountBean bean) {

      }

      @Override
      public void onComplete(boolean success) {

      }
    });

    SharedStorage.getInstance().putBoolean("cold_start_flag", false);
    // startService can throw when the app counts as being in the background. The catch logs the
    // background state and the activity stack, and reports the exception to Bugly instead of
    // crashing.
    try {
      Intent intent = new Intent(getContext(), AppStateObserveService.class);
      getContext().startService(intent);
    } catch (Exception e) {
      L.e("startService", "app是否在后台:"
          + ActivityStack.isBackground());
      ActivityStack.logStack();
      CrashReport.postCatchedException(e);
    }
  }
}

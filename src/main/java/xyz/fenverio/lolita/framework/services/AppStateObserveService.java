/*
 * Runs as a sticky background service that tracks whether the app is in the foreground or
 * background through ActivityStack callbacks and reacts to each switch. On resume it stores an
 * elapsed-realtime timestamp, prepares the infra token, restarts a video that PlayerManager marks
 * as paused and enables IM. On pause it logs the time spent in the foreground as a usage stat,
 * pauses or releases the player and disables IM. While alive it forwards Firebase tokens to
 * AppsFlyer. On destroy it unregisters both listeners and hooks a KeepLiveWatchRecovery onto the
 * top BaseActivity, so the service is started again when that activity resumes.
 */
package xyz.fenverio.lolita.framework.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.elnenia.android.lib.ContextProvider;
import cn.elnenia.android.lib.activity.ActivityStack;
import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.activity.permisstion.activities.PermissionDelegate;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.UnConsumedEventListener;
import cn.elnenia.android.lib.utils.L;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.imsdk.KwaiIMManager;
import com.velbeno.gifshow.log.LogManager;
import com.velbeno.gifshow.log.utils.SafeTask;

import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.login.helper.token.TokenPrepareManager;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.framework.applist.AppListCollector;
import xyz.fenverio.lolita.framework.applist.AppListPermissionCallback;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.qahelper.QADebugBridge;
import xyz.fenverio.lolita.framework.services.watch.KeepLiveWatchRecovery;

// 伪保活服务
public class AppStateObserveService extends Service implements ActivityStack.OnStackChangedListener {

  /**
   * Elapsed-realtime milliseconds of the latest switch to the foreground. onAppPause subtracts it
   * from the current time, so a resume at 10000 followed by a pause at 25000 logs a duration of
   * 15000. elapsedRealtime is monotonic, so changes to the wall clock do not skew the result.
   */
  private long resumeTimestamp = 0;


  /**
   * Passes Firebase tokens published on the event bus to AppsFlyer. The value must be a String.
   * Exceptions are only printed, so a failed update never reaches the publisher.
   */
  private UnConsumedEventListener<String> tokenUpdateListener = new UnConsumedEventListener<String>() {
    @Override
    public void onUnconsumedEvent(String key, String value) {
      try {
        AppsFlyerLib.getInstance().updateServerUninstallToken(AppStateObserveService.this.getApplicationContext()
          , value);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    L.i("AppUsageState", "StateObserverServers创建了");
    resumeTimestamp = SystemClock.elapsedRealtime();

    // 注册观察者
    ActivityStack.addStackChangedListener(this);

    // 用来传递Token到 AppsFlyerLib
    EventPublish.register("firebase_messaging_token_update", tokenUpdateListener);
    // Sends the token that is current at creation once right away. A null or empty token is
    // skipped, and any exception is only printed, so creation still continues.
    try {
      String token = FirebaseInstanceId.getInstance().getToken();
      if (!TextUtils.isEmpty(token)) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(this.getApplicationContext(), token);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // 手动触发一次前台回调
    onAppResume();

    // 获取App列表数据
    AppListCollector appListCollector = AppListCollector.getInstance();
    L.i("AppListCollector", "observer...");
    // The check uses the collector's own context, and AppListPermissionCallback decides what
    // happens when the storage permission is granted or denied.
    PermissionDelegate.checkPermission(appListCollector.mContext, new AppListPermissionCallback(appListCollector),
      "android.permission.READ_EXTERNAL_STORAGE");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    L.i("AppUsageState", "StateObserverServers start command");
    // START_STICKY asks the system to recreate the service after killing it; the intent may then
    // be null, which is fine because it is not read.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    L.i("AppUsageState", "StateObserverServers销毁了");

    // 注销观察者
    ActivityStack.removeStackChangedListener(this);
    EventPublish.unRegister("firebase_messaging_token_update", tokenUpdateListener);

    // 保活机制
    KeepLiveWatchRecovery keepLiveWatchRecovery = new KeepLiveWatchRecovery();
    // The restart task uses the context from ContextProvider instead of this service, because this
    // instance is being torn down when the task runs later.
    SafeTask runnable = new SafeTask() {
      @Override
      public void execute() {
        Intent intent = new Intent(ContextProvider.getContext(), AppStateObserveService.class);
        ContextProvider.getContext().startService(intent);
      }
    };
    // 观察栈顶Activity, 其恢复时重新拉起服务
    if (keepLiveWatchRecovery.mWatchActivity == null) {
      // Only a BaseActivity can be watched, because addLifecycleObserver is called on that type.
      // When the top of the stack is null or another type, no restart is scheduled.
      Activity activity = ActivityStack.takeInstance();
      if (activity instanceof BaseActivity) {
        L.i("KeepLiveWatchRecovery", "KeepLive 观察成功");
        keepLiveWatchRecovery.mWatchActivity = (BaseActivity) activity;
        keepLiveWatchRecovery.mPaddingRunnable = runnable;
        keepLiveWatchRecovery.mWatchActivity.addLifecycleObserver(keepLiveWatchRecovery);
      }
    }
  }

  @Override
  public void onPush(Activity activity) {
    // Opening any activity other than DetailActivity stops feed playback. A playing video is
    // paused with false, unlike the true passed in onAppPause, and a video that is still loading
    // or not ready is released.
    if (!(activity instanceof DetailActivity)) {
      if (PlayerManager.getInstance().isPlaying()) {
        PlayerManager.getInstance().pause(false);
      } else if (PlayerManager.getInstance().isLoading() ||
        !PlayerManager.getInstance().isPlayerReady()) {
        PlayerManager.getInstance().releasePlayer();
      }
    }
  }

  @Override
  public void onStackGonnaEmpty(Activity activity) {
    L.i("AppUsageState", "Activity栈即将清空");
  }

  /**
   * 切换到了后台的时候
   */
  @Override
  public void onAppPause() {
    // 在切换状态前 打Log记录时间 app计时器
    ClientStat.AppUsageStatEvent appUsageStatEvent = new ClientStat.AppUsageStatEvent();
    // Foreground time for this session: the current elapsed realtime minus the value stored by the
    // last onAppResume.
    appUsageStatEvent.duration = SystemClock.elapsedRealtime() - resumeTimestamp;
    ClientStat.StatPackage statPackage = new ClientStat.StatPackage();
    statPackage.appUsageStatEvent = appUsageStatEvent;
    LogManager.getInstance().logStat(statPackage);

    // The same branching as onPush: a playing video is paused, and a loading or unprepared one is
    // released so it does not keep loading in the background.
    if (PlayerManager.getInstance().isPlaying()) {
      L.i("AppUsageState", "因App进入后台 故暂停视屏播放");
      PlayerManager.getInstance().pause(true);
    } else if (PlayerManager.getInstance().isLoading()
      || !PlayerManager.getInstance().isPlayerReady()) {
      L.i("AppUsageState", "因App进入后台 且视频加载中,故释放视频");
      PlayerManager.getInstance().releasePlayer();
    }

    // 禁用IM, 隐藏QA桥接
    KwaiIMManager.getDefault().setEnabled(false);
    QADebugBridge.hideFloatingButton();
    L.i("AppUsageState", "App 已经至于后台");
  }

  /**
   * 切换到前台的时候
   */
  @Override
  public void onAppResume() {
    // Restarts the usage timer that onAppPause reads.
    resumeTimestamp = SystemClock.elapsedRealtime();

    // 获取infra_token
    TokenPrepareManager.getInstance().prepareInfraToken();

    L.i("AppUsageState", "isPrepared:" + PlayerManager.getInstance().isPlayerReady()
      + " isPause:" + PlayerManager.getInstance().isPlayerIdle() + " isPauseBySystem:" + PlayerManager
      .getInstance().paused);

    // 被系统暂停的视频恢复播放
    if (PlayerManager.getInstance().isPlayerReady() && PlayerManager.getInstance().isPlayerIdle()
      && PlayerManager.getInstance().paused) {
      PlayerManager.getInstance().playCurrent();
    }

    // QA桥接
    if (ScreenSize.isDebugMode() || ScreenSize.isTestMode()) {
      QADebugBridge.showFloatingButton();
    }

    // 启用IM
    KwaiIMManager.getDefault().setEnabled(true);
    L.i("AppUsageState", "App 唤醒到前台");
  }

  @Override
  public void onPop(Activity activity) {
  }
}

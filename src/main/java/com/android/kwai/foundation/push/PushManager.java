/*
 * Singleton setup for the push SDK. initialize stores the application context, config and router,
 * then submits a background check that pulls and prunes cached messages. Only in the process whose
 * name equals the package name does it register a screen-on/unlock receiver and an activity-stack
 * listener. The first activity pushed after initialize posts a 10-second delayed cold-start task
 * to the main looper. That task enqueues the unique periodic pull work when push is enabled and
 * requests a Firebase instance-ID token, which onTokenReceived broadcasts. Each push of the
 * configured main activity sends the upload-token broadcast.
 */
package com.android.kwai.foundation.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import cn.elnenia.android.lib.activity.ActivityStack;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.push.channels.PushChannel;
import com.android.kwai.foundation.push.channels.pull.PullManager;
import com.android.kwai.foundation.push.channels.pull.worker.PushPullWorker;
import com.android.kwai.foundation.push.model.util.PushMessageUtils;
import com.android.kwai.foundation.push.notification.receiver.UnlockReceiver;
import com.android.kwai.foundation.push.router.PushRouter;
import com.android.kwai.foundation.push.token.broadcast.PushTokenBroadcastHelper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.kwai.android.foundation.concurrent.ThreadPools;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.EventListener;

public final class PushManager {
  public Context appContext;
  public PushConfig config;

  /**
   * The only instance is the one SingletonHolder creates, so every caller shares the fields set by
   * initialize.
   */
  private PushManager() {}

  /** 执行初始化操作 */
  public final void initialize(Context context, PushConfig config, PushRouter router) {
    L.d("KwaiPush", "initialize() called with: context = [" + context + "], config = [" + config + "]");
    // Only the application context is kept, so the static singleton never holds an activity;
    // BaseNotificationBuilder reads this field through the singleton to load channel names.
    this.appContext = context.getApplicationContext();
    this.config = config;
    this.router = router;
    // Re-armed on every initialize, so the next pushed activity schedules the cold-start work
    // again.
    this.isColdStart = true;
    // The handler is bound to the main looper, so the delayed cold-start task runs on the UI
    // thread whichever thread called initialize.
    this.mainHandler = new Handler(Looper.getMainLooper());

    // Submitted before the process-name check, so the pull and cleanup run in every process that
    // calls initialize, possibly while the rest of initialize is still running.
    ThreadPools.submitToFixed(this::checkCachedMessages);

    // 把SDK的一些初始化工作放到主进程
    if (appContext.getPackageName().equals(getCurrentProcessName(context))) {
      // 注册屏幕点亮/解锁广播监听器
      registerReceiver(context);

      // 在进行启动一个App页面时执行我们的启动逻辑
      ActivityStack.addStackChangedListener(new ActivityStack.OnStackChangedAdapter() {
        @Override
        public final void onPush(Activity activity) {
          super.onPush(activity);
          L.d("KwaiPush", "onPush() called with: activity = [" + activity + "]");

          // 冷启动时延时10s执行启动逻辑
          L.d("KwaiPush", "onPush: isColdStart = " + isColdStart + ", isPushEnable = "
              + PushManager.this.config.isPushEnabled());
          // The flag is cleared before posting, so activities pushed during the 10-second wait
          // post nothing more; only the first push after initialize schedules work.
          if (isColdStart) {
            isColdStart = false;

            // The delay is 10 * 1000 = 10,000 ms after the first activity appears.
            mainHandler.postDelayed(this::scheduleColdStart, 10 * 1000);
          }

          // 主页打开时发送Push Token相关的广播
          if (activity.getClass() == PushManager.this.config.getMainActivityClass()) {
            // Uses an exact class comparison, so a subclass of the configured main activity does
            // not match; this fires on every push of that activity, not only the first.
            onMainActivityCreate();
          }
        }

        /** 执行冷启动时的一些逻辑 */
        private void scheduleColdStart() {
          L.d("KwaiPush", "onAppColdStarted() called");

          // 开启周期性的拉消息任务
          if (PushManager.this.config.isPushEnabled()) {
            // isPushEnabled is read when the delayed task runs, not at initialize, so a config
            // change within those 10 seconds is honoured.
            L.d("PushPullManager", "startPeriodicWork() called");
            Constraints.Builder constraintsBuilder = new Constraints.Builder();
            // With a CONNECTED constraint the pull worker runs only while a network is available.
            constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
            Constraints constraints = constraintsBuilder.build();
            // Every 15 minutes, WorkManager's shortest period.
            PeriodicWorkRequest periodicWorkRequest =
                new PeriodicWorkRequest.Builder(PushPullWorker.class, 15, TimeUnit.MINUTES)
                    .setConstraints(constraints).build();
            // Throws IllegalStateException (from the posted callback on the main looper) when
            // WorkManager was never initialized (its initializer provider is in the manifest).
            WorkManager workManager = WorkManager.getInstance(appContext);
            // KEEP under the fixed name "push-pull" leaves an already-enqueued schedule untouched,
            // so repeated cold starts do not reset the 15-minute period.
            workManager.enqueueUniquePeriodicWork("push-pull", ExistingPeriodicWorkPolicy.KEEP,
                periodicWorkRequest);
          }

          // 尝试获取Push Token
          final FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
          // The token is requested whether or not push is enabled; with no executor given, the
          // completion listener runs on the main thread.
          instanceId.getInstanceId()
              .addOnCompleteListener(task -> onTokenReceived(task));
        }
      });
    }
  }

  /**
   * 在Main界面打开的时候触发
   */
  private void onMainActivityCreate() {
    L.d("KwaiPush", "onMainActivityCreate() called");

    PushTokenBroadcastHelper.sendUploadTokenBroadcast2();
  }

  /**
   * Stays null until initialize assigns it.
   */
  public Handler mainHandler;

  /** 检查缓存的Push消息 */
  private void checkCachedMessages() {
    // Messages are pulled first and only then is the stored set pruned of invalid ones, so freshly
    // pulled messages are also checked.
    L.d("KwaiPush", "checkCachedMessages() called");

    // 进行被动推送的消息获取和存储
    PullManager.pullMessages();
    // 进行消息的检查和更新
    PushMessageUtils.clearInvalidPushMessages(appContext);
  }

  // Push Token获取完成的回调
  private static void onTokenReceived(Task task) {
    // A failed task is logged with its exception and no token broadcast is sent.
    if (!task.isSuccessful()) {
      L.e("KwaiPush", "getInstanceId failed", task.getException());
      return;
    }

    if (task.getResult() == null) {
      L.w("KwaiPush", "onAppColdStarted: result is null");
      return;
    }

    // The Task is a raw type, so its result is cast to InstanceIdResult to read the token.
    final String firebaseToken = ((InstanceIdResult) task.getResult()).getToken();
    L.d("KwaiPush", "onAppColdStarted: token = " + firebaseToken);
    // The token is broadcast with the FIREBASE channel name so receivers know which push channel
    // it belongs to.
    PushTokenBroadcastHelper.sendRegisterTokenBroadcast2(PushChannel.FIREBASE.name, firebaseToken);
  }

  /**
   * Push SDK的配置
   */
  public interface PushConfig {
    String getAppKey();

    String getAppId();

    String getChannel();

    boolean isPushEnabled();

    boolean isPullEnabled();

    boolean isContentPushEnabled();

    /** Whether content messages (type 2) are shown before the others; off unless overridden. */
    default boolean isContentPriorityEnabled() {
      return false;
    }

    EventListener.Factory getOkHttpBuilder();

    /**
     * Compared with == in onPush, so this must return the exact activity class that is launched.
     */
    Class<?> getMainActivityClass();
  }

  /** 注册广播接收器：屏幕点亮/解锁广播接收器 */
  private void registerReceiver(Context context) {
    L.d("KwaiPush", "registerReceiver() called with: context = [" + context + "]");
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
    intentFilter.addAction(Intent.ACTION_USER_PRESENT);
    // Registered at runtime because ACTION_SCREEN_ON is not delivered to manifest-declared
    // receivers.
    context.registerReceiver(new UnlockReceiver(), intentFilter);
  }

  /** 当前Activity是否为冷启动打开的 */
  boolean isColdStart;
  public PushRouter router;

  public static final class SingletonHolder {
    /**
     * Created when SingletonHolder is first loaded; it holds only the application context once
     * initialize has run.
     */
    @SuppressLint("StaticFieldLeak") private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
      return instance;
    }
  }

  /**
   * Returns "" when ActivityManager is unavailable, the process list is null or empty, or no entry
   * has this pid; initialize then skips its main-process setup.
   */
  private static String getCurrentProcessName(Context context) {
    int pid = Process.myPid();
    String processName = "";
    ActivityManager manager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (manager == null) {
      return processName;
    }
    List<ActivityManager.RunningAppProcessInfo> processInfos =
        manager.getRunningAppProcesses();
    if (processInfos == null || processInfos.isEmpty()) {
      return processName;
    }
    for (ActivityManager.RunningAppProcessInfo process : processInfos) {
      // The first entry whose pid matches the current process gives the name.
      if (process.pid == pid) {
        processName = process.processName;
        break;
      }
    }
    return processName;
  }
}

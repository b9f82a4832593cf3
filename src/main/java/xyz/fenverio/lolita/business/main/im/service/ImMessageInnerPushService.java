/*
 * Turns incoming IM messages into local push notifications while the app is in the background.
 * startPushService filters the messages down to sender ids and starts this service with them.
 * onStartCommand posts each sender list to a handler on a private HandlerThread and, when asked,
 * puts the service in the foreground with a minimal notification. On that thread, ServiceHandler
 * fetches each sender's profile synchronously, builds a PushMessage from it, and broadcasts the
 * batch to the app's own push receiver. The main thread then drops the foreground state once the
 * worker queue is empty. The background check repeats at each stage, so returning to the app stops
 * work in progress.
 */
package xyz.fenverio.lolita.business.main.im.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.elnenia.android.lib.ContextProvider;
import cn.elnenia.android.lib.activity.ActivityStack;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.network.SyncResult;
import com.android.kwai.foundation.push.channels.PushChannel;
import com.android.kwai.foundation.push.model.bean.PushMessage;
import com.google.gson.Gson;
import com.kwai.imsdk.msg.KwaiMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.im.connect.ImPushMessageHelper;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.main.profile.apis.IProfileService;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.locale.LanguageHelper;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

public class ImMessageInnerPushService extends Service {
  /**
   * The looper is set in onCreate and read on the main thread in onDestroy and
   * stopForegroundIfIdle.
   */
  private volatile Looper looper;
  private volatile ServiceHandler handler;
  /**
   * The flag is written on the main thread in onStartCommand and stopForegroundIfIdle and read on
   * the worker thread in handleMessage, hence volatile.
   */
  private volatile boolean isForeground;

  @Override
  public void onCreate() {
    super.onCreate();
    HandlerThread thread = new HandlerThread("ImMessagePushService");
    thread.start();

    looper = thread.getLooper();
    handler = new ServiceHandler(looper);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Quitting the looper ends the worker thread; sender lists still in its queue are dropped
    // without notifications.
    looper.quit();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent, as on a system restart of this sticky service, carries no senders to process.
    if (intent == null) {
      return START_STICKY_COMPATIBILITY;
    }

    ArrayList<String> sendlist = intent.getStringArrayListExtra(EXTRA_SENDER_LIST);
    if (sendlist == null || sendlist.isEmpty()) {
      return START_STICKY_COMPATIBILITY;
    }

    // The sender list is handed to the worker thread because buildPushMessage makes blocking
    // network calls.
    Message message = handler.obtainMessage();
    message.obj = sendlist;
    handler.sendMessage(message);

    // The foreground state is entered once per busy period: isForeground stays true until
    // stopForegroundIfIdle clears it, so later starts only queue their senders.
    if (intent.getBooleanExtra(EXTRA_START_FOREGROUND, false)
        && !isForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      isForeground = true;

      Intent toHome = new Intent(this, HomeActivity.class);
      toHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      toHome.putExtra("is_from_push", true);
      PendingIntent pendingIntent = PendingIntent.getActivity(
          this, 0, toHome, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The channel uses minimum importance with badges, lights and vibration off, so the
        // foreground notification stays unobtrusive.
        NotificationChannel channel = new NotificationChannel(
            PUSH_SERVICE_NOTIFICATION_CHANNEL_ID,
            getString(R.string.push_notify_channel_notify),
            NotificationManager.IMPORTANCE_MIN);
        channel.setShowBadge(false);
        channel.enableLights(false);
        channel.enableVibration(false);
        NotificationManager notificationManager = (NotificationManager) getSystemService(
            NOTIFICATION_SERVICE);
        if (notificationManager != null) {
          notificationManager.createNotificationChannel(channel);
        }
      }

      NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PUSH_SERVICE_NOTIFICATION_CHANNEL_ID);
      builder.setContentIntent(pendingIntent);
      builder = builder.setSmallIcon(R.drawable.notification_icon_small);
      builder.setPriority(Notification.PRIORITY_MIN);

      builder.setCategory(Notification.CATEGORY_MESSAGE);
      builder = builder.setContentTitle(ScreenSize.getAppName()).setContentText(ScreenSize.getAppName());
      // The notification id comes from the first sender in this batch.
      startForeground(ImPushMessageHelper.notificationId(sendlist.get(0)), builder.build());
    }

    return START_STICKY_COMPATIBILITY;
  }

  private void stopForegroundIfIdle() {
    // This runs on the main thread after a broadcast; if more sender lists are still queued on the
    // worker, the service stays in the foreground for them.
    if (!looper.getQueue().isIdle()) {
      return;
    }

    // Passing false leaves the notification posted instead of removing it.
    stopForeground(false);
    isForeground = false;
  }

  /**
   * Returns null, and so no notification, when the app is in the foreground, the profile fetch
   * fails or has no user id, nobody is logged in, or anything throws. It must run off the main
   * thread because syncFetchProfileUserInfo blocks.
   */
  private static PushMessage buildPushMessage(String sender) {
    try {
      ProfileBean.ProfileInfo profileInfo = null;
      if (!ActivityStack.isBackground()) {
        L.e("ImMessagePushService", "only notify while Background!");
      } else {
        IProfileService service = RpcServiceHelper
            .createService(ContextProvider.getContext(), IProfileService.class);
        SyncResult<ProfileBean> result = service.syncFetchProfileUserInfo(sender);
        if (!result.isSuccess()) {
          L.e("ImMessagePushService", "syncFetchProfileUserInfo failed!");
        } else {
          profileInfo = result.getResult().getProfileInfo();
          if (profileInfo == null || TextUtils.isEmpty(profileInfo.getUserId())) {
            L.e("ImMessagePushService", "profileInfo error data!");
            profileInfo = null;
          }
        }
      }

      if (profileInfo == null) {
        return null;
      }

      if (!LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
        L.e("ImMessagePushService", "not Login!");
        return null;
      }

      // Example: sender id 42, own id 7 and a clock value of 1000 give "prm42_7_1000", so repeated
      // messages from one sender get distinct ids.
      String pushId =
          "prm" + profileInfo.getUserId() + "_" +
              LoginManager.SingletonHolder.getInstance().getUserId2() + "_" +
              System.currentTimeMillis();
      String scheme = "lolita";
      String host = "singlechat";
      String leftUserId = LoginManager.SingletonHolder.getInstance().getUserId2();
      String rightUser = new Gson().toJson(profileInfo);
      String uri = new Uri.Builder()
          .scheme(scheme).authority(host).appendPath(leftUserId).appendPath(rightUser)
          .build().toString();

      // A missing name becomes an empty label, so the body text never reads "null".
      String label = profileInfo.getName() == null ? "" : profileInfo.getName();
      String body = CountFormatter.format(ContextProvider.getContext(),
          R.string.im_message_push_notice, label);

      PushMessage message = new PushMessage();
      message.setMessageType(0);
      message.setStyle(2);
      message.setSkipFrequencyControl(true);
      // The message expires one hour after it is built.
      message.setOfflineExpireMillis(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1L));
      message.setId(pushId);
      message.setUri(uri);
      message.setTitle(ScreenSize.getAppName());
      message.setBody(body);
      message.setSmallPicture(ImageUrls.getUrl(profileInfo.getHead()));

      return message;
    } catch (Exception e) {
      L.e("ImMessagePushService", "showNotification", e);
      return null;
    }
  }

  private static final String PUSH_SERVICE_NOTIFICATION_CHANNEL_ID =
      "IM_PUSH_SERVICE_NOTIFICATION_CHANNEL_ID";

  private static final String EXTRA_START_FOREGROUND = "EXTRA_START_FOREGROUND";
  private static final String EXTRA_SENDER_LIST = "EXTRA_SENDER_LIST";

  public static void startPushService(int changeType, List<KwaiMsg> messageList) {
    L.i("ImMessagePushService", "tryScheduleNotification: " + changeType);
    // Background state is checked before filtering and again for each message, so the whole call
    // is dropped if the app comes to the foreground partway through.
    if (!ActivityStack.isBackground()) {
      L.e("ImMessagePushService", "only notify while Background!");
      return;
    }

    if (changeType != 1 && changeType != 2) {
      L.e("ImMessagePushService", "changeType no need notify!");
      return;
    }

    ArrayList<String> sendList = new ArrayList<>();
    // A message is skipped when it is null, has id 0, has a state other than 3, or has no sender.
    // Duplicate senders are kept, and each entry later yields its own push message.
    for (KwaiMsg kwaiMsg : messageList) {
      if (!ActivityStack.isBackground()) {
        L.e("ImMessagePushService", "only notify while Background!");
        return;
      }

      if (kwaiMsg == null) {
        L.e("ImMessagePushService", "scheduleNotification: kwaiMsg null!");
        continue;
      }

      if (kwaiMsg.getId() == 0) {
        L.e("ImMessagePushService", "scheduleNotification: kwaiMsg id 0!");
        continue;
      }

      if (kwaiMsg.getMessageState() != 3) {
        L.e("ImMessagePushService", "scheduleNotification: kwaiMsg not RECEIVED!");
        continue;
      }

      if (TextUtils.isEmpty(kwaiMsg.getSender())) {
        L.e("ImMessagePushService", "scheduleNotification: kwaiMsg no sender!");
        continue;
      }

      sendList.add(kwaiMsg.getSender());
    }

    // The service is not started when no message passed the filters.
    if (sendList.isEmpty()) {
      return;
    }

    Context context = ContextProvider.getContext();
    Intent serviceIntent = new Intent(context, ImMessageInnerPushService.class);
    serviceIntent.putStringArrayListExtra(EXTRA_SENDER_LIST, sendList);
    try {
      // Android 12+ refuses foreground-service starts from the background; a plain start still
      // works while the app is exempt and otherwise fails into the catch below.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
          && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        // This extra makes onStartCommand call startForeground, which a service started with
        // startForegroundService must do.
        serviceIntent.putExtra(EXTRA_START_FOREGROUND, true);
        context.startForegroundService(serviceIntent);
      } else {
        context.startService(serviceIntent);
      }
      L.d("ImMessagePushService", "startService");
    } catch (Exception e) {
      L.e("ImMessagePushService", "startService", e);
    }
  }

  public static void stopPushService() {
    try {
      Context context = ContextProvider.getContext();
      Intent serviceIntent = new Intent(context, ImMessageInnerPushService.class);
      // Stopping the service runs onDestroy, which quits the worker looper.
      context.stopService(serviceIntent);
    } catch (Exception e) {
      e.printStackTrace();
      L.e("ImMessagePushService", "stopService: ", e);
    }
  }

  final class ServiceHandler extends Handler {
    ServiceHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      try {
        @SuppressWarnings("unchecked")
        ArrayList<String> sendList = (ArrayList<String>) msg.obj;
        if (sendList.isEmpty()) {
          return;
        }

        ArrayList<PushMessage> messageList = new ArrayList<>();
        for (String sendId : sendList) {
          // Returning here drops the whole batch, including the messages already built.
          if (!ActivityStack.isBackground()) {
            L.e("ImMessagePushService", "only notify while Background!");
            return;
          }

          PushMessage message = buildPushMessage(sendId);
          if (message != null) {
            messageList.add(message);
          }
        }
        if (messageList.isEmpty()) {
          return;
        }

        Intent intent = new Intent("kwai.intent.action.PROCESS_PUSH");
        // Setting the package limits the broadcast to receivers inside this app.
        intent.setPackage(ContextProvider.getContext().getPackageName());
        intent.putParcelableArrayListExtra("kwai.intent.extra.PUSH_MESSAGE", messageList);
        intent.putExtra("kwai.intent.extra.PUSH_PROVIDE", PushChannel.API.name);
        ContextProvider.getContext().sendBroadcast(intent);
        L.i("ImMessagePushService", "sendBroadcast: im push");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isForeground) {
          // The check runs on the main looper; by the time it runs, the worker queue shows whether
          // more batches are waiting.
          new Handler(Looper.getMainLooper()).post(ImMessageInnerPushService.this::stopForegroundIfIdle);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The chosen language is applied again after a configuration change, so resource strings read
    // through this service, such as the channel name, keep using it.
    LanguageHelper.applyCurrentLanguage(this);
  }

  @Override
  protected void attachBaseContext(Context base) {
    // The base context is wrapped so the service starts out in the app's chosen language.
    super.attachBaseContext(LanguageHelper.applyCurrentLanguage(base));
  }
}

/*
 * Template for building push notifications. createNotification validates its inputs and derives
 * the notification ID and PendingIntent request code from the message ID. On Android 8+ it picks
 * and registers a channel by message type, then fills the common builder fields. Last, it hands
 * the builder to the subclass's decorate and returns the ID paired with the builder. Posting the
 * notification is left to the caller.
 */
package com.android.kwai.foundation.push.notification.builder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Pair;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.push.PushManager;
import com.android.kwai.foundation.push.R;
import com.android.kwai.foundation.push.model.bean.PushMessage;

/** 通知栏的创建/改造构造器 */
public abstract class BaseNotificationBuilder {
  /**
   * 创建通知栏的构造器，返回通知ID和构造器
   *
   * @param context
   * @param message
   * @param notifyIntent
   * @return
   */
  public final Pair<Integer, NotificationCompat.Builder> createNotification(Context context,
                                                                            PushMessage message,
                                                                            Intent notifyIntent) {
    L.d("PushNotification", "create() called with: context = [" + context + "], message = ["
        + message + "], intent = [" + notifyIntent + "]");
    // Any null argument yields null rather than a Pair, so callers must check the result before
    // posting.
    if (context == null || message == null || notifyIntent == null) {
      L.e("PushNotification", "create: at lest one of the params is null!");
      return null;
    }

    // The same message ID always gives the same notification ID and request code. A repeated
    // message therefore replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes the
    // intent extras. Different IDs whose hashes collide would also share one notification.
    final int notifyId = message.getId().hashCode();
    final PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, notifyIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // Used as-is below API 26, where the builder ignores channels, and kept when no
    // NotificationManager is available.
    String channelId = "default_push_sdk_notify_channel";
    int messageType = message.getMessageType();

    // 在Android 8及其以上版本需要指定NotificationChannel
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = null;
      // Channel names are loaded from the singleton's application context, not the passed context,
      // so PushManager.initialize must have run first.
      final Context realContext = PushManager.SingletonHolder.getInstance().appContext;
      String channelName;
      String channelIdStr;
      // Types 0 and 1 share channel "push_notification" and type 2 uses "push_selected". Any other
      // type, e.g. 5, falls to the default channel named after the app.
      switch (messageType) {
        case 0:
        case 1:
          channelName = realContext.getString(R.string.push_notify_channel_notify);
          channelIdStr = "push_notification";
          channel = new NotificationChannel(channelIdStr, channelName, NotificationManager.IMPORTANCE_HIGH);
          break;
        case 2:
          channelName = realContext.getString(R.string.push_notify_channel_selected);
          channelIdStr = "push_selected";
          channel = new NotificationChannel(channelIdStr, channelName, NotificationManager.IMPORTANCE_HIGH);
          break;
        default:
          channelName = realContext.getString(R.string.app_name);
          channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
          break;
      }

      // 默认配置：开启闪灯，开启震动，支持角标
      channel.enableLights(true);
      // Lights, vibration and badge are set on every channel object before it is registered.
      channel.enableVibration(true);
      channel.setShowBadge(true);

      final NotificationManager nm = (NotificationManager) realContext.getSystemService(Context
          .NOTIFICATION_SERVICE);
      // 只有成功创建了channel才使用它的ID
      if (nm != null) {
        // Re-registering an existing channel ID does not change its importance, lights or
        // vibration, so these settings take effect only the first time a channel is created.
        nm.createNotificationChannel(channel);
        channelId = channel.getId();
      }
    }

    // 指定通知栏的PendingIntent和SmallIcon
    final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
    builder.setContentIntent(contentIntent);
    // Auto-cancel removes the notification when tapped; the title doubles as ticker text.
    NotificationCompat.Builder notifyBuilder =
        builder.setAutoCancel(true).setSmallIcon(R.drawable.notification_icon_small).setTicker(message.getTitle());
    // 设置通知栏显示的优先级、分类、标题和内容
    notifyBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
    notifyBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
    // The builder methods return the same builder, so reassigning notifyBuilder keeps a single
    // instance.
    notifyBuilder = notifyBuilder.setContentTitle(message.getTitle()).setContentText(message.getBody());
    notifyBuilder.setVibrate(new long[] {});

    // 交给子类进行装饰
    decorate(context, message, notifyBuilder);

    // decorate runs after all the shared fields are set, so a subclass can override any of them,
    // such as the large icon, before the pair is returned.
    return new Pair<>(notifyId, notifyBuilder);
  }

  /**
   * 由子类对通知栏构造器进行装饰
   *
   * @param context
   * @param message
   * @param builder
   */
  protected abstract void decorate(Context context, PushMessage message, NotificationCompat.Builder builder);

}

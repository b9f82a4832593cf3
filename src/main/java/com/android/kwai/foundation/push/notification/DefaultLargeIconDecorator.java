/*
 * Notification decorator that always sets the large icon to the bundled drawable, whatever the
 * message holds. BaseNotificationBuilder.createNotification calls it after the shared fields are
 * filled.
 */
package com.android.kwai.foundation.push.notification;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.push.R;
import com.android.kwai.foundation.push.model.bean.PushMessage;
import com.android.kwai.foundation.push.notification.builder.BaseNotificationBuilder;

public final class DefaultLargeIconDecorator extends BaseNotificationBuilder {
  @Override
  public final void decorate(Context context, PushMessage message, NotificationCompat.Builder builder) {
    L.d("PushNotification", "decorate() called with: context = [" + context + "], message = ["
        + message + "], builder = [" + builder + "]");
    // The resource is decoded again on every call; nothing is cached.
    builder.setLargeIcon(
        BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon_large));
  }
}

/*
 * Decorator that downloads the message's small-picture URL and uses it as the notification's large
 * icon. It runs synchronously inside createNotification, on whichever thread builds the
 * notification.
 */
package com.android.kwai.foundation.push.notification;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.push.model.bean.PushMessage;
import com.android.kwai.foundation.push.notification.builder.BaseNotificationBuilder;
import com.android.kwai.foundation.push.image.RemoteBitmapHelper;

/** 下载图片并作为通知大图标 */
public final class RemotePictureDecorator extends BaseNotificationBuilder {
  @Override
  public final void decorate(Context context, PushMessage message, NotificationCompat.Builder builder) {
    L.d("PushNotification", "decorate() called with: context = [" + context + "], message = ["
        + message + "], builder = [" + builder + "]");
    final String smallImageUrl = message.getSmallPicture();
    // With a null or empty URL the builder keeps no large icon at all, since this decorator sets
    // no default.
    if (TextUtils.isEmpty(smallImageUrl)) {
      L.w("PushNotification", "decorate: smallImageUrl is null");
      return;
    }

    // 同步加载大图标
    builder.setLargeIcon(RemoteBitmapHelper.loadBitmapSync(context, smallImageUrl));
  }
}

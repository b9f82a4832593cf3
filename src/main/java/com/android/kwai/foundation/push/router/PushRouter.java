package com.android.kwai.foundation.push.router;

import android.content.Intent;

import com.android.kwai.foundation.push.model.bean.PushMessage;

/** 推送路由器，为通知提供点击后的Intent和通知ID */
public interface PushRouter {
  /**
   * 根据传入的字符串生成通知点击后的Intent
   * @param data
   * @return
   */
  Intent buildIntent(String data);

  /**
   * 根据PushMessage重新指定通知ID
   *
   * @param notificationId
   * @param message
   * @return
   */
  int resolveNotificationId(int notificationId, PushMessage message);
}

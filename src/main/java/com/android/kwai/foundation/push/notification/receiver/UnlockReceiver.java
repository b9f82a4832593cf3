/*
 * Receiver for screen-on and user-present broadcasts. It asks the SDK to show pending push
 * notifications once the device is usable. Screen-on counts only when the keyguard is not
 * restricting input, while user-present always counts. The show broadcast is sent from the fixed
 * thread pool rather than on onReceive's thread.
 */
package com.android.kwai.foundation.push.notification.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.push.core.broadcast.PushBroadcastHelper;
import com.kwai.android.foundation.concurrent.ThreadPools;

/** 屏幕点亮/解锁广播接收器 */
public final class UnlockReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
    L.d("PushUnlockReceiver", "onReceive() called with: context = [" + context + "], intent"
        + ".getAction() = [" + intent.getAction() + "]");
    final Runnable showPushRunnable = UnlockReceiver::showPushNotification;

    // A screen-on while locked is ignored; the ACTION_USER_PRESENT sent after unlocking triggers
    // the show instead.
    if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_ON)) {
      // 判断系统是否锁屏
      final KeyguardManager keyguardManager =
          (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
      // A missing KeyguardManager is treated like a locked screen, so nothing is shown.
      if (keyguardManager != null && !keyguardManager.inKeyguardRestrictedInputMode()) {
        ThreadPools.submitToFixed(showPushRunnable);
      } else {
        L.w("PushUnlockReceiver", "onReceive: keyguardManager is null or is "
            + "inKeyguardRestrictedInputMode");
      }
    } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_USER_PRESENT)) {
      ThreadPools.submitToFixed(showPushRunnable);
    }
  }

  /** 显示通知栏的Push消息 */
  private static void showPushNotification() {
    L.d("PushUnlockReceiver", "onReceive: try to show push notification.");
    // Only a broadcast is sent here; whatever receives it decides which notifications to show.
    PushBroadcastHelper.sendPushShowBroadcast();
  }
}

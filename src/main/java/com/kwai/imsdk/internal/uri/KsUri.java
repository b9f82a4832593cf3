package com.kwai.imsdk.internal.uri;

import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;

public final class KsUri {
  public String target;
  public int targetId;

  public KsUri(String uriString) {
    if (!uriString.startsWith("ks://")) {
      throw new IllegalArgumentException("Invalid uri format.");
    }

    int targetEnd = uriString.lastIndexOf('/');
    target = uriString.substring(5, targetEnd);
    try {
      // A non-numeric id is only logged, which leaves targetId at 0.
      targetId = Integer.valueOf(uriString.substring(targetEnd + 1));
    } catch (NumberFormatException e) {
      MyLog.e(e);
    }
  }

  public static boolean isKsUri(String uriString) {
    return !TextUtils.isEmpty(uriString) && uriString.startsWith("ks://");
  }
}

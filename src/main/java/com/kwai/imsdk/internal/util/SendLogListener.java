/*
 * Send callback that only logs. Success, failure and upload progress each go to AppLog.debug as
 * one line built from the message or file.
 */
package com.kwai.imsdk.internal.util;

import com.kwai.imsdk.SendCallback;
import com.kwai.imsdk.internal.UploadFileMsg;
import com.kwai.imsdk.msg.KwaiMsg;

public final class SendLogListener extends SendCallback {
  @Override
  public final void onSuccess(KwaiMsg kwaiMsg) {
    AppLog.debug("onSendSuccess:" + kwaiMsg);
  }

  @Override
  public final void onFailure(KwaiMsg kwaiMsg, int errorCode, String message) {
    // The error code and message are joined with no separator, so code 3 and message "x" log
    // "error:3x".
    AppLog.debug("onSendFailed:" + kwaiMsg + ", error:" + errorCode + message);
  }

  @Override
  public final void onProgress(UploadFileMsg file, float progress) {
    AppLog.debug("onUploadProgress:" + file + ", progress:" + progress);
  }
}

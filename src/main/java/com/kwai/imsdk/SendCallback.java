/*
 * Send outcome callback: success, or failure with code and message, plus an upload progress hook
 * that does nothing by default.
 */
package com.kwai.imsdk;

import com.kwai.imsdk.internal.UploadFileMsg;
import com.kwai.imsdk.msg.KwaiMsg;

public abstract class SendCallback extends BaseCallback {

    public abstract void onSuccess(KwaiMsg msg);

    public abstract void onFailure(KwaiMsg msg, int errorCode, String errorMsg);

    public void onProgress(UploadFileMsg uploadFileMsg, float percent) {
    }
}

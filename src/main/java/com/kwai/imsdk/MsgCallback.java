/*
 * Message result callback: subclasses must implement onSuccess and onFailure, while onInserted and
 * onUpdated do nothing by default.
 */
package com.kwai.imsdk;

import com.kwai.imsdk.msg.KwaiMsg;

import java.util.List;

public abstract class MsgCallback {

    public void onInserted(List<KwaiMsg> messages) {
    }

    public void onUpdated(List<KwaiMsg> messages) {
    }

    public abstract void onSuccess(List<KwaiMsg> messages);

    public abstract void onFailure(List<KwaiMsg> messages, int errorCode, String errorMsg);

}

/*
 * Result callback for message loads: a list on success, or an error code and message.
 */
package com.kwai.imsdk;

import com.kwai.imsdk.msg.KwaiMsg;

import java.util.List;

public interface MessageCallback {
    void onSuccess(List<KwaiMsg> msgs);
    void onError(int errorCode, String errorMsg);
}

package com.android.kwai.foundation.push.model.bean;

import android.support.annotation.Keep;

import com.android.kwai.foundation.push.framwork.base.bean.PushBaseBean;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the pull API (rest/lolita/push/get): the pending messages of this device. Starts
 * empty, so an answer without "push_messages" hands on no message.
 */
@Keep
public class PushMessageList extends PushBaseBean {

    /**
     * Gson fills this from the push_messages array; when that key is absent, the initial empty
     * list stays, so callers can iterate without a null check.
     */
    @SerializedName("push_messages")
    private List<PushMessage> pushMessages = new ArrayList<>();

    public List<PushMessage> getPushMessages() {
        return pushMessages;
    }
}

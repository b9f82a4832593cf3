/*
 * Tracks a user's read sequence and own maximum sequence toward one target, plus whether the read
 * ACK succeeded. toJson and fromJson use the same five keys, so a JSON string from toJson rebuilds
 * an equal state through the string constructor.
 */
package com.kwai.imsdk.internal.data;

import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述一个用户自己针对一个target读写消息的情况
 */
public class MsgSeqInfo implements JsonSerializable, Serializable {


    /**
     * 已读消息序列号(自己针对target)
     */
    protected long readSeq = -1L;

    /**
     * 自己写的消息的最大序列号(自己针对target)
     */
    protected long maxSeq = -1L;

    /**
     * 目标id
     */
    protected String target = "";

    /**
     * 目标类型
     */
    protected int targetType = -1;

    /**
     * 标识是否发送已读ACK成功，默认是true
     */
    protected boolean sendReadAckSuccess = true;

    public MsgSeqInfo() {
    }

    /**
     * A null, empty or unparsable string leaves every field at its initializer default, because
     * the constructor ignores the result of fromJson.
     */
    public MsgSeqInfo(String jsonString) {
        fromJson(jsonString);
    }

    public MsgSeqInfo(String target, int targetType) {
        this.target = target;
        this.targetType = targetType;
    }

    public final long getReadSeq() {
        return readSeq;
    }

    public final void setReadSeq(long readSeq) {
        this.readSeq = readSeq;
    }

    public final long getMaxSeq() {
        return maxSeq;
    }

    public final void setMaxSeq(long maxSeq) {
        this.maxSeq = maxSeq;
    }

    public final String getTarget() {
        return target;
    }

    public final int getTargetType() {
        return targetType;
    }

    public final boolean isSendReadAckSuccess() {
        return sendReadAckSuccess;
    }

    public final void setSendReadAckSuccess(boolean sendReadAckSuccess) {
        this.sendReadAckSuccess = sendReadAckSuccess;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("readSeq", readSeq);
            json.put("maxSeq", maxSeq);
            json.put("target", target);
            json.put("targetType", targetType);
            json.put("sendReadAckSuccess", sendReadAckSuccess);
        } catch (JSONException e) {
            MyLog.e(e);
        }

        return json;
    }

    /**
     * Returns false without changing anything when the input is empty or is not a JSON object.
     */
    private boolean fromJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return false;
        }
        try {
            JSONObject src = new JSONObject(jsonString);

            // Missing keys take the same defaults as the field initializers, so {"readSeq":5}
            // gives readSeq 5, maxSeq -1, target "", targetType -1 and sendReadAckSuccess true.
            readSeq = src.optLong("readSeq", -1L);
            maxSeq = src.optLong("maxSeq", -1L);
            target = src.optString("target", "");
            targetType = src.optInt("targetType", -1);
            sendReadAckSuccess = src.optBoolean("sendReadAckSuccess", true);
        } catch (JSONException e) {
            MyLog.e(e);
            return false;
        }
        return true;
    }
}

/*
 * Identifies a message target by sub-business, target id and type. It converts to JSON and back
 * through the keys subBiz, target and targetType.
 */
package com.kwai.imsdk.internal.data;

import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetInfo implements JsonSerializable, Serializable {
    /**
     * 子类型
     */
    public String subBiz;

    /**
     * 目标标识
     */
    public String target;

    /**
     * 目标类型
     */
    public int targetType;

    public TargetInfo(String subBiz, String target, int targetType) {
        this.subBiz = subBiz;
        this.target = target;
        this.targetType = targetType;
    }

    /**
     * On empty or invalid JSON, subBiz and target stay null and targetType stays 0, because the
     * field defaults are never set here.
     */
    public TargetInfo(String jsonString){
        fromJson(jsonString);
    }

    @Override
    public final JSONObject toJson(){

        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject.put removes the key for a null value, so a null subBiz or
            // target is omitted and reads back as "".
            json.put("subBiz", subBiz);
            json.put("target", target);
            json.put("targetType", targetType);
        } catch (JSONException e) {
            MyLog.e(e);
        }

        return json;

    }

    private boolean fromJson(String jsonString){

        if (TextUtils.isEmpty(jsonString)) return false;

        try {
            JSONObject src = new JSONObject(jsonString);

            subBiz = src.optString("subBiz", "");
            target = src.optString("target", "");
            // A missing key falls back to "" for the strings and -1 for the type.
            targetType = src.optInt("targetType", -1);

        } catch (JSONException e) {
            MyLog.e(e);
            return false;
        }
        return true;
    }


}

/*
 * Parses a JSON string once in the constructor into two immutable strings, then answers whether
 * the action asks for a log upload.
 */
package com.kwai.chat.kwailink.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifier data pushed by the link as JSON {"action": ..., "extra": ...}; action "uploadlog" asks
 * the app to upload its logs.
 */
public class PushNotifierData {
    private final String action;
    private final String extraData;

    public PushNotifierData(String json) {
        String a = "";
        String e = "";
        // Malformed or null input is swallowed, leaving both values empty; optString also gives an
        // empty string for a missing key.
        try {
            JSONObject object = new JSONObject(json);
            a = object.optString("action");
            e = object.optString("extra");
        } catch (JSONException | NullPointerException ignored) {
        }
        action = a;
        extraData = e;
    }

    public String getAction() {
        return action;
    }

    public String getExtraData() {
        return extraData;
    }

    /**
     * The match is case-sensitive, so "UploadLog" gives false.
     */
    public boolean isUploadLogAction() {
        return "uploadlog".equals(action);
    }
}

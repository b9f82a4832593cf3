/*
 * Holds the list of KwaiRemindBody entries attached to a message and carries it across processes
 * either as a Parcelable or as JSON. The parcel form is a typed list of bodies, each read back
 * through KwaiRemindBody.CREATOR. The JSON form nests the bodies' own JSON inside a string stored
 * under remind_body.
 */
package com.kwai.imsdk.internal.dataobj;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.internal.data.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KwaiReminder implements Parcelable, JsonSerializable {

    @Deprecated
    public final String legacyText = "";

    public final List<KwaiRemindBody> remindBodies = new ArrayList<>(4);

    public KwaiReminder() {
    }

    /**
     * Copies the given elements into this object's own list, so later edits to the caller's list
     * do not change this reminder.
     */
    public KwaiReminder(List<KwaiRemindBody> remindBodies) {
        this.remindBodies.addAll(remindBodies);
    }

    public KwaiReminder(Parcel in) {
        in.readTypedList(this.remindBodies, KwaiRemindBody.CREATOR);
    }

    public static final Creator<KwaiReminder> CREATOR = new Creator<KwaiReminder>() {
        @Override
        public KwaiReminder createFromParcel(Parcel in) {
            return new KwaiReminder(in);
        }

        @Override
        public KwaiReminder[] newArray(int size) {
            return new KwaiReminder[size];
        }
    };

    @Deprecated
    public KwaiReminder(String jsonStr) {
        parseJson(jsonStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(remindBodies);
    }

    @Override
    public final JSONObject toJson() {
        JSONObject data = new JSONObject();

        try {
            JSONArray array = new JSONArray();
            for (KwaiRemindBody body : remindBodies) {
                array.put(body.toJson());
            }
            // The array is stored as text, giving a shape like remind_body: "[{...},{...}]", which
            // is why parseJson reads it with optString and then parses it a second time.
            data.put("remind_body", array.toString());
        } catch (JSONException e) {
            MyLog.e(e);
        }
        return data;
    }

    private boolean parseJson(String jsonStr) {
        // Null or empty input returns false and leaves the list untouched.
        if (TextUtils.isEmpty(jsonStr)) return false;

        try {
            JSONObject data = new JSONObject(jsonStr);
            // A malformed outer string fails before this point and leaves the list intact. Past
            // this point the list is already cleared, so if remind_body is absent, optString
            // yields an empty string, new JSONArray throws, and the method returns false with an
            // empty list.
            remindBodies.clear();
            String remindBody = data.optString("remind_body");
            JSONArray array = new JSONArray(remindBody);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                KwaiRemindBody body = new KwaiRemindBody(jsonObject);
                remindBodies.add(body);
            }
        } catch (JSONException e) {
            MyLog.e(e);
            return false;
        }

        return true;
    }
}

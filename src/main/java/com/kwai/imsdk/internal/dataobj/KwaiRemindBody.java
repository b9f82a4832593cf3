/*
 * Mention-style reminder entry holding a type, a message id, a target id, a start index and
 * length, a conversation id and type, and a target name. It crosses process boundaries as a
 * Parcelable, whose constructor reads the fields in exactly the order writeToParcel writes them.
 * It round-trips through JSON via the JSONObject constructor and toJson, which share the same
 * keys. Equality considers only type and msgId.
 */
package com.kwai.imsdk.internal.dataobj;

import android.os.Parcel;
import android.os.Parcelable;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.internal.data.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KwaiRemindBody implements Parcelable, JsonSerializable {

    public int type;
    public long msgId;
    public String targetId;
    public int startIndex;
    public int length;

    public String conversationId;
    public int conversationType;
    /**
     * Only the no-argument constructor keeps this empty default; the other constructors overwrite
     * it, and a parcel can set it to null.
     */
    public String targetName = "";

    public KwaiRemindBody() {
    }

    public KwaiRemindBody(int type, long msgId, String targetId, int startIndex, int length, String cId, int ct,
                          String targetName) {
        this.type = type;
        this.msgId = msgId;
        this.targetId = targetId;
        this.startIndex = startIndex;
        this.length = length;
        this.conversationId = cId;
        this.conversationType = ct;
        this.targetName = targetName;
    }

    /**
     * Reads int, long, String, int, int, String, int, String; any change to writeToParcel must
     * keep this sequence identical, or every later field is read from the wrong position.
     */
    public KwaiRemindBody(Parcel in) {
        type = in.readInt();
        msgId = in.readLong();
        targetId = in.readString();
        startIndex = in.readInt();
        length = in.readInt();
        conversationId = in.readString();
        conversationType = in.readInt();
        targetName = in.readString();
    }

    @Deprecated
    public KwaiRemindBody(JSONObject data) {
        type = data.optInt("type");
        msgId = data.optLong("msgId");
        targetId = data.optString("targetId");
        startIndex = data.optInt("start_index");
        length = data.optInt("length");
        conversationType = data.optInt("conversationType");
        conversationId = data.optString("conversationId");
        targetName = data.optString("targetName");
    }

    public static final Creator<KwaiRemindBody> CREATOR = new Creator<KwaiRemindBody>() {
        @Override
        public KwaiRemindBody createFromParcel(Parcel in) {
            return new KwaiRemindBody(in);
        }

        @Override
        public KwaiRemindBody[] newArray(int size) {
            return new KwaiRemindBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(msgId);
        dest.writeString(targetId);
        dest.writeInt(startIndex);
        dest.writeInt(length);
        dest.writeString(conversationId);
        dest.writeInt(conversationType);
        dest.writeString(targetName);
    }

    @Override
    public final JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
            data.put("msgId", msgId);
            data.put("targetId", targetId);
            data.put("start_index", startIndex);
            data.put("length", length);
            data.put("conversationType", conversationType);
            data.put("conversationId", conversationId);
            data.put("targetName", targetName);

        } catch (JSONException e) {
            MyLog.e(e);
        }
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KwaiRemindBody that = (KwaiRemindBody) o;

        if (type != that.type) return false;
        return msgId == that.msgId;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}

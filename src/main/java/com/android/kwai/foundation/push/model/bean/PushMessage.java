/*
 * Carries one push message, filled by Gson from server JSON and passed between components as a
 * Parcelable. Boxed fields keep track of whether the server sent a value. Most numeric and boolean
 * getters turn a missing value into a default, while toString and the parcel keep the raw nulls.
 * The channel and hasShown fields are set locally, and equality and hashing look only at id, title
 * and body.
 */
package com.android.kwai.foundation.push.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

@Keep
public class PushMessage implements Parcelable {

    @SerializedName("id") private String id;
    @SerializedName("title") private String title;
    @SerializedName("body") private String body;
    @SerializedName("uri") private String uri;
    @SerializedName("offlineExpireMillis") private Long offlineExpireMillis;
    @SerializedName("createTime") private Long createTime;
    @SerializedName("image") private String image;
    @SerializedName("style") private Integer style;
    @SerializedName("server_key") private String serverKey;
    @SerializedName("small_picture") private String smallPicture;
    @SerializedName("badge") private Integer badge;
    @SerializedName("heads_up") private Integer headsUp;
    @SerializedName("priority") private Integer priority;
    @SerializedName("skip_frequency_control") private Boolean skipFrequencyControl;
    @SerializedName("push_message_type") private Integer messageType;
    private String channel; // channel is given by local code, not server's response
    private Boolean hasShown; // hasShown is modify by local code, not server's response

    /**
     * Two messages with the same id, title and body are equal even if every other field differs,
     * so hash sets and list lookups treat such copies as duplicates.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PushMessage that = (PushMessage) o;
        return Objects.equals(this.id, that.id) &&
                Objects.equals(this.title, that.title) &&
                Objects.equals(this.body, that.body);
    }

    /**
     * Hashes the same three fields that equals compares; changing one method without the other
     * breaks hash-based collections.
     */
    @Override public int hashCode() {
        return Objects.hash(id, title, body);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Long getOfflineExpireMillis() {
        // A null from a missing JSON key or a null parcel value comes back as 0, so callers never
        // unbox null; for example an absent offlineExpireMillis reads as 0L.
        if (offlineExpireMillis == null) {
            return 0L;
        }
        return offlineExpireMillis;
    }

    public void setOfflineExpireMillis(Long offlineExpireMillis) {
        this.offlineExpireMillis = offlineExpireMillis;
    }

    public Long getCreateTime() {
        // Same null-to-zero rule: a message without createTime reports 0L.
        if (createTime == null) {
            return 0L;
        }
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getStyle() {
        // style, badge, headsUp and priority all map null to 0, so a 0 from these getters can mean
        // either that the server sent 0 or that it sent nothing.
        if (style == null) {
            return 0;
        }
        return style;
    }

    public void setStyle(Integer style) {
        this.style = style;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public String getSmallPicture() {
        return smallPicture;
    }

    public void setSmallPicture(String smallPicture) {
        this.smallPicture = smallPicture;
    }

    public Integer getBadge() {
        if (badge == null) {
            return 0;
        }
        return badge;
    }

    public void setBadge(Integer badge) {
        this.badge = badge;
    }

    public Integer getHeadsUp() {
        if (headsUp == null) {
            return 0;
        }
        return headsUp;
    }

    public void setHeadsUp(Integer headsUp) {
        this.headsUp = headsUp;
    }

    public Integer getPriority() {
        if (priority == null) {
            return 0;
        }
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Boolean getSkipFrequencyControl() {
        // A missing flag reads as false, so this getter returns true only when the value was
        // explicitly set to true.
        if (skipFrequencyControl == null) {
            return false;
        }
        return skipFrequencyControl;
    }

    public void setSkipFrequencyControl(Boolean skipFrequencyControl) {
        this.skipFrequencyControl = skipFrequencyControl;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Boolean getHasShown() {
        // hasShown stays null until local code sets it and reads as false until then;
        // PushMessageUtils relies on this value to leave shown messages out of expiry logging.
        if (hasShown == null) {
            return false;
        }
        return hasShown;
    }

    public void setHasShown(Boolean hasShown) {
        this.hasShown = hasShown;
    }

    /**
     * Unlike the other getters, the null default here is 4 rather than 0, so a message with no
     * type reaches the default branch of PushMessageUtils.isMessageDisabled and is dropped as
     * sneaked.
     */
    public Integer getMessageType() {
        if (messageType == null) {
            // messages without a type fall into the "other" type
            return 4;
        }
        return messageType;
    }

    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so absent values appear as null even where the getters would
        // report 0, false or 4; log lines that concatenate messages show this form.
        return "PushMessage{\n" +
                "id='" + id + "', \n" +
                "title='" + title + "', \n" +
                "body='" + body + "', \n" +
                "uri='" + uri + "', \n" +
                "offlineExpireMillis=" + offlineExpireMillis + ", \n" +
                "createTime=" + createTime + ", \n" +
                "image='" + image + "', \n" +
                "style=" + style + ", \n" +
                "serverKey='" + serverKey + "', \n" +
                "smallPicture='" + smallPicture + "', \n" +
                "badge=" + badge + ", \n" +
                "headsUp=" + headsUp + ", \n" +
                "priority=" + priority + ", \n" +
                "skipFrequencyControl=" + skipFrequencyControl + ", \n" +
                "messageType=" + messageType + ", \n" +
                "channel='" + channel + "', \n" +
                "hasShown=" + hasShown + "\n" +
                '}';
    }

    // Parcelable
    public PushMessage() {
    }

    /**
     * Returns 0 because the parcel holds only strings and boxed values, with no file descriptors.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one for one.
     * Adding, removing or reordering a field here without the same change there shifts every later
     * value. writeString and writeValue both carry null, so unset fields stay null after the trip.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.uri);
        dest.writeValue(this.offlineExpireMillis);
        dest.writeValue(this.createTime);
        dest.writeString(this.image);
        dest.writeValue(this.style);
        dest.writeString(this.serverKey);
        dest.writeString(this.smallPicture);
        dest.writeValue(this.badge);
        dest.writeValue(this.headsUp);
        dest.writeValue(this.priority);
        dest.writeValue(this.skipFrequencyControl);
        dest.writeValue(this.messageType);
        dest.writeString(this.channel);
        dest.writeValue(this.hasShown);
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them; readValue returns Object,
     * either the boxed value or null, hence the casts.
     */
    protected PushMessage(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.body = in.readString();
        this.uri = in.readString();
        this.offlineExpireMillis = (Long) in.readValue(Long.class.getClassLoader());
        this.createTime = (Long) in.readValue(Long.class.getClassLoader());
        this.image = in.readString();
        this.style = (Integer) in.readValue(Integer.class.getClassLoader());
        this.serverKey = in.readString();
        this.smallPicture = in.readString();
        this.badge = (Integer) in.readValue(Integer.class.getClassLoader());
        this.headsUp = (Integer) in.readValue(Integer.class.getClassLoader());
        this.priority = (Integer) in.readValue(Integer.class.getClassLoader());
        this.skipFrequencyControl = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.messageType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.channel = in.readString();
        this.hasShown = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Lets Android rebuild messages from a parcel, for example when PushBroadcastHelper sends a
     * list through putParcelableArrayListExtra; newArray only allocates an array of the given
     * size.
     */
    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
        @Override public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        @Override public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}

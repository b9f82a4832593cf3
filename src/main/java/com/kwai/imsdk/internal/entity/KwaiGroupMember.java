/*
 * Carries one user's membership in one group (nickname, status, role, inviter, timestamps and mute
 * deadline) as public fields that travel as a Parcelable or by Java serialization. The Parcel
 * constructor reads exactly what writeToParcel writes, in the same order, with each nullable
 * timestamp encoded as a flag byte plus a value. Members are identified by the pair of group id
 * and user id; equals and hashCode ignore id and every other field.
 */
package com.kwai.imsdk.internal.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.kwai.middleware.azeroth.utils.StringUtils2;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 群成员信息实体
 */
public class KwaiGroupMember implements Parcelable, Serializable {

    private static final long serialVersionUID = -3557349818440385995L;

    /**
     * Not part of equality: two records with different ids but the same group and user compare
     * equal.
     */
    public String id;
    /**
     * 群id
     */
    public String groupId;
    /**
     * 接入方id
     */
    public int appId;
    /**
     * 用户id
     */
    public String userId;
    /**
     * 用户在群内的昵称
     */
    public String nickName;
    /**
     * 加群时间戳
     */
    public Long joinTime;
    /**
     * 成员状态
     */
    public int status;
    /**
     * 邀请者id
     */
    public String invitedUserId;
    /**
     * 是否针对该群成员免打扰
     */
    public boolean antiDisturbing = false;
    /**
     * 创建时间
     */
    public Long createTime;
    /**
     * 最后修改时间
     */
    public Long updateTime;
    /**
     * 禁言截止时间
     */
    public Long silenceDeadline;

    /**
     * 群内角色
     */
    public int role = 1;

    /**
     * Keeps the defaults: role 1, antiDisturbing false, other numbers zero and references null.
     */
    public KwaiGroupMember() {
    }

    /**
     * Assigns each argument to the same-named field without checks.
     */
    public KwaiGroupMember(String id, String groupId, int appId, String userId, String nickName, Long joinTime, int status, String invitedUserId, boolean antiDisturbing, Long createTime,
                           Long updateTime, Long silenceDeadline, int role) {
        this.id = id;
        this.groupId = groupId;
        this.appId = appId;
        this.userId = userId;
        this.nickName = nickName;
        this.joinTime = joinTime;
        this.status = status;
        this.invitedUserId = invitedUserId;
        this.antiDisturbing = antiDisturbing;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.silenceDeadline = silenceDeadline;
        this.role = role;
    }

    /**
     * Mirrors writeToParcel: the four Long fields use a flag byte, antiDisturbing a single byte,
     * and role comes last.
     */
    protected KwaiGroupMember(Parcel in) {
        id = in.readString();
        groupId = in.readString();
        appId = in.readInt();
        userId = in.readString();
        nickName = in.readString();
        // Example: a joinTime of 42 arrives as byte 1 then long 42; a null one is byte 0 with no
        // long after it, so the next read is status.
        if (in.readByte() == 0) {
            joinTime = null;
        } else {
            joinTime = in.readLong();
        }
        status = in.readInt();
        invitedUserId = in.readString();
        antiDisturbing = in.readByte() != 0;
        if (in.readByte() == 0) {
            createTime = null;
        } else {
            createTime = in.readLong();
        }
        if (in.readByte() == 0) {
            updateTime = null;
        } else {
            updateTime = in.readLong();
        }
        if (in.readByte() == 0) {
            silenceDeadline = null;
        } else {
            silenceDeadline = in.readLong();
        }
        role = in.readInt();
    }

    /**
     * Parcel readers use this to rebuild members; newArray only allocates an array of nulls.
     */
    public static final Creator<KwaiGroupMember> CREATOR = new Creator<KwaiGroupMember>() {
        @Override
        public KwaiGroupMember createFromParcel(Parcel in) {
            return new KwaiGroupMember(in);
        }

        @Override
        public KwaiGroupMember[] newArray(int size) {
            return new KwaiGroupMember[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This order defines the layout; a new field must be added at the same position in the
        // Parcel constructor.
        dest.writeString(id);
        dest.writeString(groupId);
        dest.writeInt(appId);
        dest.writeString(userId);
        dest.writeString(nickName);
        if (joinTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(joinTime);
        }
        dest.writeInt(status);
        dest.writeString(invitedUserId);
        dest.writeByte((byte) (antiDisturbing ? 1 : 0));
        if (createTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(createTime);
        }
        if (updateTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(updateTime);
        }
        // A null silenceDeadline is written as byte 0 alone.
        if (silenceDeadline == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(silenceDeadline);
        }
        dest.writeInt(role);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof KwaiGroupMember) {
            KwaiGroupMember other = (KwaiGroupMember) obj;
            // Requires both groupId and userId to be non-null on this side and equal to the other
            // member's.
            return this.groupId != null && this.groupId.equals(other.groupId) && this.userId != null && this.userId.equals(other.userId);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode over both ids keeps equal members in one bucket; if either id is null or
        // empty, the identity hash is used instead.
        if (!StringUtils2.isEmpty((CharSequence) this.groupId) && !StringUtils2.isEmpty((CharSequence) this.userId)) {
            return Arrays.hashCode(new String[]{this.groupId, this.userId});
        } else {
            return super.hashCode();
        }
    }
}

/*
 * Carries one group's settings, counts, the current user's membership details and several user-id
 * lists as public fields, so it can pass between Android components as a Parcelable or go through
 * Java serialization. writeToParcel and the Parcel constructor must handle the fields in exactly
 * the same order and with the same encodings, because a Parcel holds no field names. equals and
 * hashCode look only at groupId and ignore every other field.
 */
package com.kwai.imsdk.internal.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.kwai.imsdk.group.GroupLabel;
import com.kwai.imsdk.internal.db.GroupLocation;
import com.kwai.middleware.azeroth.utils.StringUtils2;

import java.io.Serializable;
import java.util.List;

/**
 * 群信息实体
 */
public class KwaiGroupInfo implements Parcelable, Serializable {

    /**
     * Fixed so Java serialization accepts previously written instances after compatible class
     * edits; changing it makes such data unreadable.
     */
    private static final long serialVersionUID = -1238712925090132040L;

    /**
     * 群组id
     */
    public String groupId;
    /**
     * 接入方id
     */
    public int appId;
    /**
     * 群名称
     */
    public String groupName;
    /**
     * 群创建者id
     */
    public String masterId;
    /**
     * 群状态
     */
    public int groupStatus = 1;
    /**
     * 群描述信息
     */
    public String description;
    /**
     * 加群权限
     */
    public int joinPermission;
    /**
     * 邀请权限
     */
    public int invitePermission;
    /**
     * 创建时间
     */
    public Long createTime;
    /**
     * 最后修改时间
     */
    public Long lastUpdateTime;
    /**
     * 群类型
     */
    public int groupType = 4;
    /**
     * 禁言状态
     */
    public int forbiddenState = 1;
    /**
     * 成员数
     */
    public int memberCount;
    /**
     * 群最大人数
     */
    public int maxMemberCount;
    /**
     * 群管理员最大人数
     */
    public int maxManagerCount;
    /**
     * 群内昵称
     */
    public String nickName;
    /**
     * 是否只有群管理员能给用户全体用户提醒
     */
    public boolean onlyAdminRemindAll = false;
    /**
     * 是否只有群管理员能更新群设置
     */
    public boolean onlyAdminUpdateSetting = false;
    /**
     * 邀请人id
     */
    public String inviterUid;
    /**
     * 成员角色
     */
    public int role;
    /**
     * 加入群的时间戳
     */
    public Long joinTime;
    /**
     * 扩展字段（客户端直接读写的部分）
     */
    public String extra;
    /**
     * 扩展字段(服务端对客户端开放的读区)
     */
    public String tag;
    /**
     * 群号
     */
    public String groupNo;
    /**
     * 群口号
     */
    public String introduction;
    /**
     * 群头像
     */
    public String groupHeadUrl;
    /**
     * 群在当前用户面前的备注
     */
    public String groupBackName;

    public String groupNamePY;

    public String groupNameAbbr;

    public String groupBackNamePY;

    public String groupBackNameAbbr;

    // 位置信息
    public GroupLocation location;

    /**
     * Parcelled as a typed list through GroupLabel.CREATOR, so GroupLabel must itself be
     * Parcelable.
     */
    public List<GroupLabel> groupLabelList;

    /**
     * The full constructor takes this right after forbiddenState, but the Parcel carries it near
     * the end, after isMuteAll.
     */
    public boolean antiDisturbing;

    /**
     * 用户的群状态：正常、已被踢等
     */
    public int memberStatus = 1;

    // 是否全体禁言
    public boolean isMuteAll = false;

    // 全体禁言时可发言的用户
    public List<String> canTalkUsers;
    // 群成员禁言名单
    public List<String> keepSilenceUsers;
    // 群置顶成员
    public List<String> topMembers;

    /**
     * Parcelled with writeList and readArrayList, unlike the string lists that use the string-list
     * calls.
     */
    public List<Integer> multiForbiddenState;

    /**
     * A null list is written and read back as null, not as an empty list.
     */
    public List<String> managerId;

    /**
     * Keeps the field defaults: groupStatus, forbiddenState and memberStatus 1, groupType 4,
     * booleans false, references null.
     */
    public KwaiGroupInfo() {
    }

    /**
     * Assigns each argument to the same-named field; the lists are stored by reference, so the
     * caller and this object share them.
     */
    public KwaiGroupInfo(String groupId, int appId, String groupName, String masterId, int groupStatus, String description,
                         int joinPermission, int invitePermission, Long createTime, Long lastUpdateTime, int groupType, int forbiddenState, boolean antiDisturbing,
                         int memberCount, int maxMemberCount, int maxManagerCount, String nickName, boolean onlyAdminRemindAll, boolean onlyAdminUpdateSetting, String inviterUid, int role, Long
                                 joinTime, String extra, String tag, String groupNo, String introduction, String groupHeadUrl, String groupBackName,
                         String groupNamePY, String groupNameAbbr, String groupBackNamePY, String groupBackNameAbbr, GroupLocation location, int memberStatus, boolean isMuteAll,
                         List<String> canTalkUsers,
                         List<String> keepSilenceUsers,
                         List<String> topMembers, List<Integer> multiForbiddenState, List<String> managerId, List<GroupLabel> groupLabelList) {
        this.groupId = groupId;
        this.appId = appId;
        this.groupName = groupName;
        this.masterId = masterId;
        this.groupStatus = groupStatus;
        this.description = description;
        this.joinPermission = joinPermission;
        this.invitePermission = invitePermission;
        this.createTime = createTime;
        this.lastUpdateTime = lastUpdateTime;
        this.groupType = groupType;
        this.forbiddenState = forbiddenState;
        this.antiDisturbing = antiDisturbing;
        this.memberCount = memberCount;
        this.maxMemberCount = maxMemberCount;
        this.maxManagerCount = maxManagerCount;
        this.nickName = nickName;
        this.onlyAdminRemindAll = onlyAdminRemindAll;
        this.onlyAdminUpdateSetting = onlyAdminUpdateSetting;
        this.inviterUid = inviterUid;
        this.role = role;
        this.joinTime = joinTime;
        this.extra = extra;
        this.tag = tag;
        this.groupNo = groupNo;
        this.introduction = introduction;
        this.groupHeadUrl = groupHeadUrl;
        this.groupBackName = groupBackName;
        this.groupNamePY = groupNamePY;
        this.groupNameAbbr = groupNameAbbr;
        this.groupBackNamePY = groupBackNamePY;
        this.groupBackNameAbbr = groupBackNameAbbr;
        this.location = location;
        this.memberStatus = memberStatus;
        this.isMuteAll = isMuteAll;
        this.canTalkUsers = canTalkUsers;
        this.keepSilenceUsers = keepSilenceUsers;
        this.topMembers = topMembers;
        this.multiForbiddenState = multiForbiddenState;
        this.managerId = managerId;
        this.groupLabelList = groupLabelList;
    }

    /**
     * Reads in writeToParcel's exact order. Each nullable Long is a byte followed by a long only
     * when that byte is nonzero, and each boolean is one byte. location is never read, so it stays
     * null on the rebuilt object.
     */
    protected KwaiGroupInfo(Parcel in) {

        groupId = in.readString();
        appId = in.readInt();
        groupName = in.readString();
        masterId = in.readString();
        groupStatus = in.readInt();
        description = in.readString();
        joinPermission = in.readInt();
        invitePermission = in.readInt();
        // Example: a createTime of 5 arrives as byte 1 then long 5; a null one arrives as byte 0
        // alone and no long is consumed, so the next read is lastUpdateTime's byte.
        if (in.readByte() == 0) {
            createTime = null;
        } else {
            createTime = in.readLong();
        }
        if (in.readByte() == 0) {
            lastUpdateTime = null;
        } else {
            lastUpdateTime = in.readLong();
        }
        groupType = in.readInt();
        forbiddenState = in.readInt();
        memberCount = in.readInt();
        maxMemberCount = in.readInt();
        maxManagerCount = in.readInt();
        nickName = in.readString();
        onlyAdminRemindAll = in.readByte() != 0;
        onlyAdminUpdateSetting = in.readByte() != 0;
        inviterUid = in.readString();
        role = in.readInt();
        if (in.readByte() == 0) {
            joinTime = null;
        } else {
            joinTime = in.readLong();
        }
        extra = in.readString();
        tag = in.readString();
        groupNo = in.readString();
        introduction = in.readString();
        groupHeadUrl = in.readString();
        groupBackName = in.readString();
        groupNamePY = in.readString();
        groupNameAbbr = in.readString();
        groupBackNamePY = in.readString();
        groupBackNameAbbr = in.readString();
        memberStatus = in.readInt();
        isMuteAll = in.readByte() != 0;
        antiDisturbing = in.readByte() != 0;
        // Read before the four string lists, matching the write order.
        multiForbiddenState = in.readArrayList(Integer.class.getClassLoader());
        canTalkUsers = in.createStringArrayList();
        keepSilenceUsers = in.createStringArrayList();
        topMembers = in.createStringArrayList();
        managerId = in.createStringArrayList();
        // Last item read; a field added to writeToParcel must be read here at the same position.
        groupLabelList = in.createTypedArrayList(GroupLabel.CREATOR);
    }

    /**
     * Parcel readers use this to rebuild instances; newArray only allocates an array of nulls.
     */
    public static final Creator<KwaiGroupInfo> CREATOR = new Creator<KwaiGroupInfo>() {
        @Override
        public KwaiGroupInfo createFromParcel(Parcel in) {
            return new KwaiGroupInfo(in);
        }

        @Override
        public KwaiGroupInfo[] newArray(int size) {
            return new KwaiGroupInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes in the fixed order the Parcel constructor reads; location is not included.
        dest.writeString(groupId);
        dest.writeInt(appId);
        dest.writeString(groupName);
        dest.writeString(masterId);
        dest.writeInt(groupStatus);
        dest.writeString(description);
        dest.writeInt(joinPermission);
        dest.writeInt(invitePermission);
        if (createTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(createTime);
        }
        if (lastUpdateTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(lastUpdateTime);
        }
        dest.writeInt(groupType);
        dest.writeInt(forbiddenState);
        dest.writeInt(memberCount);
        dest.writeInt(maxMemberCount);
        dest.writeInt(maxManagerCount);
        dest.writeString(nickName);
        dest.writeByte((byte) (onlyAdminRemindAll ? 1 : 0));
        dest.writeByte((byte) (onlyAdminUpdateSetting ? 1 : 0));
        dest.writeString(inviterUid);
        dest.writeInt(role);
        // joinTime uses the same flag-byte scheme as the two timestamps above.
        if (joinTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(joinTime);
        }
        dest.writeString(extra);
        dest.writeString(tag);
        dest.writeString(groupNo);
        dest.writeString(introduction);
        dest.writeString(groupHeadUrl);
        dest.writeString(groupBackName);
        dest.writeString(groupNamePY);
        dest.writeString(groupNameAbbr);
        dest.writeString(groupBackNamePY);
        dest.writeString(groupBackNameAbbr);
        dest.writeInt(memberStatus);
        dest.writeByte((byte) (isMuteAll ? 1 : 0));
        dest.writeByte((byte) (antiDisturbing ? 1 : 0));
        // A null list is written as a marker that reads back as null.
        dest.writeList(multiForbiddenState);
        dest.writeStringList(canTalkUsers);
        dest.writeStringList(keepSilenceUsers);
        dest.writeStringList(topMembers);
        dest.writeStringList(managerId);
        dest.writeTypedList(groupLabelList);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when this groupId is non-null and equals the other's groupId, whatever the
        // other fields hold.
        if (obj instanceof KwaiGroupInfo) {
            KwaiGroupInfo other = (KwaiGroupInfo) obj;
            return this.groupId != null && this.groupId.equals(other.groupId);
        } else {
            // Any other type falls back to Object identity.
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // A non-empty groupId gives its own hash, so infos equal by id share a hash; a null or
        // empty id falls back to the identity hash.
        if (!StringUtils2.isEmpty((CharSequence) this.groupId)) {
            return this.groupId.hashCode();
        } else {
            return super.hashCode();
        }
    }
}

/*
 * Converts group protobuf messages into the SDK's group entities. In toGroupGeneralInfos, each
 * general info becomes a KwaiGroupInfo built from the group, with the attached member's own
 * membership fields laid over it, and that same member is also wrapped as a one-element member
 * list. Member ids join app id, group id and user id. Absent nested messages are skipped field
 * group by field group, so the matching entity fields keep their defaults.
 */
package com.kwai.imsdk.internal.utils;

import com.kuaishou.im.proto.basic.ReadTarget;
import com.kuaishou.protobuf.im.group.ImGroup;
import com.kwai.chat.sdk.utils.StringUtils;
import com.kwai.imsdk.group.GroupLabel;
import com.kwai.imsdk.group.KwaiGroupGeneralInfo;
import com.kwai.imsdk.internal.db.GroupLocation;
import com.kwai.imsdk.internal.entity.KwaiGroupInfo;
import com.kwai.imsdk.internal.entity.KwaiGroupMember;
import com.kwai.imsdk.internal.util.CollectionUtils;
import com.kwai.middleware.azeroth.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GroupInfoConverter {

    /**
     * Converts members in order; a null element still yields a KwaiGroupMember, left with default
     * fields because toGroupMember skips null input.
     */
    public static List<KwaiGroupMember> toGroupMembers(
            ImGroup.GroupMember[] pbMembers, String groupId) {
        List<KwaiGroupMember> groupMembers = new ArrayList<>();
        for (ImGroup.GroupMember member : pbMembers) {
            groupMembers.add(toGroupMember(groupId, member));
        }
        return groupMembers;
    }

    public static List<KwaiGroupGeneralInfo> toGroupGeneralInfos(ImGroup.GroupGeneralInfo[] source) {
        List<KwaiGroupGeneralInfo> generalInfos = new ArrayList<>();
        // Each source entry yields one output entry, even a null one, which becomes a
        // KwaiGroupGeneralInfo with nothing filled in.
        for (ImGroup.GroupGeneralInfo generalInfo : source) {
            KwaiGroupGeneralInfo groupGeneralInfo = new KwaiGroupGeneralInfo();
            String groupId = null;
            if (generalInfo != null && generalInfo.groupInfo != null) {
                KwaiGroupInfo kwaiGroupInfo = toGroupInfo(generalInfo.groupInfo);
                // The attached member describes the caller's own membership, so its join time,
                // role, nickname, status and anti-disturbing flag are copied onto the group info
                // itself.
                if (generalInfo.member != null) {
                    fillMemberInfo(kwaiGroupInfo, generalInfo.member);
                }
                groupId = kwaiGroupInfo.groupId;
                groupGeneralInfo.mGroupInfo = kwaiGroupInfo;
            }
            // Members are built only when the group produced a non-empty id; a groupInfo without
            // its group message leaves groupId null and therefore no member list. A non-empty id
            // also means generalInfo, its groupInfo and that group were all non-null, which the
            // groupId read in the call below depends on.
            if (!StringUtils2.isEmpty(groupId) && generalInfo.member != null) {
                groupGeneralInfo.mGroupMembers = toGroupMembers(new ImGroup.GroupMember[]{generalInfo.member}, generalInfo.groupInfo.group.groupId);
            }
            generalInfos.add(groupGeneralInfo);
        }
        return generalInfos;
    }

    /**
     * Overlays the member's view of the group: updateTime replaces the lastUpdateTime taken from
     * the group in toGroupInfo, and the numeric inviter uid becomes a string.
     */
    private static void fillMemberInfo(KwaiGroupInfo kwaiGroupInfo, ImGroup.GroupMember member) {
        kwaiGroupInfo.inviterUid = String.valueOf(member.inviterUid);
        kwaiGroupInfo.joinTime = member.joinTime;
        kwaiGroupInfo.lastUpdateTime = member.updateTime;
        kwaiGroupInfo.memberStatus = member.status;
        kwaiGroupInfo.nickName = member.nickName;
        kwaiGroupInfo.role = member.role;
        kwaiGroupInfo.antiDisturbing = member.antiDisturbing;
    }

    /**
     * Copies the group message field by field. Labels are kept only when the list is non-empty,
     * null labels are dropped and a null name becomes an empty string; location and the
     * forbidden-state array are converted only when present, and each user array becomes a list of
     * decimal uid strings.
     */
    private static KwaiGroupInfo toGroupInfo(ImGroup.GroupInfo pbGroupPture) {
        KwaiGroupInfo groupInfo = new KwaiGroupInfo();
        if (pbGroupPture != null) {
            if (pbGroupPture.group != null) {
                groupInfo.groupId = pbGroupPture.group.groupId;
                groupInfo.groupName = pbGroupPture.group.groupName;
                groupInfo.description = pbGroupPture.group.description;
                groupInfo.joinPermission = pbGroupPture.group.joinPermission;
                groupInfo.invitePermission = pbGroupPture.group.invitePermission;
                groupInfo.masterId = String.valueOf(pbGroupPture.group.master.uid);
                groupInfo.appId = pbGroupPture.group.master.appId;
                groupInfo.groupType = pbGroupPture.group.groupType;
                groupInfo.createTime = pbGroupPture.group.createTime;
                groupInfo.forbiddenState = pbGroupPture.group.forbiddenState;
                groupInfo.groupStatus = pbGroupPture.group.groupStatus;
                groupInfo.lastUpdateTime = pbGroupPture.group.lastUpdateTime;
                groupInfo.isMuteAll = pbGroupPture.group.isMuteAll;
                groupInfo.maxMemberCount = pbGroupPture.group.maxMemberCount;
                groupInfo.onlyAdminRemindAll = pbGroupPture.group.onlyAdminRemindAll;
                groupInfo.onlyAdminUpdateSetting = pbGroupPture.group.onlyAdminUpdateSetting;
                groupInfo.maxManagerCount = pbGroupPture.group.maxManagerCount;
                groupInfo.tag = pbGroupPture.group.tag;
                groupInfo.groupNo = pbGroupPture.group.groupNo;
                groupInfo.introduction = pbGroupPture.group.introduction;
                groupInfo.groupHeadUrl = pbGroupPture.group.groupHeadUrl;
                groupInfo.groupBackName = pbGroupPture.group.groupBackName;
                groupInfo.extra = pbGroupPture.group.extra;
                if (!CollectionUtils.isEmpty(pbGroupPture.group.labels)) {
                    List<GroupLabel> list = new ArrayList<>();
                    for (ImGroup.Label pb : pbGroupPture.group.labels) {
                        if (pb != null) {
                            GroupLabel entity = new GroupLabel(StringUtils2.emptyIfNull(pb.name));
                            list.add(entity);
                        }
                    }
                    groupInfo.groupLabelList = list;
                }

                if (pbGroupPture.group.location != null) {
                    GroupLocation location = new GroupLocation();
                    location.mPoi = pbGroupPture.group.location.poi;
                    location.mPoiId = pbGroupPture.group.location.poiId;
                    location.mLatitude = pbGroupPture.group.location.latitude;
                    location.mLongitude = pbGroupPture.group.location.longitude;
                    groupInfo.location = location;
                }
                if (pbGroupPture.group.multiForbiddenState != null) {
                    List<Integer> multiForbiddenState = new ArrayList<>();
                    for (int i = 0; i < pbGroupPture.group.multiForbiddenState.length; i++) {
                        multiForbiddenState.add(pbGroupPture.group.multiForbiddenState[i]);
                    }
                    groupInfo.multiForbiddenState = multiForbiddenState;
                }

                List<String> canTalkUsers = new ArrayList<>();
                for (ReadTarget user : pbGroupPture.group.canTalkUsers) {
                    canTalkUsers.add(String.valueOf(user.uid));
                }
                groupInfo.canTalkUsers = canTalkUsers;

                List<String> keepSilenceUsers = new ArrayList<>();
                for (ReadTarget user : pbGroupPture.group.keepSilenceUsers) {
                    keepSilenceUsers.add(String.valueOf(user.uid));
                }
                groupInfo.keepSilenceUsers = keepSilenceUsers;
            }


            // Member info is read independently of the group message, so topMembers and
            // memberCount are filled even when group is absent.
            if (pbGroupPture.memberInfo != null) {
                List<String> topMembers = new ArrayList<>();
                for (ReadTarget target : pbGroupPture.memberInfo.topMembers) {
                    topMembers.add(String.valueOf(target.uid));
                }
                groupInfo.topMembers = topMembers;
                groupInfo.memberCount = pbGroupPture.memberInfo.memberCount;
            }
        }
        return groupInfo;
    }

    /**
     * A null member gives an entity with default fields; a member without user keeps the default
     * appId and userId.
     */
    private static KwaiGroupMember toGroupMember(String groupId, ImGroup.GroupMember pbMember) {
        KwaiGroupMember member = new KwaiGroupMember();
        if (pbMember != null) {
            member.id = buildMemberId(groupId, pbMember);
            member.antiDisturbing = pbMember.antiDisturbing;
            member.silenceDeadline = pbMember.silenceDeadline;
            member.createTime = pbMember.createTime;
            member.groupId = groupId;
            member.invitedUserId = String.valueOf(pbMember.inviterUid);
            member.joinTime = pbMember.joinTime;
            member.nickName = pbMember.nickName;
            member.role = pbMember.role;
            member.status = pbMember.status;
            member.updateTime = pbMember.updateTime;
            if (pbMember.user != null) {
                member.appId = pbMember.user.appId;
                member.userId = String.valueOf(pbMember.user.uid);
            }
        }
        return member;
    }

    /**
     * Joins app id, group id and uid with underscores: app id 1, group g9 and uid 42 give 1_g9_42,
     * and a missing user leaves both ends empty, as in _g9_.
     */
    private static String buildMemberId(String groupId, ImGroup.GroupMember groupMember) {
        return String.format(Locale.US, "%s_%s_%s",
                groupMember.user != null ? StringUtils.getStringNotNull(String.valueOf(groupMember.user.appId)) : "",
                StringUtils.getStringNotNull(groupId),
                groupMember.user != null ? StringUtils.getStringNotNull(String.valueOf(groupMember.user.uid)) : "");
    }

}

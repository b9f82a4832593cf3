/*
 * Builds group protobuf requests, serializes them with MessageNano and sends them synchronously
 * through the signal manager bound to this client's instance id. The requests fetch the user's
 * group list from a sync offset, one group's member list, or details for chosen group ids. Any
 * exception while building or sending becomes an error packet instead of being thrown, so callers
 * must check the packet's error code.
 */
package com.kwai.imsdk.internal.client;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.proto.im.basic.SyncCookie;
import com.kuaishou.protobuf.im.group.GroupMessages.GroupMemberListGetRequest;
import com.kuaishou.protobuf.im.group.GroupMessages.UserGroupGetRequest;
import com.kuaishou.protobuf.im.group.GroupMessages.UserGroupListRequest;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.internal.biz.PreferenceBiz;

import java.util.List;

public final class GroupClient {
    /**
     * Clients are obtained through this dispatcher by instance id; its create hook builds a new
     * client when the dispatcher asks for one for a key.
     */
    private static final BizDispatcher<GroupClient> instances = new BizDispatcher<GroupClient>() {
        @Override
        public GroupClient create(String clientKey) {
            return new GroupClient(clientKey);
        }
    };
    public final String instanceId;

    private GroupClient(String instanceId) {
        this.instanceId = instanceId;
    }

    public static GroupClient getInstance(String instanceId) {
        return instances.get(instanceId);
    }

    /**
     * The caller's sequence goes straight into the sync cookie; unlike fetchMemberList, no stored
     * offset is read here.
     */
    public PacketData fetchUserGroupList(long syncSequence) {
        try {
            UserGroupListRequest outReq = new UserGroupListRequest();
            SyncCookie syncReq = new SyncCookie();
            syncReq.syncOffset = syncSequence;
            outReq.syncCookie = syncReq;
            return KwaiSignalManager.getInstance(instanceId).sendSync("Group.UserGroupList", MessageNano.toByteArray(outReq), 10000);
        } catch (Exception ex) {
            return errorData(ex);
        }
    }

    public PacketData fetchMemberList(String groupId) {
        try {
            GroupMemberListGetRequest outReq = new GroupMemberListGetRequest();
            outReq.groupId = groupId;
            SyncCookie syncReq = new SyncCookie();
            // The offset is read per group from preferences, e.g. group g1 reads key
            // key_group_member_list_sync_offset_g1, and -1 is used when nothing is stored.
            syncReq.syncOffset = PreferenceBiz.getInstance(instanceId).getLong(String.format("key_group_member_list_sync_offset_%s", groupId), -1L);
            outReq.syncCookie = syncReq;
            return KwaiSignalManager.getInstance(instanceId).sendSync("Group.MemberListGet", MessageNano.toByteArray(outReq), 10000);
        } catch (Exception ex) {
            return errorData(ex);
        }
    }

    public PacketData fetchUserGroups(List<String> targetIds) {
        try {
            UserGroupGetRequest outReq = new UserGroupGetRequest();
            // A null list throws here and is caught below, giving an error packet; an empty list
            // sends an empty id array.
            outReq.groupIds = targetIds.toArray(new String[0]);
            return KwaiSignalManager.getInstance(instanceId).sendSync("Group.UserGroupGet", MessageNano.toByteArray(outReq), 10000);
        } catch (Exception ex) {
            return errorData(ex);
        }
    }

    // Wraps a failed request into a packet carrying error code 1004.
    private static PacketData errorData(Exception ex) {
        PacketData data = new PacketData();
        data.setErrorCode(1004);
        // The message may be null for exceptions created without one.
        data.setErrorMsg(ex.getMessage());
        return data;
    }
}

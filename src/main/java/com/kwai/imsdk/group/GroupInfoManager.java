/*
 * Keeps a local database copy of group info and group members, filled from the server.
 * getGroupGeneralInfos splits the requested ids into chunks of 20 with partitionIds and fetches
 * each chunk in buildGeneralInfos. It saves whatever came back and then builds its answer from the
 * database, not from the responses. syncUserGroups asks the server for changes since a stored
 * offset, and checkResult turns a failed result into an error. After a successful save it stores
 * the new offset. Callers get instances from a BizDispatcher keyed by user id, because the
 * constructor is private.
 */
package com.kwai.imsdk.group;

import com.kuaishou.protobuf.im.group.ImGroup;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.internal.biz.GroupBiz;
import com.kwai.imsdk.internal.biz.PreferenceBiz;
import com.kwai.imsdk.internal.client.GroupClient;
import com.kwai.imsdk.internal.client.MessageSDKClient;
import com.kwai.imsdk.internal.data.FailureException;
import com.kwai.imsdk.internal.data.Result2;
import com.kwai.imsdk.internal.d.DatabaseManager;
import com.kwai.imsdk.internal.db.KwaiGroupInfoDao;
import com.kwai.imsdk.internal.db.KwaiGroupMemberDao;
import com.kwai.imsdk.internal.entity.KwaiGroupInfo;
import com.kwai.imsdk.internal.entity.KwaiGroupMember;
import com.kwai.imsdk.internal.util.CollectionUtils;
import com.kwai.imsdk.internal.util.ImageFileUtils;
import com.kwai.imsdk.internal.util.Schedulers;
import com.kwai.imsdk.internal.utils.GroupInfoConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GroupInfoManager {

    /**
     * The dispatcher calls create with a key when it needs a manager, and that key becomes userId.
     */
    private static final BizDispatcher<GroupInfoManager> FACTORY =
        new BizDispatcher<GroupInfoManager>() {
            @Override
            public GroupInfoManager create(String subBiz) {
                return new GroupInfoManager(subBiz);
            }
        };

    private GroupListener listener;
    /**
     * Key this manager passes to GroupClient, GroupBiz, DatabaseManager and PreferenceBiz when
     * saving.
     */
    private final String userId;

    private GroupInfoManager(String userId) {
        this.userId = userId;
    }


    public static GroupInfoManager getInstance(String userId) {
        return FACTORY.get(userId);
    }

    /**
     * Fetches the given groups from the server in batches of 20, saves them in local db
     * and then returns what local db holds for these ids.
     *
     * @param groupIds
     * @return The Observable emit List of KwaiGroupGeneralInfo.
     */
    public Observable<List<KwaiGroupGeneralInfo>> getGroupGeneralInfos(List<String> groupIds) {
        // An empty id list gives an empty list right away, with no request and no database query.
        if (CollectionUtils.isEmpty(groupIds)) {
            return Observable.just(Collections.EMPTY_LIST);
        }

        // The map lambda passes the outer groupIds, so partitionIds reads the same list. No
        // subscribeOn is applied here, so the blocking fetches run on whatever scheduler the
        // subscriber uses. For 45 ids, buildGeneralInfos gets three chunks of 20, 20 and 5 and
        // fetches them one after another.
        return Observable.just(groupIds).map(ids -> partitionIds(groupIds, ids))
                .flatMap(partition -> buildGeneralInfos(groupIds, partition));

    }

    /**
     * Fetches the groups of this user changed since the stored sync offset and saves them in local db.
     *
     * @return The Observable emit the sync response.
     */
    public Observable<Result2<ImGroup.UserGroupListResponse>> syncUserGroups() {
        // The steps run in order. The request runs inside fromCallable. checkResult then turns a
        // failed or null result into an error, so doOnNext never saves it. subscribeOn moves the
        // whole chain, including the save, onto the io thread.
        return Observable.fromCallable(() -> requestUserGroupSync())
                .flatMap(responseResult -> checkResult(responseResult))
                .doOnNext(x -> saveSyncedGroups(x))
                .subscribeOn(Schedulers.ioThread);
    }

    private Result2<ImGroup.UserGroupListResponse> requestUserGroupSync() {
        MyLog.v("KwaiGroupObservables", "syncUserGroup start");

        GroupClient groupClient = GroupClient.getInstance(userId);
        // When no offset has been stored yet, -1 is sent as the offset.
        long groupSyncOffset = PreferenceBiz.getInstance(groupClient.instanceId).getLong("key_group_info_list_sync_offset" + groupClient.instanceId, -1L);
        // parseResponse wraps the reply in a Result2, which carries code, errorMsg and the decoded
        // UserGroupListResponse in value.
        return MessageSDKClient.parseResponse(groupClient.fetchUserGroupList(groupSyncOffset), ImGroup.UserGroupListResponse.class);
    }

    private void saveSyncedGroups(Result2<ImGroup.UserGroupListResponse> responseResult) {
        // Success alone is not enough, because value can still be null after checkResult passed
        // the result on.
        if (ImageFileUtils.isSuccessResult(responseResult) && responseResult.value != null) {
            List<KwaiGroupGeneralInfo> groupGeneralInfoList = GroupInfoConverter.toGroupGeneralInfos(responseResult.value.groups);
            MyLog.v("KwaiGroupObservables", "syncUserGroup groupGeneralInfoList size = 0");
            List<KwaiGroupInfo> infos = new ArrayList<>();
            List<KwaiGroupMember> members = new ArrayList<>();
            // Null entries are skipped. A group without info still adds its members.
            for (KwaiGroupGeneralInfo generalInfo : groupGeneralInfoList) {
                if (generalInfo == null) {
                    continue;
                }
                KwaiGroupInfo info = generalInfo.mGroupInfo;
                if (info != null) {
                    if (listener != null) {

                    }
                    infos.add(info);
                }
                members.addAll(generalInfo.mGroupMembers);
            }

            // Infos are saved before members. The offset is written only after both saves return.
            // If either save throws, the error is only logged and the stored offset stays as it
            // was.
            try {
                GroupBiz.getInstance(userId).saveGroupInfos(infos);
                GroupBiz.getInstance(userId).saveGroupMembers(members);
                PreferenceBiz.getInstance(userId).putLong("key_group_info_list_sync_offset" + userId,
                        responseResult.value.syncCookie.syncOffset);
                MyLog.v("KwaiGroupObservables", "syncUserGroup syncOffset =" + responseResult.value.syncCookie.syncOffset);
            } catch (Throwable throwable) {
                MyLog.e("KwaiGroupObservables" + throwable);
            }


        }
    }

    /**
     * Fetches each chunk in turn and skips a chunk whose result failed or has no value, so one bad
     * chunk does not stop the others. Everything gathered is saved in two bulk calls. The returned
     * list is then read back from the database, and each group's members are loaded with their own
     * query.
     */
    private ObservableSource<List<KwaiGroupGeneralInfo>> buildGeneralInfos(List groupIds,
                                                                        List partition) {


        List<KwaiGroupInfo> infos = new ArrayList<>();
        List<KwaiGroupMember> members = new ArrayList<>();
        for (Object partitionObj : partition) {
            List<String> partitionIds = (List<String>) partitionObj;
            Result2<ImGroup.GroupBatchGetResponse> responseResult = MessageSDKClient.parseResponse(
                    GroupClient.getInstance(userId).fetchUserGroups(partitionIds), ImGroup.GroupBatchGetResponse.class);
            if (!ImageFileUtils.isSuccessResult(responseResult) || responseResult.value == null) {
                continue;
            }

            List<KwaiGroupGeneralInfo> groupGeneralInfoList = GroupInfoConverter.toGroupGeneralInfos(responseResult.value.groups);
            for (KwaiGroupGeneralInfo generalInfo : groupGeneralInfoList) {
                if (generalInfo == null) {
                    continue;
                }
                KwaiGroupInfo info = generalInfo.mGroupInfo;
                infos.add(info);
                members.addAll(generalInfo.mGroupMembers);
            }
        }
        // A save failure is only logged. The query below still runs and returns rows stored
        // earlier.
        try {
            GroupBiz.getInstance(userId).saveGroupInfos(infos);
            GroupBiz.getInstance(userId).saveGroupMembers(members);
        } catch (Throwable throwable) {
            MyLog.e("KwaiGroupObservables", throwable);
        }


        List<KwaiGroupGeneralInfo> groupGeneralInfos = new ArrayList<>();

        // Rows match on both the requested ids and the current client app id. Groups saved in
        // earlier calls can appear even if this fetch did not return them.
        final List<KwaiGroupInfo> groupInfos = DatabaseManager.forBiz(userId).getGroupInfoDao().queryBuilder()
                .where(KwaiGroupInfoDao.Properties.GroupId.in(groupIds),
                        KwaiGroupInfoDao.Properties.AppId.eq(KwaiSignalManager.getInstance().getClientAppInfo().getAppId()))
                .list();
        // A null or empty query result falls through and returns the empty list.
        if (groupInfos != null && groupInfos.size() > 0) {
            for (KwaiGroupInfo info : groupInfos) {
                if (info == null) {
                    continue;
                }
                KwaiGroupGeneralInfo generalInfo = new KwaiGroupGeneralInfo(info);
                List<KwaiGroupMember> groupMembers = DatabaseManager.forBiz(userId).getGroupMemberDao().queryBuilder()
                        .where(KwaiGroupMemberDao.Properties.GroupId.eq(info.groupId),
                                KwaiGroupMemberDao.Properties.AppId.eq(info.appId))
                        .list();
                generalInfo.mGroupMembers = groupMembers;
                groupGeneralInfos.add(generalInfo);
            }

            return Observable.just(groupGeneralInfos);
        }

        return Observable.just(groupGeneralInfos);
    }

    /**
     * Cuts groupIds into consecutive chunks of at most 20, and copies each chunk into its own
     * ArrayList so it does not depend on the source list. For 45 ids: start 0 gives [0,20), start
     * 20 gives [20,40), start 40 gives [40,45) because min caps end at the size, and start 60 ends
     * the loop.
     */
    private static List partitionIds(List groupIds, List ids) {

        List partition = new ArrayList<>();
        int partSize = 20;
        int start = 0;

        // 将所有的GroupId按照每组20个进行切割
        while (start < groupIds.size()) {
            int end = start + partSize;
            List<String> partitionIds = new ArrayList<>(
                    groupIds.subList(start, Math.min(end, groupIds.size())));
            partition.add(partitionIds);
            start = end;
        }
        return partition;
    }

    /**
     * A successful result passes on unchanged. A failed result becomes a FailureException with its
     * own code and message. A null result becomes a FailureException with code 1007.
     */
    private ObservableSource<Result2<ImGroup.UserGroupListResponse>> checkResult(Result2<ImGroup.UserGroupListResponse> responseResult) {
        if (ImageFileUtils.isSuccessResult(responseResult)) {
            return Observable.just(responseResult);
        } else if (responseResult != null) {
            return Observable.error(new FailureException(responseResult.code, responseResult.errorMsg));
        } else {
            return Observable.error(new FailureException(1007, "ImSendProtoResult is empty"));
        }
    }


}

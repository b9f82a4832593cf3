/*
 * Persists group and group-member lists for one account. getInstance hands out one GroupBiz per
 * subBiz through a BizDispatcher. Each save opens that account's database via
 * DatabaseManager.forBiz and writes the whole list with one insertOrReplaceInTx call. A null or
 * empty list, or any exception, yields false, and exceptions are logged rather than thrown.
 */
package com.kwai.imsdk.internal.biz;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.imsdk.internal.d.DatabaseManager;
import com.kwai.imsdk.internal.entity.KwaiGroupInfo;
import com.kwai.imsdk.internal.entity.KwaiGroupMember;

import java.util.List;

/**
 * Stores one account's groups (kwai_group_info, keyed by group id) and group members
 * (kwai_group_member, keyed by member id); a synced row replaces the stored one.
 */
public final class GroupBiz {
    /**
     * Builds the GroupBiz that instances.get hands back for a subBiz.
     */
    private static final BizDispatcher<GroupBiz> instances = new BizDispatcher<GroupBiz>() {
        @Override
        public GroupBiz create(String subBiz) {
            return new GroupBiz(subBiz);
        }
    };

    private final String subBiz;

    private GroupBiz(String subBiz) {
        this.subBiz = subBiz;
    }

    public static GroupBiz getInstance(String subBiz) {
        return instances.get(subBiz);
    }

    public boolean saveGroupInfos(List<KwaiGroupInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return false;
        }
        try {
            // The whole list is written in one transaction call; if it throws, the catch logs the
            // exception and the method returns false.
            DatabaseManager.forBiz(subBiz).getGroupInfoDao().insertOrReplaceInTx(infos);
            return true;
        } catch (Exception e) {
            MyLog.e("GroupBiz", e);
            return false;
        }
    }

    public boolean saveGroupMembers(List<KwaiGroupMember> members) {
        if (members == null || members.isEmpty()) {
            return false;
        }
        try {
            // Same pattern as saveGroupInfos, using the member DAO of the same account database.
            DatabaseManager.forBiz(subBiz).getGroupMemberDao().insertOrReplaceInTx(members);
            return true;
        } catch (Exception e) {
            MyLog.e("GroupBiz", e);
            return false;
        }
    }
}

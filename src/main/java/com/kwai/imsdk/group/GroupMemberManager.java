/*
 * Fetches one group's member list from the server, stores it in the local database and hands the
 * stored list to a callback on the main thread. requestGroupMembers makes the call. On success,
 * buildMemberResult saves the members and reads them back. On failure, it wraps the cached rows in
 * a FailureException. GroupMemberListObserver turns errors into callback calls. Instances come
 * from a BizDispatcher, and getDefaultInstance uses null as the key.
 */
package com.kwai.imsdk.group;

import android.annotation.SuppressLint;

import com.kuaishou.protobuf.im.group.ImGroup;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.imsdk.ValueCallback;
import com.kwai.imsdk.internal.client.GroupClient;
import com.kwai.imsdk.internal.client.MessageSDKClient;
import com.kwai.imsdk.internal.data.FailureException;
import com.kwai.imsdk.internal.data.Result2;
import com.kwai.imsdk.internal.d.DatabaseManager;
import com.kwai.imsdk.internal.db.KwaiGroupMemberDao;
import com.kwai.imsdk.internal.entity.KwaiGroupMember;
import com.kwai.imsdk.internal.util.ImageFileUtils;
import com.kwai.imsdk.internal.util.Schedulers;
import com.kwai.imsdk.internal.utils.GroupInfoConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class GroupMemberManager {
  public GroupListener listener;

  private static final BizDispatcher<GroupMemberManager> FACTORY =
      new BizDispatcher<GroupMemberManager>() {
        @Override
        public GroupMemberManager create(String subBiz) {
          return new GroupMemberManager(subBiz);
        }
      };
  /**
   * Key passed to GroupClient and DatabaseManager for the request and for every member query.
   */
  private final String userId;

  private GroupMemberManager(String userId) {
    this.userId = userId;
  }

  /**
   * Uses null as the dispatcher key.
   */
  public static GroupMemberManager getDefaultInstance() {
    return getInstance(null);
  }

  public static GroupMemberManager getInstance(String userId) {
    return FACTORY.get(userId);
  }

  @SuppressLint("CheckResult")
  public void fetchGroupMembers(String groupId, ValueCallback<List<KwaiGroupMember>> callback) {
      // The request runs on the io scheduler and results arrive on the main thread. The 10000 ms
      // timeout covers only the network call. The database work in buildMemberResult comes after
      // it and is not timed. A timeout reaches the callback as error 1003. A server failure
      // carries the cached member list, which GroupMemberListObserver passes to onResult.
      Observable.fromCallable(() -> requestGroupMembers(groupId))
          .timeout(10000L, TimeUnit.MILLISECONDS)
          .flatMap(responseResult -> buildMemberResult(groupId, responseResult))
          .subscribeOn(Schedulers.ioThread)
          .observeOn(Schedulers.mainThread)
          .subscribe(kwaiGroupMembers -> notifyListener(callback, kwaiGroupMembers),
                  new GroupMemberListObserver(this, callback));

  }



  /**
   * With no callback the members are dropped, and GroupMemberListObserver does the same on the
   * error path.
   */
  private static void notifyListener(ValueCallback<List<KwaiGroupMember>> callback, List<KwaiGroupMember> members) {
    if (callback != null) {
      callback.onResult(members);
    }
  }

  /**
   * Called synchronously inside fromCallable on the io thread; parseResponse decodes the reply
   * into a GroupMemberListResponse inside a Result2.
   */
  private Result2<ImGroup.GroupMemberListResponse> requestGroupMembers(String groupId) {
    return MessageSDKClient.parseResponse(GroupClient.getInstance(userId).fetchMemberList(groupId),
        ImGroup.GroupMemberListResponse.class);
  }

  private ObservableSource<List<KwaiGroupMember>> buildMemberResult(String groupId, Result2<ImGroup.GroupMemberListResponse> responseResult) {
      if(responseResult.value != null && ImageFileUtils.isSuccessResult(responseResult)) {
          List<KwaiGroupMember> groupMembers = GroupInfoConverter.toGroupMembers(responseResult.value.members, groupId);
          // insertOrReplaceInTx writes all converted members in one transaction and replaces rows
          // with the same key. The query after it returns every stored member of the group, so
          // rows saved earlier stay in the result.
          DatabaseManager.forBiz(userId).getGroupMemberDao().insertOrReplaceInTx(groupMembers);
          List<KwaiGroupMember> members = DatabaseManager.forBiz(userId).getGroupMemberDao().queryBuilder()
                  .where(KwaiGroupMemberDao.Properties.GroupId.eq(groupId))
                  .list();
          return Observable.just(members);

      } else {
          // the failure carries the locally stored members
          FailureException exception = new FailureException(responseResult.code, responseResult.errorMsg);
          List<KwaiGroupMember> members = DatabaseManager.forBiz(userId).getGroupMemberDao().queryBuilder()
                  .where(KwaiGroupMemberDao.Properties.GroupId.eq(groupId))
                  .list();
          // Because mValue is a List, GroupMemberListObserver calls onResult with these rows, so a
          // server failure reaches onResult instead of onError.
          exception.mValue = members;
          return Observable.error(exception);
      }
  }

}

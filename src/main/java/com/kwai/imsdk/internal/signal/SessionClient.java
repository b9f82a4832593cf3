/*
 * Per-key hub that receives EventBus events from the SDK's storage and sync code and passes them
 * to the listener fields that callers set on it. Instances come from a BizDispatcher keyed by the
 * sub-business string, and a null key gives the default instance. An instance must call register()
 * before its @Subscribe handlers run, and unregister() to stop them. Most handlers first pass
 * matchesClient, so an event tagged for one key reaches only that key's instance; they then
 * regroup the payload, for example by subType or count, before calling the listeners. A separate
 * static set of SendStateListener objects is shared by all instances and fed through one
 * broadcaster, while the static helpers read or change connection and foreground state on the
 * default KwaiSignalManager.
 */
package com.kwai.imsdk.internal.signal;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.sdk.client.SendStateListener;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.KeyedInstance;
import com.kwai.imsdk.MessageInfo;
import com.kwai.imsdk.MessageTarget;
import com.kwai.imsdk.StateListener;
import com.kwai.imsdk.ValueCallback;
import com.kwai.imsdk.group.GroupInfoManager;
import com.kwai.imsdk.group.GroupListener;
import com.kwai.imsdk.group.GroupMemberManager;
import com.kwai.imsdk.group.KwaiGroupGeneralInfo;
import com.kwai.imsdk.internal.biz.MessageBiz;
import com.kwai.imsdk.internal.client.ClientListener;
import com.kwai.imsdk.internal.client.ClientListenerMarker;
import com.kwai.imsdk.internal.client.ClientTagMarker;
import com.kwai.imsdk.internal.client.MessageChangeListener;
import com.kwai.imsdk.internal.data.MsgSeqInfo;
import com.kwai.imsdk.internal.data.TargetedCount;
import com.kwai.imsdk.internal.dataobj.KwaiMarker;
import com.kwai.imsdk.internal.dataobj.MessageCallback;
import com.kwai.imsdk.internal.dataobj.MessageDispatcher;
import com.kwai.imsdk.internal.dataobj.ResultListener;
import com.kwai.imsdk.internal.d.DatabaseManager;
import com.kwai.imsdk.internal.entity.KwaiGroupInfo;
import com.kwai.imsdk.internal.message.KwaiConversationManager;
import com.kwai.imsdk.internal.message.MsgSeqCache;
import com.kwai.imsdk.internal.model.BaseHolder;
import com.kwai.imsdk.internal.model.EntityListHolder;
import com.kwai.imsdk.internal.model.ImsdkListHolder;
import com.kwai.imsdk.internal.model.MessageListHolder;
import com.kwai.imsdk.internal.model.PendingMsgHolder;
import com.kwai.imsdk.internal.model.RequestContext;
import com.kwai.imsdk.internal.model.SendStatusHolder;
import com.kwai.imsdk.internal.model.SeqInfoHolder;
import com.kwai.imsdk.internal.model.TagHolder;
import com.kwai.imsdk.internal.model.TargetSeqHolder;
import com.kwai.imsdk.internal.model.TimestampHolder;
import com.kwai.imsdk.internal.model.TypedCache;
import com.kwai.imsdk.internal.util.CollectionUtils;

import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SessionClient {
    /**
     * Used with RxJava any() in the TypedCache handler to test whether a subType group holds an
     * entry with a nonzero subType.
     */
    private static final Predicate<MessageInfo> validSessionPredicate = info -> isValidSession(info);
    /**
     * Factory the dispatcher calls with the requested key; both getInstance overloads go through
     * it.
     */
    private static BizDispatcher<SessionClient> instanceDispatcher = new BizDispatcher() {
        @Override
        public final Object create(String key) {
            return new SessionClient(key, (byte) 0);
        }
    };
    /**
     * Receivers of onListLoaded and onStatus. When this is null, the TypedCache handler still
     * refreshes categories, but the MessageListHolder handler skips its refresh as well, because
     * it requires a non-empty list.
     */
    public List<ResultListener> listeners;
    public MessageChangeListener syncListener;
    private ClientListenerMarker chatClient;
    private final String key;
    private ClientTagMarker lifecycleListener;
    /**
     * Started or stopped by SessionListSync after each session-list request, depending on the
     * triggering packet's command.
     */
    public StateListener resultListener;
    public MessageCallback conversationListener;
    public MessageDispatcher dataListener;
    private List<KwaiMarker> groupListeners;
    /**
     * Created in the constructor, so it is never null. It is iterated by the TargetSeqHolder
     * handler and, on a background thread, by the EntityListHolder handler.
     */
    public Set<ClientListener> stateListeners;

    /**
     * Holds the process-wide SendStateListener set; every access to the set synchronizes on the
     * set itself.
     */
    static final class ClientListeners {
        static final Set<SendStateListener> globalListeners = new HashSet<>(4);
        /**
         * The single listener handed out by getGlobalListener. Each callback is relayed to every
         * registered global listener while the set's lock is held, so add and remove calls wait
         * until a relay finishes.
         */
        static final SendStateListener broadcaster = new SendStateListener() {
            @Override
            public final void onSendAvailableStateChanged(boolean success) {
                synchronized (ClientListeners.globalListeners) {
                    for (SendStateListener listener : ClientListeners.globalListeners) {
                        listener.onSendAvailableStateChanged(success);
                    }
                }
            }

            @Override
            public final void onSendAvailableStateUpdated(boolean success) {
                synchronized (ClientListeners.globalListeners) {
                    for (SendStateListener listener : ClientListeners.globalListeners) {
                        listener.onSendAvailableStateUpdated(success);
                    }
                }
            }
        };
    }

    public static SendStateListener getGlobalListener() {
        return ClientListeners.broadcaster;
    }

    public static SessionClient getInstance() {
        // A null key selects the default instance.
        return instanceDispatcher.get(null);
    }

    public static SessionClient getInstance(String keyedInst) {
        return instanceDispatcher.get(keyedInst);
    }

    /**
     * Null listeners are ignored, and adding the same listener twice keeps one entry because the
     * set is a HashSet.
     */
    public static void addGlobalListener(SendStateListener listener) {
        if (listener != null) {
            synchronized (ClientListeners.globalListeners) {
                ClientListeners.globalListeners.add(listener);
            }
        }
    }

    // A null listener clears all global listeners
    public static void removeGlobalListener(SendStateListener listener) {
        synchronized (ClientListeners.globalListeners) {
            if (listener != null) {
                ClientListeners.globalListeners.remove(listener);
            } else {
                ClientListeners.globalListeners.clear();
            }
        }
    }

    public static void resetLink() {
        KwaiSignalManager.getInstance().getKwaiLinkClient().resetKwaiLink();
    }

    /**
     * Reads the foreground flag from the default KwaiSignalManager, so the value is shared by all
     * keys.
     */
    public static boolean isAppForeground() {
        return KwaiSignalManager.getInstance().mAppForegroundStatus;
    }

    public static void setAppForeground(boolean isAppForeground) {
        KwaiSignalManager.getInstance().setAppForegroundStatus(isAppForeground);
    }

    public static boolean isSendAvailable() {
        return KwaiSignalManager.getInstance().isSendAvailableState();
    }

    public static int getConnectState() {
        return KwaiSignalManager.getInstance().getKwaiLinkCurrentConnectState();
    }

    /**
     * Guarded by isRegistered, because EventBus throws when the same subscriber is registered
     * twice.
     */
    public final void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public final void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private SessionClient(String key) {
        this.groupListeners = new ArrayList<>(2);
        this.key = key;
        this.stateListeners = new HashSet<>(4);
    }

    /**
     * Called by the dispatcher's create; the byte argument is ignored.
     */
    SessionClient(String key, byte unused) {
        this(key);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public final void onEvent(TypedCache result) {
        // Reacts only when the cache update is for this key's database and its conversation table;
        // other TypedCache events are ignored.
        if (result.tag.equals(DatabaseManager.forBiz(this.key).getDatabaseName())
                && result.key.equals(DatabaseManager.forBiz(this.key).getConversationDao().getTablename())) {
            // map collects secondary group 3 and is reported with kind 3, while map2 collects
            // groups 1 and 2 and is reported with kind 2; both are keyed by subType.
            Map<Integer, List<MessageInfo>> map = new HashMap<>();
            Map<Integer, List<MessageInfo>> map2 = new HashMap<>();
            List<MessageInfo> arrayList = null;
            if (result.getSecondaryItems(1) != null) {
                for (MessageInfo readinfo : (List<MessageInfo>) result.getSecondaryItems(1)) {
                    List<MessageInfo> list = map2.get(readinfo.subType);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(readinfo);
                    map2.put(readinfo.subType, list);
                }
            }
            if (result.getSecondaryItems(2) != null) {
                for (MessageInfo readinfo2 : (List<MessageInfo>) result.getSecondaryItems(2)) {
                    List<MessageInfo> list = map2.get(readinfo2.subType);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(readinfo2);
                    map2.put(readinfo2.subType, list);
                }
            }
            if (result.getSecondaryItems(3) != null) {
                for (MessageInfo unreadinfo : (List<MessageInfo>) result.getSecondaryItems(3)) {
                    List<MessageInfo> list2 = map.get(unreadinfo.subType);
                    if (list2 == null) {
                        list2 = new ArrayList<>();
                    }
                    list2.add(unreadinfo);
                    map.put(unreadinfo.subType, list2);
                }
            }
            if (result.getPrimaryItems() != null) {
                // Primary items become MessageInfo objects. The list stays null when there are
                // none, which skips its onListLoaded call.
                arrayList = new ArrayList<>();
                for (MessageTarget other : (List<MessageTarget>) result.getPrimaryItems()) {
                    arrayList.add(new MessageInfo(other.getTargetId(), other.getTargetType(), other.getSubType()));
                }
            }
            if (this.listeners != null) {
                for (ResultListener resultListener : this.listeners) {
                    for (Integer num : map.keySet()) {
                        resultListener.onListLoaded(3, num, map.get(num));
                    }
                    if (arrayList != null) {
                        // The whole primary list is reported under the first entry's subType, or
                        // -1 when the list is empty, even if the entries differ in subType.
                        resultListener.onListLoaded(3, arrayList.size() > 0 ? arrayList.get(0).subType : -1, arrayList);
                    }
                    for (Integer num2 : map2.keySet()) {
                        resultListener.onListLoaded(2, num2, map2.get(num2));
                    }
                }
            }
            // The refreshed set ends up holding every subType from group 3, every subType from
            // groups 1 and 2, and each nonzero subType among the primary items. For example, group
            // 3 subtypes {1}, group 1 subtypes {0,4} and primary subtypes {0,7} give {0,1,4,7}.
            Set<Integer> hashSet = new HashSet<>(map.keySet());
            for (Integer num2 : map2.keySet()) {
                if ((Boolean) Observable.fromIterable(map2.get(num2)).any(validSessionPredicate).blockingGet()) {
                    hashSet.add(num2);
                }
            }
            hashSet.addAll(map2.keySet());
            if (!CollectionUtils.isEmpty(arrayList)) {
                for (MessageInfo messageInfo : arrayList) {
                    if (messageInfo != null && messageInfo.subType != 0) {
                        hashSet.add(messageInfo.subType);
                    }
                }
            }
            hashSet.addAll(map2.keySet());
            KwaiConversationManager.forAccount(this.key).refreshCategories(hashSet);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public final void onEvent(SeqInfoHolder result) {
        // Forwards result.index to onStatus only when sentinel equals 1; other sentinel values are
        // dropped.
        if (matchesClient(result) && this.listeners != null) {
            for (ResultListener resultListener : this.listeners) {
                if (result.sentinel == 1) {
                    resultListener.onStatus(result.index);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public final void onEvent(MessageListHolder result) {
        // Does nothing unless the key matches and there is at least one listener and at least one
        // item.
        if (matchesClient(result) && this.listeners != null && this.listeners.size() > 0 && result.items != null && result.items.size() > 0) {
            // map groups targets by their count and is reported with kind 3; map2 groups them by
            // subType and is reported with kind 2. For items A (count 2, subType 5) and B (count
            // 2, subType 0), map is {2:[A,B]} and map2 is {5:[A], 0:[B]}.
            Map<Integer, List<MessageInfo>> map = new HashMap<>();
            Map<Integer, List<MessageInfo>> map2 = new HashMap<>();
            for (TargetedCount targetedCount : result.items) {
                List<MessageInfo> list = map.get(targetedCount.count);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(targetedCount.target);
                map.put(targetedCount.count, list);
                list = map2.get(targetedCount.target.subType);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(targetedCount.target);
                map2.put(targetedCount.target.subType, list);
            }
            for (ResultListener resultListener : this.listeners) {
                for (Integer num : map.keySet()) {
                    resultListener.onListLoaded(3, num, map.get(num));
                }
                for (Integer num2 : map2.keySet()) {
                    resultListener.onListLoaded(2, num2, map2.get(num2));
                }
            }
            // Refreshes using the subType keys from the second grouping.
            KwaiConversationManager.forAccount(this.key).refreshCategories(map2.keySet());
            ClientListenerMarker clientListenerMarker = this.chatClient;
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public final void onEvent(ImsdkListHolder result) {
        if (matchesClient(result)) {
            for (MessageInfo messageInfo : result.items) {
                MsgSeqInfo msgSeqInfo = MsgSeqCache.getInstance(this.key).getMsgSeqInfo(messageInfo.targetId, messageInfo.targetType);
                if (msgSeqInfo == null) {
                    MyLog.w("KwaiSignalClient", "OnConversationReadEvent msgSeqInfo==NULL: " + messageInfo.targetId + " " + messageInfo.targetType);
                }
                // Raises the read seq to the max seq only when it lags. For readSeq 7 and maxSeq
                // 10, the cache gets 10 and markReadBefore is called with 10; targets that are
                // already read cause no writes.
                if (msgSeqInfo != null && msgSeqInfo.getReadSeq() < msgSeqInfo.getMaxSeq()) {
                    msgSeqInfo.setReadSeq(msgSeqInfo.getMaxSeq());
                    MsgSeqCache.getInstance(this.key).putMsgSeqInfo(msgSeqInfo);
                    MessageBiz.getInstance(this.key).markReadBefore(messageInfo.targetId, messageInfo.targetType, msgSeqInfo.getReadSeq());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public final void onEvent(SendStatusHolder result) {
        // Only the instance whose key matches the holder forwards it, and without a
        // conversationListener the event is dropped.
        if (matchesClient(result) && this.conversationListener != null && result != null) {
            MessageCallback messageCallback = this.conversationListener;
            messageCallback.onPacket(result.sendStatus, result.session);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public final void onEvent(RequestContext result) {
        // There is no key check here, so every registered instance with a dataListener sees each
        // RequestContext.
        if (this.dataListener != null && result != null) {
            MessageDispatcher messageDispatcher = this.dataListener;
            messageDispatcher.onDispatch(result.request, result.response, result.attempt, result.options);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @SuppressLint("CheckResult")
    public final void onEvent(TagHolder result) {
        if (!matchesClient(result)) {
            return;
        }
        // Requires a non-empty tag list. Modes 1, 3 and 4 load general info for all tags, mode 2
        // loads the members of the first tag only, and any other mode does nothing.
        if (this.groupListeners != null && !CollectionUtils.isEmpty(result.tags)) {
            if (result.mode != 1 && result.mode != 3 && result.mode != 4) {
                if (result.mode == 2) {
                    String groupId = result.tags.get(0);
                    KeyedInstance keyedInst = KeyedInstance.of(this.key);
                    ValueCallback memberCallback = new ValueCallback() {
                        @Override
                        public final void onResult(Object value) {
                            List groupModels = (List) value;
                            for (KwaiMarker kwaiMarker : SessionClient.this.groupListeners) {
                                if (groupModels != null && kwaiMarker != null) {
                                    String id = groupId;
                                }
                            }
                        }

                        @Override
                        public final void onError(int errorCode, String errorMsg) {
                            MyLog.d("KwaiSignalClient", errorCode + "," + errorMsg);
                        }
                    };
                    // Member loading uses the manager for this same key; failures are only logged
                    // by the callback above.
                    GroupMemberManager.getInstance(keyedInst.key).fetchGroupMembers(groupId, memberCallback);
                }
                return;
            }
            SessionClient client = this;
            // Errors from the Observable go to an empty consumer, so a failed load ends without
            // any callback; the success path runs onGroupInfosLoaded on this instance.
            GroupInfoManager.getInstance(this.key).getGroupGeneralInfos(result.tags).subscribe(list -> client.onGroupInfosLoaded(list), Functions.emptyConsumer());
        }
    }

    /**
     * For each non-null group listener, and only when the list is non-empty, gathers the
     * mGroupInfo of every non-null entry into a new list.
     */
    private void onGroupInfosLoaded(List list) {
        for (KwaiMarker kwaiMarker : this.groupListeners) {
            if (list != null && list.size() > 0 && kwaiMarker != null) {
                List<KwaiGroupInfo> groupInfos = new ArrayList<>();
                for (KwaiGroupGeneralInfo info : (List<KwaiGroupGeneralInfo>) list) {
                    if (info != null) {
                        KwaiGroupInfo mGroupInfo = info.mGroupInfo;
                        GroupMemberManager manager = GroupMemberManager.getInstance(this.key);
                        if (manager.listener != null && manager.listener != null && mGroupInfo != null) {
                            GroupListener groupListener = manager.listener;
                        }
                        groupInfos.add(mGroupInfo);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public final void onEvent(PendingMsgHolder result) {
        // Passes the change type and messages to syncListener when one is set and the key matches.
        if (matchesClient(result) && this.syncListener != null) {
            this.syncListener.onMessagesChanged(result.type, result.messages);
        }
    }

    // Events without a client key match any client; otherwise the keys must be equal
    private boolean matchesClient(BaseHolder holder) {
        // The match-anything case holds only when the holder name and this key are both "0" or
        // empty. For example, name "0" with key "abc" compares the strings and fails, while name
        // "" with key "0" matches.
        if (!"0".equals(holder.name) && !"".equals(holder.name) || !"0".equals(this.key) && !"".equals(this.key)) {
            return TextUtils.equals(holder.name, this.key);
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void onEvent(TimestampHolder result) {
        if (this.lifecycleListener != null) {
            long clientSeq = result.clientSeq;
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public final void onEvent(TargetSeqHolder result) {
        // ReadMsgProcessor posts this holder only after a read seq has actually changed, with its
        // name set to that processor's subBiz, so this check routes it to the matching instance.
        if (!matchesClient(result)) {
            return;
        }
        // Every state listener receives the holder's target and target type; the read seq is read but not
        // passed on.
        for (ClientListener clientListener : this.stateListeners) {
            String target = result.target;
            int targetType = result.targetType;
            long readSeq = result.readSeq;
            clientListener.onTargetUpdated(target, targetType);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void onEvent(EntityListHolder result) {
        if (result.entities != null) {
            for (ClientListener onBatch : this.stateListeners) {
                onBatch.onReceiptStatusChanged(result.entities);
            }
        }
    }

    /**
     * A subType of 0 counts as invalid; any other value, positive or negative, counts as valid.
     */
    private static boolean isValidSession(MessageInfo info) {
        return info.subType != 0;
    }
}

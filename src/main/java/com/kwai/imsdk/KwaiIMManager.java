/*
 * Per-sub-business front door of the IM SDK: instances come from a BizDispatcher whose create
 * builds one for a subBiz name, and getDefault asks for the null name. init prepares the shared
 * ImManagerInternal in the main process or the ":messagesdk" process, and login wires the session
 * client, dispatch manager and SDK listeners before connecting. Most public calls wrap blocking
 * work, such as DAO queries and synchronous signal requests, in an Observable that runs on
 * Schedulers.ioThread and reports on Schedulers.mainThread through consumers built around the
 * caller's callback. Conversation lists are cached per type in the ConversationResourceManager
 * held by MsgDispatchManager and topped up from the DAO by timestamp. Chat managers kept in
 * ImManagerInternal are cleared on login and when a conversation is removed.
 */
package com.kwai.imsdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.proto.im.message.SessionRemoveRequest;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.config.KwaiLinkDefaultServerInfo;
import com.kwai.chat.kwailink.config.KwaiLinkIpInfoManager;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.session.ServerProfile;
import com.kwai.chat.sdk.client.MessageSDKException;
import com.kwai.chat.sdk.client.MessageSDKException;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.internal.BooleanResultConsumer;
import com.kwai.imsdk.internal.ErrorConsumer;
import com.kwai.imsdk.internal.ImManagerInternal;
import com.kwai.imsdk.internal.KwaiChatManager;
import com.kwai.imsdk.internal.MessageCache;
import com.kwai.imsdk.internal.MessageCallbackAdapter;
import com.kwai.imsdk.internal.MessageErrorConsumer;
import com.kwai.imsdk.internal.MsgDispatchManager;
import com.kwai.imsdk.internal.CachedSendOnSubscribe;
import com.kwai.imsdk.internal.SendOnSubscribe;
import com.kwai.imsdk.internal.ValueCallbackConsumer;
import com.kwai.imsdk.internal.biz.ConversationDaoProvider;
import com.kwai.imsdk.internal.biz.MessageBiz;
import com.kwai.imsdk.internal.client.MessageClient;
import com.kwai.imsdk.internal.common.CodeUtils;
import com.kwai.imsdk.internal.client.MessageSDKClient;
import com.kwai.imsdk.internal.conversation.ConversationResourceManager;
import com.kwai.imsdk.internal.data.MessageBatch;
import com.kwai.imsdk.internal.forward.MessageForwarder;
import com.kwai.imsdk.internal.message.KwaiConversationManager;
import com.kwai.imsdk.internal.message.MessageManager;
import com.kwai.imsdk.internal.model.ErrorInfo;
import com.kwai.imsdk.internal.signal.SessionClient;
import com.kwai.imsdk.internal.util.AppLog;
import com.kwai.imsdk.internal.util.CollectionUtils;
import com.kwai.imsdk.internal.util.MessageUtils;
import com.kwai.imsdk.internal.util.NullChecks;
import com.kwai.imsdk.internal.util.Optional;
import com.kwai.imsdk.internal.util.Schedulers;
import com.kwai.imsdk.internal.util.SendLogListener;
import com.kwai.imsdk.internal.util.ThrowableLogConsumer;
import com.kwai.imsdk.msg.KwaiMsg;
import com.kwai.middleware.azeroth.env.AzerothEnv;
import com.kwai.middleware.azeroth.utils.ProcessUtils;
import com.kwai.middleware.azeroth.utils.StringUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.mixed.SingleFlatMapObservable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public final class KwaiIMManager {

    /**
     * Maps a sub-business name to its manager; create is the factory the dispatcher uses when it
     * builds one, passing the name straight to the private constructor.
     */
    private static final BizDispatcher<KwaiIMManager> dispatcher = new BizDispatcher<KwaiIMManager>() {
        @Override
        public final KwaiIMManager create(String subBiz) {
            return new KwaiIMManager(subBiz);
        }
    };

    /**
     * Sub-business key for this instance, null for the default one; it selects the
     * ImManagerInternal and, in createConversation, deleteMessage and clearConversationInternal,
     * the MessageClient.
     */
    public final String subBiz;

    public int state = 0;

    /**
     * Set to 1 by login just before connecting; volatile so reads on other threads see the write.
     * The static getLoginState does not read this field.
     */
    public volatile int loginState = 0;

    /**
     * 1 once a session list sync was asked for.
     */
    public volatile int fetchSessionState = 0;

    /**
     * 2 once a session list sync has finished.
     */
    public volatile int sessionSyncState = 0;

    //保存login接口传递的userId
    private String userId;

    /**
     * 默认的KwaiIMManager实例
     */
    public static KwaiIMManager getDefault() {
        return getInstance(null);
    }

    /**
     * 获取对应子业务的KwaiIMManager实例
     */
    public static KwaiIMManager getInstance(String subBiz) {
        return dispatcher.get(subBiz);
    }

    /**
     * Private so that instances are only made by the dispatcher factory above.
     */
    private KwaiIMManager(String subBiz) {
        this.subBiz = subBiz;
    }

    /**
     * Static, so all instances share it; each init call overwrites it with the application
     * context.
     */
    private static Context appContext;

    /**
     * SDK 初始化
     */
    public final void init(Application application, KwaiIMConfig config) {
        BizDispatcher.isMainBiz(subBiz);
        appContext = application.getApplicationContext();
        String processName = ProcessUtils.getProcessName(appContext);
        Log.d("KwaiIMManager", "init process name=" + processName + ", timestamp=" + System.currentTimeMillis());
        // Returns early only when the process name is known and is neither the main process (name
        // equal to the package name) nor the package name plus ":messagesdk". For package a.b,
        // process a.b:push returns, while a.b and a.b:messagesdk go on; an empty name also goes
        // on.
        if (!StringUtils2.isEmpty((CharSequence) processName) && !isCurrentProcess(appContext, processName) && !(appContext != null && StringUtils2.isEqual(processName, appContext.getPackageName() + ":messagesdk"))) {
            return;
        }
        Log.d("KwaiIMManager", "initIMSDK process name=" + processName + ", timestamp=" + System.currentTimeMillis());
        // Runs in both accepted processes, so the internal manager is set up in the :messagesdk
        // process as well.
        ImManagerInternal.getInstance(subBiz).init2(appContext, config);

        // Heartbeat tracking through activity lifecycle callbacks is wired only in the main
        // process; the :messagesdk process and an empty process name skip it.
        if (isCurrentProcess(appContext, processName)) {
            HeartbeatManager heartbeatManager = HeartbeatManager.getInstance();

            application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(heartbeatManager));
        }
    }

    /**
     * True only when the process name equals the package name; a null context or an empty name
     * gives false.
     */
    private static boolean isCurrentProcess(Context context, String currentProcessName) {
        if (context != null && !StringUtils2.isEmpty((CharSequence) currentProcessName)) {
            String currentPackageName = context.getPackageName();
            return currentProcessName.equals(currentPackageName);
        } else {
            return false;
        }
    }

    /**
     * SDK 登录，建立长链
     */
    @Deprecated
    public final void login(String userId, String serviceToken, String sid, String sSecurity, ConnectionListener connectionListener) {
        // The process check here uses the Azeroth environment context, not the context saved by
        // init; outside the main process login returns without connecting and without calling
        // connectionListener.
        if (!ProcessUtils.isMainProcess(AzerothEnv.getInstance().context)) {
            return;
        }
        ImManagerInternal internal = ImManagerInternal.getInstance(subBiz);
        AppLog.debug("login on subBiz: mSubBiz=" + internal.instanceKey);
        // Both the current chat manager and every keyed one are dropped before registering and
        // connecting for the new user.
        internal.chatManager = null;
        internal.chatManagers.clear();
        SessionClient.getInstance(internal.instanceKey).register();


        // Stopping before starting makes a repeated login restart the dispatcher instead of
        // starting it over a running one.
        MsgDispatchManager.getInstance(internal.instanceKey).stop();
        MsgDispatchManager.getInstance(internal.instanceKey).start();

        /** SDK监听 */
        MessageSDKClient.registerAppClient(internal.instanceKey);
        // The sync, connection and server-event listeners of the internal manager are attached
        // before connect is called below, so events raised while connecting can reach them.
        MessageSDKClient.setStatusListener(internal.instanceKey, internal.messageSyncListener);
        MessageSDKClient.addClientListener(internal.instanceKey, internal.connectionListener);
        MessageSDKClient.setGroupListener(internal.instanceKey, internal.serverEventListener);

        // loginState and userId are written before connect is called, so they mark a login attempt
        // rather than a confirmed connection.
        loginState = 1;
        this.userId = userId;
        // connectionListener is handed to the internal connect; this class keeps no reference to
        // it.
        internal.connect(userId, serviceToken, sid, sSecurity,connectionListener);


    }
    /**
     * 添加SessionListener监听，主要用于接收长连接的通知
     * @param sessionListener
     */
    public final void addSessionListener(SessionListener sessionListener) {
        // Session listeners live on the MsgDispatchManager for this instance key; the contains
        // check stops the same listener from being added twice.
        MsgDispatchManager msgDispatchManager = MsgDispatchManager.getInstance(ImManagerInternal.getInstance(subBiz).instanceKey);
        if (!msgDispatchManager.listeners.contains(sessionListener)) {
            msgDispatchManager.listeners.add(sessionListener);
        }
    }

    /**
     * 删除SessionListener监听，主要用于接收长连接的通知
     * @param sessionListener
     */
    public final void removeSessionListener(SessionListener sessionListener) {
        MsgDispatchManager msgDispatchManager = MsgDispatchManager.getInstance(ImManagerInternal.getInstance(subBiz).instanceKey);
        // Removing a listener that was never added leaves the collection unchanged.
        msgDispatchManager.listeners.remove(sessionListener);
    }


    /**
     * 添加ConversationListener监听会话
     * @param conversationListener
     */
    public final void addConversationListener(ConversationListener conversationListener) {
        ImManagerInternal internal = ImManagerInternal.getInstance(subBiz);
        // Same at-most-once rule as addSessionListener, applied to the internal manager's
        // msgListeners.
        if (!internal.msgListeners.contains(conversationListener)) {
            internal.msgListeners.add(conversationListener);
        }
    }

    /**
     * 删除ConversationListener监听会话
     * @param conversationListener
     */
    public final void removeConversationListener(ConversationListener conversationListener) {
        ImManagerInternal internal = ImManagerInternal.getInstance(subBiz);
        internal.msgListeners.remove(conversationListener);
    }

    /**
     * 在线程中调用本地数据库获取会话列表
     * @param listener
     */
    @SuppressLint("CheckResult")
    public final void getConversations(ValueCallback<List<MessageInfo>> listener) {
        // Always loads conversation type 0; the list is built on the io thread and passed on the
        // main thread to ValueCallbackConsumer, while any exception goes to ErrorConsumer, both
        // built around listener.
        Observable.fromCallable(() -> loadConversations(0))
                .subscribeOn(Schedulers.ioThread)
                .observeOn(Schedulers.mainThread) // 主线程调用
                .subscribe(new ValueCallbackConsumer(listener), new ErrorConsumer(listener));
    }


    /**
     * type is the conversation type, used as the typeHandlers key.
     */
    private List loadConversations(int type){
        ImManagerInternal internal = ImManagerInternal.getInstance(this.subBiz);
        MsgDispatchManager msgDispatchManager = MsgDispatchManager.getInstance(internal.instanceKey);
        // Creates the per-type resource manager the first time this type is asked for, before it
        // is read below.
        if(msgDispatchManager.typeHandlers.get(type) == null){
            msgDispatchManager.registerType(type);
        }
        ConversationResourceManager resourceManager = msgDispatchManager.typeHandlers.get(type);
        //第一次获取会话列表时，从数据库获取，然后保存在内存中
        if (resourceManager.sortedConversations.size() == 0) {
            resourceManager.loadConversations();
            MessageClient client = MessageClient.getInstance(resourceManager.clientKey);
            int conversationType = resourceManager.conversationType;
            List<MessageInfo> conversations;
            // Without a signal login an empty list is used, so nothing is added and the DAO is not
            // queried.
            if (!KwaiSignalManager.getInstance().getClientUserInfo().isLogin()) {
                MyLog.w("MessageClient getEqualPriorityConversations cancel id <=0");
                conversations = new ArrayList<>();
            } else {
                conversations = ConversationDaoProvider.getDao(client.userId).queryConversations(Integer.valueOf(0), conversationType);
            }
            resourceManager.checkSizeLimit(conversations);
            if (conversations != null) {
                resourceManager.addConversations(conversations);
                resourceManager.sortConversations();
            }
            CollectionUtils.nonNullList(resourceManager.sortedConversations);
        } else {
            if (!resourceManager.loaded) {
                resourceManager.loadConversations();
            }
            // Only rows with a non-zero timestamp and flags 0 move the bounds. With version at 200
            // and sortCursor at 150, timestamps 100 and 250 give version 250 and sortCursor 100.
            for (MessageInfo conversation : resourceManager.sortedConversations) {
                if (conversation != null && conversation.timestamp != 0 && conversation.flags == 0) {
                    resourceManager.version = Math.max(resourceManager.version, conversation.timestamp);
                    resourceManager.sortCursor = Math.min(
                            resourceManager.sortCursor, conversation.timestamp);
                }
            }
            //从数据库通过时间获取会话信息
            long defSortCursor = resourceManager.sortCursor;
            long defVersion = resourceManager.version;
            if (!KwaiSignalManager.getInstance().getClientUserInfo().isLogin()) {
                MyLog.w("ConversationResoureManager getEqualPriorityConversations cancel id <=0");
            } else {
                // The older query is bounded by sortCursor and the newer one by version, both
                // worked out just above; here the DAO is keyed by clientKey, while the first-load
                // branch uses client.userId.
                List<MessageInfo> newConversations = ConversationDaoProvider.getDao(resourceManager.clientKey)
                        .queryOlderConversations(resourceManager.conversationType, defSortCursor);
                List<MessageInfo> newBeforeConversations = ConversationDaoProvider.getDao(resourceManager.clientKey)
                        .queryNewerConversations(resourceManager.conversationType, defVersion);
                // Only the older batch goes through checkSizeLimit; the newer rows are merged
                // without it.
                resourceManager.checkSizeLimit(newConversations);
                List<MessageInfo> allConversations = new ArrayList<MessageInfo>(newBeforeConversations);
                allConversations.addAll(newConversations);
                //如果会话列表不空则更新到会话列表缓存并重新排序
                if (!CollectionUtils.isEmpty(allConversations)) {
                    resourceManager.addConversations(allConversations);
                    resourceManager.sortConversations();
                }
            }
        }
        //返回该类型的会话列表
        MsgDispatchManager msgDispatchManager2 = MsgDispatchManager.getInstance(internal.instanceKey);
        // Both the map and the handler are checked again, with Collections.emptyList() used when
        // either is missing.
        return CollectionUtils.nonNullList(msgDispatchManager2.typeHandlers != null && msgDispatchManager2.typeHandlers.get(type) != null
                ? CollectionUtils.nonNullList(msgDispatchManager2.typeHandlers.get(type).getSortedConversations())
                : Collections.emptyList());
    }

    /**
     * 删除会话
     * @param conversation
     */
    @SuppressLint("CheckResult")
    public final void removeConversation(MessageInfo conversation) {
        // Passes needDelGroupSession as true, so on success local messages of the target are
        // deleted too and the server request carries keepMessages false.
        Observable.fromCallable(()-> doRemoveConversation(conversation,true))
                .subscribeOn(Schedulers.ioThread)
                .observeOn(Schedulers.mainThread)
                .subscribe(new BooleanResultConsumer(null), new MessageErrorConsumer(null));
    }

    /**
     * Type 6 is removed from the local DAO only. Types 0, 4 and 5 first send a synchronous
     * Message.SessionRemove request and change local data only when the reply has error code 0.
     * Any other type gets a packet from createErrorPacket instead of a reply. Returns whether the
     * DAO removal succeeded; false on every other path.
     */
    private Boolean doRemoveConversation(MessageInfo conversation, boolean needDelGroupSession) {
        boolean removed = false;
        ImManagerInternal internal = ImManagerInternal.getInstance(subBiz);
        MessageClient client = MessageClient.getInstance(internal.instanceKey);
        String targetId = conversation.targetId;
        int targetType = conversation.targetType;
        int subType = conversation.subType;
        List<MessageInfo> conversations = new ArrayList<>();
        // The DAO removes by a new MessageInfo holding only the target id, type and sub type, not
        // by the caller's object.
        conversations.add(new MessageInfo(targetId, targetType,subType));
        if (targetType == 6) {
            removed = ConversationDaoProvider.getDao(client.userId).removeConversations(conversations);

        } else {
            PacketData packet;
            SessionRemoveRequest request = new SessionRemoveRequest();
            request.targetId = targetId;
            // The conversation's subType is sent as the request's subBiz, and keepMessages is the
            // inverse of needDelGroupSession.
            request.subBiz = subType;
            request.keepMessages = !needDelGroupSession;
            switch (targetType) {
                case 0:
                    request.targetType = 0;
                    // sendSync waits for the reply on the calling thread; callers reach this
                    // method inside fromCallable on Schedulers.ioThread.
                    packet = KwaiSignalManager.getInstance(client.userId).sendSync("Message.SessionRemove", MessageNano.toByteArray(request));
                    break;
                case 4:
                    request.targetType = 4;
                    packet = KwaiSignalManager.getInstance(client.userId).sendSync("Message.SessionRemove", MessageNano.toByteArray(request));
                    break;
                case 5:
                    request.targetType = 5;
                    packet = KwaiSignalManager.getInstance(client.userId).sendSync("Message.SessionRemove", MessageNano.toByteArray(request));
                    break;
                default:
                    packet = MessageClient.createErrorPacket("targetType not support");
                    break;
            }
            // A null packet or a non-zero error code leaves messages and the conversation row in
            // place, and removed stays false.
            if (packet != null && packet.getErrorCode() == 0) {
                if (needDelGroupSession) {
                    MessageBiz.getInstance(client.userId).deleteMessages(targetId, targetType);
                }
                removed = ConversationDaoProvider.getDao(client.userId).removeConversations(conversations);
            }
        }
        // The map key is the one chat managers are stored under: the id, "_" and the type.
        if (removed) {
            // After a successful removal the current chat manager is cleared and the one cached
            // under this target's key is dropped from chatManagers.
            internal.chatManager = null;
            internal.chatManagers.remove(CodeUtils.buildKey(conversation.targetId, conversation.targetType));
        }
        return removed;
    }

    /**
     * 创建会话并入库
     * @throws MessageSDKException 入库失败时抛出
     */
    private MessageInfo createConversation(MessageInfo conversation) throws MessageSDKException {
        List<KwaiMsg> resultMsg;
        MessageClient client = MessageClient.getInstance(subBiz);
        // If a local row already exists it is returned unchanged; nothing is pulled or saved.
        MessageInfo localConversation = ConversationDaoProvider.getDao(client.userId).getConversation(conversation.targetId, conversation.targetType);
        if (localConversation != null) {
            return localConversation;
        }

        List<KwaiMsg> localMsg = new ArrayList<>();

        // Pages of 3 messages, starting from the highest sequence.
        int newPageSize = 3;
        long loadSequence = Long.MAX_VALUE - 1;

        if (loadSequence < 0) {
            loadSequence = Long.MAX_VALUE;
        }
        int count = 1;

        // Up to 5 rounds: each tries fillGaps at loadSequence, then pullOldMessages when that
        // gives null, and lowers loadSequence to the smallest seq seen (a valid placeholder gives
        // its min seq) so the next round reads older ones. Since && binds before ||, the loop
        // stops at 3 or more collected messages or at sequence 0. A first batch with seqs 40, 41
        // and 42 sets loadSequence to 40 and, if prepareMessages keeps all three, ends the loop.
        for (int i = 0; i < 5; i++) {
            MessageBatch result = client.fillGaps(conversation, loadSequence);
            if (result == null) {
                result = MessageClient.getInstance(client.userId).pullOldMessages(-1, loadSequence, newPageSize, conversation.getTargetId(), conversation.getTargetType());
            }
            if (result != null) {
                count = result.count;
                List<KwaiMsg> messages = result.messages;
                if (!CollectionUtils.isEmpty(messages)) {
                    for (KwaiMsg msg : messages) {
                        if (msg != null) {
                            if (msg.getPlaceHolder() != null && msg.getPlaceHolder().isValid()) {
                                loadSequence = Math.min(loadSequence, msg.getPlaceHolder().getMinSeq());
                            } else {
                                loadSequence = Math.min(loadSequence, msg.getSeq());
                            }
                        }
                    }
                    List convertedList = MessageUtils.prepareMessages(client.userId, messages);
                    localMsg.addAll(convertedList);
                }
            }
            if (!CollectionUtils.isEmpty(localMsg) && localMsg.size() >= newPageSize || loadSequence == 0) {
                break;
            }
        }
        // count holds the value of the last non-null batch, or 1 if no batch came back.
        MessageBatch messageBatch = new MessageBatch(count, localMsg);

        // Messages are prepared again and then reduced to those passing visibleFilter, so only
        // those can become the preview below.
        List<KwaiMsg> messages = MessageUtils.prepareMessages(client.userId, messageBatch.messages);
        if (!CollectionUtils.isEmpty(messages)) {
            CollectionUtils.filter(messages, MessageUtils.visibleFilter);
        }
        messageBatch = new MessageBatch(messageBatch.count, messages);
        resultMsg = messageBatch.messages;

        // The preview content comes from the first remaining message, and a positive account type
        // of that message is stored as sendStatus.
        if (!CollectionUtils.isEmpty(resultMsg)) {
            conversation.content = KwaiConversationManager.toMsgContent(resultMsg.get(0));
            if (resultMsg.get(0).getAccountType() > 0) {
                conversation.sendStatus = resultMsg.get(0).getAccountType();
            }
        }
        // The timestamp is the current time, not the time of the last message. A failed save
        // throws MessageSDKException -119, which createConversationAsync hands to ErrorConsumer.
        conversation.timestamp = System.currentTimeMillis();
        if (ConversationDaoProvider.getDao(client.userId).saveConversations(Collections.singletonList(conversation), true)) {
            return conversation;
        } else {
            throw new MessageSDKException(-119, "创建会话入库失败.");
        }
    }

    /**
     * 创建新的会话窗口
     * @param conversation 会话
     * @param listener 结果回调
     */
    @SuppressLint("CheckResult")
    public final void createConversationAsync(MessageInfo conversation, ValueCallback<MessageInfo> listener) {
        // The created or existing conversation, or the exception, is passed on the main thread to
        // consumers built around listener.
        Observable.fromCallable(() -> createConversation(conversation))
                .subscribeOn(Schedulers.ioThread)
                .observeOn(Schedulers.mainThread) // 主线程调用
                .subscribe(new ValueCallbackConsumer(listener), new ErrorConsumer(listener));
    }

    /**
     * 聊天发送消息
     */
    public final void sendMessage(KwaiMsg msg, SendCallback callback) {
        // A null msg fails here, before any send work starts.
        NullChecks.checkNotNull(msg);
        ImManagerInternal internal = ImManagerInternal.getInstance(subBiz);
        SendCallback sendCallback = Optional.of(callback).or(new SendLogListener());
        // When checkSendable rejects the message, nothing is sent and the method returns.
        if (!ImManagerInternal.checkSendable(msg, sendCallback)) {
            return;
        }

        // Points internal.chatManager at this target; every branch below reads that field, so this
        // must come first.
        internal.switchChatManager(msg.getTargetType(), msg.getTarget());
        // Messages in state 2 go through CachedSendOnSubscribe, or through MessageForwarder when
        // getForward is true; all others go through SendOnSubscribe.
        if (msg != null && msg.getMessageState() == 2) {
            if (msg.getForward()) {
                MessageForwarder.getInstance(internal.instanceKey).forwardMessages(internal.chatManager,
                        new MessageInfo(msg.getTargetType(), msg.getTarget()),
                        Collections.singletonList(msg), new MessageCallbackAdapter(internal, sendCallback));
                return;
            }
            KwaiChatManager chatManager = internal.chatManager;
            // The send runs on the io thread; SendMsgObserver, given the chat manager's account
            // id, reports to sendCallback on the main thread.
            Observable.create(new CachedSendOnSubscribe(chatManager, msg))
                    .subscribeOn(Schedulers.ioThread)
                    .observeOn(Schedulers.mainThread)
                    .subscribe(new KwaiChatManager.SendMsgObserver(chatManager.accountId, msg, sendCallback));
            return;
        }
        KwaiChatManager chatManager = internal.chatManager;
        Observable.create(new SendOnSubscribe(chatManager, msg))
                .subscribeOn(Schedulers.ioThread)
                .observeOn(Schedulers.mainThread)
                .subscribe(new KwaiChatManager.SendMsgObserver(chatManager.accountId, msg, sendCallback));
    }

    /**
     * 异步方式发送消息
     */
    public final void sendMessageAsync(KwaiMsg msg, RetryListener listener) {
        // Hands the whole send to ImManagerInternal; this path has no null check and no chat
        // manager switch.
        ImManagerInternal internal = ImManagerInternal.getInstance(this.subBiz);
        internal.sendMessage(msg, listener);
    }

    /**
     * Wraps the internal history loader so loadMessages can call it inside fromCallable; isHead
     * receives loadMessages' isReverse.
     */
    private Pair loadMessagesPage(MessageInfo message, long sequence, int newPageSize, boolean isHead) {
        ImManagerInternal internal = ImManagerInternal.getInstance(subBiz);
        return internal.loadHistoryMessages(message, sequence, newPageSize, isHead);
    }

    /**
     * 从会话窗口加载更多聊天消息列表
     */
    @SuppressLint("CheckResult")
    public final void loadMessages(MessageInfo conversation, long minSequence, int pageSize, boolean isReverse, MessageCallback callback) {
        // Only the second element of the Pair reaches callback.onSuccess; any failure becomes
        // onError(-2, message) through LoadErrorConsumer.
        Observable.fromCallable(()-> loadMessagesPage(conversation,minSequence,pageSize,isReverse))
                .subscribeOn(Schedulers.ioThread)
                .observeOn(Schedulers.mainThread)
                .subscribe(messages -> notifyMessages(callback, messages),
                        new LoadErrorConsumer(this,callback));
    }

    /**
     * Casts result.second to a List and ignores result.first; with a null callback the result is
     * dropped.
     */
    private static void notifyMessages(MessageCallback callback, Pair result) {
        if (callback != null) {
            callback.onSuccess((List) result.second);
        }
    }

    /**
     * 获取消息列表
     * @param target
     * @return
     */
    public final List<KwaiMsg> getMessages(MessageTarget target) {
        // Runs on the calling thread, unlike the loaders above; a null target fails at once.
        NullChecks.checkNotNull(target);
        ImManagerInternal internal = ImManagerInternal.getInstance(subBiz);
        return internal.getMessages(target);

    }

    /**
     * 按数量限制加载会话消息
     */
    @SuppressLint("CheckResult")
    public final void loadMessagesWithLimit(MessageInfo conversation, long startSeq, int pageSize, boolean desc,int msgType, MessageCallback listener) {
        final boolean isReverse = desc;
        final long minSequence = startSeq;
        final int newPageSize = pageSize;

        Observable.fromCallable(new Callable<Pair<Boolean, List<KwaiMsg>>>() {
            @Override
            public Pair<Boolean, List<KwaiMsg>> call() {
                ImManagerInternal internal = ImManagerInternal.getInstance(subBiz);
                List<KwaiMsg> messages;
                // A zero or negative page size is treated as 1.
                int pageSize = newPageSize;
                if (pageSize <= 0) {
                    pageSize = 1;
                }
                // Reverse mode reads local messages with base startSeq - 1, or Long.MAX_VALUE when
                // startSeq is negative; startSeq 100 queries with base 99. Each row is converted
                // through msgConverter.createMsg.
                if (isReverse) {
                    long baseSequence;
                    if (minSequence >= 0) {
                        baseSequence = minSequence - 1;
                    } else {
                        baseSequence = Long.MAX_VALUE;
                    }
                    List<KwaiMsg> result = MessageClient.getInstance(internal.instanceKey).queryLocalMessages(conversation.getTargetId(), conversation.getTargetType(), msgType, baseSequence, pageSize, MessageBiz.sortProperties, true);
                    messages = new ArrayList<>();
                    if (result != null && result.size() > 0) {
                        for (KwaiMsg msg : result) {
                            messages.add(ImManagerInternal.msgConverter.createMsg(msg));
                        }
                    }
                } else {
                    // Forward mode uses startSeq + 1, so startSeq 100 gives base 101, and a
                    // negative startSeq gives -1; the fetched list is then reversed in place.
                    long baseSequence;
                    if (minSequence >= 0) {
                        baseSequence = minSequence + 1;
                    } else {
                        baseSequence = -1;
                    }
                    messages = internal.getMessageList(conversation, baseSequence, pageSize, msgType);
                    Collections.reverse(messages);
                }

                // first is true when the page came back full: with pageSize 20, 20 messages give
                // true and 19 give false. It is computed before visibleFilter runs, so a full page
                // may still deliver fewer messages.
                return new Pair<>(pageSize > messages.size() ? false : true,
                        CollectionUtils.filter(messages, MessageUtils.visibleFilter));
            }
        })
                .map(result -> {
                    // Sorting with LOCAL_SORT_COMPARATOR gives both branches the same final order,
                    // whatever the reverse above did.
                    Collections.sort((List<KwaiMsg>) result.second, MessageCache.LOCAL_SORT_COMPARATOR);
                    return  result;
                })
                .subscribeOn(Schedulers.ioThread)
                .observeOn(Schedulers.mainThread) // 主线程调用
                .subscribe(messages -> notifyResult(listener, messages),new ThrowableLogConsumer(){
                    @Override
                    public final void accept(Throwable throwable) {
                        super.accept(throwable);
                        if (listener != null) {
                            // A MessageSDKException keeps its own error code; any other throwable
                            // is reported as -1 with its message.
                            if(throwable instanceof  MessageSDKException){
                                listener.onError(((MessageSDKException)throwable).errCode, throwable.getMessage());
                            }else{
                                listener.onError(-1, throwable.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Only second is delivered; the has-more flag in first never reaches the callback.
     */
    private static void notifyResult(MessageCallback callback, Pair pair1) {
        if (callback != null) {
            callback.onSuccess((List<KwaiMsg>) pair1.second);
        }
    }


    /**
     * Forwards the flag to MessageSDKClient as the app's foreground state.
     */
    public static void setEnabled(boolean isOpen){
        MessageSDKClient.setAppForeground(isOpen);
    }

    /**
     * Returns MessageSDKClient's sync state, not the loginState field of any instance.
     */
    public static int getLoginState() {
        return MessageSDKClient.getSyncState();
    }

    /**
     * Sorts a message stream with the local comparator and drops duplicates by cache key; because
     * toSortedList buffers, nothing is emitted until the upstream completes.
     */
    private static final ObservableTransformer<KwaiMsg, KwaiMsg> messageSortFunction = stream -> sortAndDistinct(stream);
    /**
     * 清空会话
     */
    @SuppressLint("CheckResult")
    public final void clearConversationAsync(MessageInfo info, RetryListener callback) {
        // The Boolean result and any error are passed on the main thread to consumers built around
        // callback.
        Observable.fromCallable(()-> clearConversationInternal(info))
                .subscribeOn(Schedulers.ioThread)
                .observeOn(Schedulers.mainThread)
                .subscribe(new BooleanResultConsumer(callback), new MessageErrorConsumer(callback));

    }

    /**
     * Deletes one message through MessageClient.deleteMessage: true reaches onRetry, false or a
     * failure onError.
     */
    @SuppressLint("CheckResult")
    public final void deleteMessage(KwaiMsg msg, RetryListener callback) {
        // A null msg throws inside the callable, which fromCallable routes to MessageErrorConsumer
        // rather than to the caller.
        Observable.fromCallable(() -> MessageClient.getInstance(subBiz).deleteMessage(msg.getTarget(), msg.getTargetType(), msg.getClientSeq(), true))
                .subscribeOn(Schedulers.ioThread)
                .observeOn(Schedulers.mainThread)
                .subscribe(new BooleanResultConsumer(callback), new MessageErrorConsumer(callback));
    }

    /**
     * Deletes nothing itself: it posts an ErrorInfo for the target on the default EventBus, asks
     * MessageManager to send a read ack if one is unsent, and always returns true.
     */
    private Boolean clearConversationInternal(MessageInfo info) {
        MessageClient client = MessageClient.getInstance(subBiz);

        String target = info.targetId;
        int targetType = info.targetType;
        EventBus.getDefault().post(new ErrorInfo(target, targetType));

        MessageManager.getInstance(client.userId).sendReadAckIfUnsent(target, targetType);
        return true;
    }

    /**
     * toSortedList collects the whole upstream into one sorted list, SingleFlatMapObservable emits
     * it again item by item, and distinct keeps the first message for each MessageCache.buildKey,
     * so of two messages with the same key the one sorted earlier wins.
     */
    private static ObservableSource<KwaiMsg> sortAndDistinct(Observable<KwaiMsg> upstream) {
        Single<List<KwaiMsg>> sortedList = upstream.toSortedList(MessageCache.LOCAL_SORT_COMPARATOR);
        Function<List<KwaiMsg>, ObservableSource<KwaiMsg>> mapper = Observable::fromIterable;
        ObjectHelper.requireNonNull(mapper, "mapper is null");
        return RxJavaPlugins.onAssembly(new SingleFlatMapObservable<>(sortedList, mapper))
                .distinct(MessageCache::buildKey);
    }

    /**
     * Stores the new default server info, after calling prepareSession, only when it differs from
     * the current one; work runs on the io thread and both outcomes go to empty consumers, so
     * callers learn nothing of the result.
     */
    @SuppressLint("CheckResult")
    public static void updateDefaultServerInfo(KwaiLinkDefaultServerInfo defaultServerInfo) {
        Observable.fromCallable(() -> {
            // When no signal manager exists, or either server info is null, nothing changes.
            KwaiLinkDefaultServerInfo kwaiLinkDefaultServerInfo = KwaiSignalManager.getInstance() != null ? KwaiSignalManager.getInstance().getLinkServerInfo() : null;
            if ((kwaiLinkDefaultServerInfo != null) && (defaultServerInfo != null)) {
                ServerProfile backupHost = defaultServerInfo.getDefaultBackupHostServerProfile();
                List<ServerProfile> backupIP = defaultServerInfo.getDefaultBackupIpServerProfileList();

                boolean needResetDefaultBackupHost = false;
                boolean needResetDefaultBackupIP = false;

                List<ServerProfile> defaultBackupIPList = kwaiLinkDefaultServerInfo.getDefaultBackupIpServerProfileList();

                // The host differs when the new backup host's IP is not already the default backup
                // host.
                if (backupHost != null) {
                    needResetDefaultBackupHost = !kwaiLinkDefaultServerInfo
                            .isDefaultBackupHost(backupHost.getServerIP());
                }

                // The IP lists are compared only when both are non-empty, so an empty list on
                // either side never triggers a reset.
                if (!CollectionUtils.isEmpty(backupIP) && !CollectionUtils.isEmpty(defaultBackupIPList)) {
                    if (backupIP.size() != defaultBackupIPList.size()) {
                        needResetDefaultBackupIP = true;
                    } else {
                        for (int i = 0; i < backupIP.size(); i++) {
                            // Compares entries by position: [a, b] against [a, c] differs at index
                            // 1 and triggers a reset, and a null new entry always counts as a
                            // difference.
                            if (backupIP.get(i) != null && backupIP.get(i).equals(defaultBackupIPList.get(i))) {
                                continue;
                            }
                            needResetDefaultBackupIP = true;
                            break;
                        }
                    }
                }

                if ((needResetDefaultBackupHost || needResetDefaultBackupIP) && ((defaultServerInfo != null))) {
                    MessageSDKClient.prepareSession();
                    KwaiLinkIpInfoManager.getInstance().setKwaiLinkDefaultServerInfo(defaultServerInfo);
                }
            }
            return null;
        })
                .subscribeOn(com.kwai.imsdk.internal.util.Schedulers.ioThread)
                .observeOn(Schedulers.mainThread)
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }
}

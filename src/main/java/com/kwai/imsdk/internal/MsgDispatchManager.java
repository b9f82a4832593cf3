/*
 * Routes loaded conversation data to one ConversationResourceManager per conversation type, with
 * one manager instance per subBiz. init sets a static converter and registered types shared by all
 * instances; start builds a handler for each type and subscribes to MessageSDKClient. onListLoaded
 * passes messages to a handler, and any it returns as invalid are posted to a main-thread Handler
 * that notifies SessionListeners. onStatus resets handlers, and stop clears them and unsubscribes.
 */
package com.kwai.imsdk.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.chat.sdk.utils.Supplier;
import com.kwai.imsdk.MessageInfo;
import com.kwai.imsdk.SessionListener;
import com.kwai.imsdk.internal.client.MessageSDKClient;
import com.kwai.imsdk.internal.conversation.ConversationResourceManager;
import com.kwai.imsdk.internal.dataobj.ResultListener;
import com.kwai.imsdk.internal.util.CollectionUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * dispatch message to it's handle according to messageInfo.
 */
public final class MsgDispatchManager implements ResultListener {

    /**
     * Set by init and shared by every instance.
     */
    private static MsgConverter converter;

    /**
     * Reads the static converter each time it is called, so handlers created before init still see
     * a converter set later.
     */
    private static Supplier<MsgConverter> converterSupplier = () -> getConverter();

    /**
     * Creates and hands out one MsgDispatchManager per subBiz through getInstance.
     */
    private static final BizDispatcher<MsgDispatchManager> bizDispatcher
            = new BizDispatcher<MsgDispatchManager>() {
        @Override
        public final MsgDispatchManager create(String subBiz) {
            return new MsgDispatchManager(subBiz);
        }
    };


    private static MsgConverter getConverter() {
        return converter;
    }

    /**
     * Notified on the main thread when the handler processes a what=3 message.
     */
    public final List<SessionListener> listeners = Collections.synchronizedList(
            new ArrayList<>()
    );


    public static MsgDispatchManager getInstance(String subBiz) {
        return bizDispatcher.get(subBiz);
    }

    private final String subBiz;

    private MsgDispatchManager(String subBiz) {
        this.subBiz = subBiz;
    }

    /**
     * Static and shared by all subBiz instances. Types are added by init and registerType, never
     * removed here, and start creates a handler for each one.
     */
    private static Set<Integer> registeredTypes = new HashSet<>();

    /**
     * Stores the converter for every instance and adds each given type to the shared set. It does
     * not create handlers; start or registerType does.
     */
    public static void init(MsgConverter converter, Set<Integer> types) {
        MsgDispatchManager.converter = converter;
        if (!CollectionUtils.isEmpty(types)) {
            for (Integer type : types) {
                addRegisteredType(type);
            }
        }
    }

    /**
     * Adds the type to the shared set and installs a fresh ConversationResourceManager for it in
     * this instance, replacing any earlier one for the same type.
     */
    public final void registerType(int type) {
        addRegisteredType(type);
        typeHandlers.put(type,
                new ConversationResourceManager(
                        subBiz, type,
                        converterSupplier));
    }

    private static void addRegisteredType(Integer type) {
        if (registeredTypes == null) {
            registeredTypes = new HashSet<>();
        }
        registeredTypes.add(type);
    }


    public final ConcurrentHashMap<Integer, ConversationResourceManager> typeHandlers = new ConcurrentHashMap<>();

    /**
     * A non-negative type goes only to that type's handler; an unregistered type finds no handler,
     * and nothing happens. A negative type is handled only for loadOp 3, trying handlers in map
     * iteration order until one reports every message invalid.
     */
    @Override
    public final void onListLoaded(int loadOp, int type, List<MessageInfo> messages) {
        if (CollectionUtils.isEmpty(messages)) {
            return;
        }

        final boolean validType = type >= 0;
        if (validType) {
            dispatchToHandler(
                    typeHandlers.get(type),
                    loadOp,
                    messages);
        } else {
            if (loadOp == 3) {
                for (ConversationResourceManager manager : typeHandlers.values()) {
                    if (dispatchToHandler(manager, loadOp, messages)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Hands the messages to the manager; the invalid ones it returns are posted to the main-thread
     * handler as what=3, with loadOp in arg1 and the conversation type in arg2. Returns true only
     * when every message came back invalid, for example 4 of 4, which stops the search in
     * onListLoaded.
     */
    private boolean dispatchToHandler(
            ConversationResourceManager manager,
            int loadOp, List<MessageInfo> messages) {
        if (manager == null) {
            return false;
        }

        final List<MessageInfo> invalids = manager.onConversationChanged(loadOp, messages);
        if (CollectionUtils.isEmpty(invalids)) {
            return false;
        }

        final Message msg = new Message();
        msg.what = 3;
        msg.arg1 = loadOp;
        msg.arg2 = manager.conversationType;
        msg.obj = invalids;
        handler.sendMessage(msg);

        return CollectionUtils.size(invalids) == CollectionUtils.size(messages);
    }

    /**
     * Earliest time for the next notification, set to one second after each what=3 message; the
     * initial 0 lets the first one go at once.
     */
    private long lastNotifyTime = 0;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    if (!handler.hasMessages(3)) {
                        // Remaining wait: if the last notification was 400 ms ago, lastNotifyTime
                        // is 600 ms ahead and the what=3 message is delayed by 600 ms. No new
                        // message is queued while one is already pending.
                        long t = lastNotifyTime - System.currentTimeMillis();
                        if (t <= 0) {
                            handler.sendEmptyMessage(3);
                        } else {
                            handler.sendEmptyMessageDelayed(3, t);
                        }
                    }
                    break;
                }

                case 3: {
                    // next notification no earlier than one second from now
                    lastNotifyTime = System.currentTimeMillis() + 1000;
                    int op = msg.arg1;
                    int type = msg.arg2;
                    List<MessageInfo> appendList = (List<MessageInfo>) msg.obj;


                    // Operation 2 calls onConnected and operation 3 calls onDisconnected on every
                    // listener; other operations notify no one.
                    for (SessionListener listener : listeners) {
                        switch (op) {
                            case 2: {
                                final List<MessageInfo> result = Observable.fromIterable(appendList)
                                        .toList()
                                        .blockingGet();
                                listener.onConnected();
                            }
                            break;
                            case 3: {
                                final List<MessageInfo> result = Observable.fromIterable(appendList)
                                        .toList()
                                        .blockingGet();
                                listener.onDisconnected();
                            }
                            break;
                            default:
                                break;
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * -1 resets every type handler; any other value is used as a conversation type and resets that
     * handler if one exists.
     */
    @Override
    public final void onStatus(int status) {
        if (status == -1) {
            for (ConversationResourceManager value : typeHandlers.values()) {
                value.reset();
            }
        } else {
            ConversationResourceManager handler = typeHandlers.get(status);
            if (handler != null) {
                handler.reset();
            }
        }
    }

    /**
     * Registers type 0 and every shared registered type, then adds this instance as a data
     * observer for its subBiz.
     */
    public void start() {
        registerType(0);
        if (!CollectionUtils.isEmpty(registeredTypes)) {
            for (Integer type : registeredTypes) {
                registerType(type);
            }
        }
        MessageSDKClient.addDataObserver(subBiz, this);
    }

    /**
     * Drops all handlers and unsubscribes. The static registered types remain, so a later start
     * rebuilds the same handlers.
     */
    public void stop() {
        typeHandlers.clear();
        MessageSDKClient.removeDataObserver(subBiz, this);
    }
}

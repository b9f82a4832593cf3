/*
 * Applies a session sync response. It groups the returned sessions by target type, optionally
 * resets stored state, hands each group to the message manager's processor, and then stores the
 * new sync offset and fold status. Every path, including empty data and parse or processing
 * failures, ends by marking session sync finished and telling the session client's listener.
 */
package com.kwai.imsdk.internal.processor;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.KwaiIMManager;
import com.kwai.imsdk.StateListener;
import com.kwai.imsdk.internal.biz.ConversationDaoProvider;
import com.kwai.imsdk.internal.biz.PreferenceBiz;
import com.kwai.imsdk.internal.signal.SessionClient;
import com.kwai.imsdk.internal.message.MessageManager;
import com.kuaishou.proto.message.im.SessionSyncResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SessionProcessor extends PacketProcessor {
    boolean isRetry;

    @Override
    public final void process() {
        if (packet.getData() != null && packet.getData().length > 0) {
            final byte[] data = packet.getData();
            final long time = System.currentTimeMillis();
            MyLog.v("start processSessionMsg data.length=" + data.length + ", time=" + time);
            try {
                final SessionSyncResponse response = MessageNano.mergeFrom(new SessionSyncResponse(), data);
                // The lists are raw and keyed by each session's target type, and they keep
                // response order within each type.
                Map<Integer, List> sessionMap = new HashMap<>(2);
                if (response.sessions != null && response.sessions.length > 0) {
                    for (int i = 0; i < response.sessions.length; i++) {
                        List sessionList = sessionMap.get(response.sessions[i].targetType);
                        if (sessionList == null) {
                            sessionList = new ArrayList<>();
                            sessionMap.put(response.sessions[i].targetType, sessionList);
                        }

                        sessionList.add(response.sessions[i]);
                    }
                }

                // On reset, the stored offset for the current user is zeroed and conversations are
                // cleared before the new sessions are processed, so the sessions from this
                // response are not wiped.
                if (response.reset) {
                    PreferenceBiz.getInstance(subBiz).putLong(String.format("key_session_list_sync_offset_%s",
                                    KwaiSignalManager.getInstance().getClientUserInfo().getUserId()), 0L);
                    ConversationDaoProvider.getInstance(subBiz).clear();
                }

                //处理各种会话
                for (int sessionType : sessionMap.keySet()) {
                    final MessageManager messageManager = MessageManager.getInstance(subBiz);
                    // Each type is processed in its own try, so a failure in one group is logged
                    // and the other groups still run.
                    try {
                        messageManager.processor.processSessionMsgs(sessionMap.get(sessionType), sessionType);
                    } catch (Exception e) {
                        MyLog.e(e);
                    }
                }

                // 保存SessionOffset
                if (response.offset != null) {
                    // This is saved only after the groups are processed, under the same per-user
                    // key used on reset. When the response has no offset, the previous value, or
                    // the zero written on reset, stays in place.
                    final PreferenceBiz prefBiz = PreferenceBiz.getInstance(subBiz);
                    prefBiz.putLong(String.format("key_session_list_sync_offset_%s",
                                    KwaiSignalManager.getInstance().getClientUserInfo().getUserId()),
                            response.offset.value);
                }

                PreferenceBiz.getInstance(subBiz).putInt("key_support_fold_session_status", response.foldStatus);

                packet.getErrorCode();

                // Called here on success and in each catch, so the listener hears of the end
                // whether or not parsing succeeded.
                notifySessionSyncFinished();
                MyLog.v("processSessionMsg end without exception.");
            } catch (InvalidProtocolBufferNanoException e) {
                MyLog.e(e);
                notifySessionSyncFinished();
            } catch (Exception e) {
                notifySessionSyncFinished();
                MyLog.e(e);
            }
            MyLog.v("processSessionMsg cost(ms): " + (System.currentTimeMillis() - time));
        } else {
            MyLog.v("processSessionMsg return fail data:" + packet.getErrorCode());
            notifySessionSyncFinished();
        }
    }

    /**
     * Sets the manager's sync state to 2 and calls onSessionSyncFinished when a listener is
     * registered; with no listener, only the state changes.
     */
    private void notifySessionSyncFinished() {
        KwaiIMManager.getInstance(subBiz).sessionSyncState = 2;
        if (SessionClient.getInstance(subBiz).resultListener != null) {
            final StateListener listener = SessionClient.getInstance(subBiz).resultListener;
            listener.onSessionSyncFinished();
        }
    }
}

/*
 * Sends a session-list sync request over the signal channel, with a throttle and a check on app
 * state. When the app is in the background and SessionSyncHelper reports no sync is needed, it
 * records a relogin attempt and stops. A static lastSyncTime, shared by every subBiz, enforces a
 * minimum gap taken from the client config, and a call that comes too early schedules a retry
 * instead. Otherwise it sets the manager's fetch state and builds a SessionListRequest from the
 * stored sync offset and the fold-session flag. It sends the request, then starts or stops the
 * SessionClient result listener depending on the triggering packet's command.
 */
package com.kwai.imsdk.internal.processor;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.proto.im.basic.SyncCookie;
import com.kuaishou.proto.im.session.SessionListRequest;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.KwaiIMManager;
import com.kwai.imsdk.internal.biz.PreferenceBiz;
import com.kwai.imsdk.internal.client.MessageSDKClient;
import com.kwai.imsdk.internal.signal.SessionClient;
import com.kwai.imsdk.internal.util.SessionSyncHelper;

class SessionListSync extends PacketProcessor {
    static long lastSyncTime = 0;

    SessionListSync() {
    }

    @Override
    public final void process() {
        SessionClient.getInstance();
        if (!SessionClient.isAppForeground() && !SessionSyncHelper.isSyncSessionNeeded()) {
            SessionSyncHelper.recordReloginAttempt();
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        int minInterval = MessageSDKClient.getConfig().version;
        long lastTime = lastSyncTime;
        // The gap is checked only after a first sync and only when the clock has moved forward.
        // For example, lastSyncTime 10000, now 10300 and a minimum of 500 give 300 < 500, so
        // scheduleAsyncSession is called with 500 and nothing is sent. A clock that went backwards
        // skips the check entirely.
        if (lastTime != 0 && currentTimeMillis > lastTime) {
            long interval = minInterval;
            if (currentTimeMillis - lastTime < interval) {
                MyLog.d(SessionListSync.class.getSimpleName(), "asyncSessionList canceled by clientSyncMinIntervalMs, lastTime:" + lastSyncTime);
                MessageSDKClient.scheduleAsyncSession(this.subBiz, interval);
                return;
            }
        }
        lastSyncTime = System.currentTimeMillis();
        KwaiIMManager.getInstance(this.subBiz).fetchSessionState = 1;
        SessionClient.getInstance();
        if (!SessionClient.isAppForeground()) {
            boolean syncNeeded = SessionSyncHelper.isSyncSessionNeeded();
            MyLog.v(SessionListSync.class.getSimpleName(), " asyncSessionList AppIsNotInForeground , needSyncSessionIs:" + syncNeeded);
            if (!syncNeeded) {
                return;
            }
        }
        // The offset is stored per user id of the default signal manager and is 0 when nothing has
        // been stored yet.
        long offset = PreferenceBiz.getInstance(this.subBiz).getLong(String.format("key_session_list_sync_offset_%s", new Object[]{"" + KwaiSignalManager.getInstance().getClientUserInfo().getUserId()}), 0L);
        SyncCookie cookie = new SyncCookie();
        cookie.syncOffset = offset;
        SessionListRequest request = new SessionListRequest();
        request.syncCookie = cookie;
        // The fold-session support flag comes from preferences and is 0 when unset.
        request.foldSessionStatus = PreferenceBiz.getInstance(this.subBiz).getInt("key_support_fold_session_status", 0);
        KwaiSignalManager.getInstance(this.subBiz).sendAsync("Message.Session", MessageNano.toByteArray(request), minInterval, null);
        MyLog.v("asyncSessionList offset=" + offset);
        // After sending, a packet whose command is Message.Session starts the result listener and
        // any other command stops it; nothing happens when no listener is set.
        if (SessionClient.getInstance(this.subBiz).resultListener != null) {
            if ("Message.Session".equals(this.packet.getCommand())) {
                SessionClient.getInstance(this.subBiz).resultListener.start();
                return;
            }
            SessionClient.getInstance(this.subBiz).resultListener.stop();
        }
    }
}

/*
 * Keeps one long-lived connection to the link server through a state machine driven on this
 * handler thread: public calls post an Action that the current State's act turns into an
 * ActionImpl call, and Session callbacks become Messages handled in processMessage. internalOpen
 * takes server profiles from the server manager and opens one Session per profile at once; the
 * first to open becomes mMasterSession, the rest are abandoned, and entering SM_MASTER_SESSION
 * starts registration. A successful register moves to SM_MASTER_SESSION_REGISTERED, which flushes
 * requests cached in mSendQueue. Failed sessions pull further profiles until none remain, and
 * SM_OPEN_FAIL then schedules retries with growing delays. Every state change goes through
 * onlySetState, which tells the service binder, stops the 2 s check timer in idle states and runs
 * the new state's autoAct, while alarm ticks, runtime changes, connectivity broadcasts and account
 * events feed the same queue.
 */
package com.kwai.chat.kwailink.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.kwai.chat.components.clogic.async.CustomHandlerThread;
import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.chat.kwailink.account.KwaiLinkAccount;
import com.kwai.chat.kwailink.account.KwaiLinkAccountManager;
import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.base.RuntimeManager;
import com.kwai.chat.kwailink.config.ConfigManager;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.data.PushTokenInfo;
import com.kwai.chat.kwailink.debug.KwaiLinkLog;
import com.kwai.chat.kwailink.dns.DomainManager;
import com.kwai.chat.kwailink.monitor.MonitorAgent;
import com.kwai.chat.kwailink.os.Device;
import com.kwai.chat.kwailink.os.network.NetworkDash;
import com.kwai.chat.kwailink.service.KwaiLinkAlarm;
import com.kwai.chat.kwailink.service.KwaiLinkServiceBinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SessionManager extends CustomHandlerThread implements KwaiLinkAlarm.KwaiLinkAlarmListener {

    /**
     * Also passed to super as the name of the handler thread.
     */
    private static final String TAG = "SM";

    /**
     * Created lazily by the synchronized getInstance, so only one manager and one handler thread
     * exist.
     */
    private static SessionManager sInstance;

    /**
     * master session连接地址和端口
     */
    private volatile Pair<String, Integer> mServerAddress;
    private volatile Pair<String, Integer> mLastConnectAddress;

    /**
     * Codes passed to setLinkStatisticsStatus: OPEN_SUCCESS is kept pending in
     * mLinkStatisticsStatus until a register result arrives, while REGISTER_SUCCESS and OPEN_FAIL
     * are reported at once and clear the pending value.
     */
    public static final int LINK_STATISTICS_STATUS_OPEN_FAIL = 2;
    private static final int LINK_STATISTICS_STATUS_REGISTER_SUCCESS = 0;
    private static final int LINK_STATISTICS_STATUS_OPEN_SUCCESS = 1;
    /**
     * Period in milliseconds of the check timer; each tick re-arms itself through startTimer until
     * stopTimer runs.
     */
    private static final int CHECK_SESSION_INTERVAL = 2 * 1000;

    /**
     * Message.what values: for open and register results arg1 is 1 on success and 0 otherwise,
     * arg2 is the failure reason and obj the Session; the invalid-packet message carries its
     * reason in arg1, and relogin carries its reason in arg1 and its text in obj.
     */
    private static final int MSG_TYPE_SESSION_OPEN_RESULT = 1;
    private static final int MSG_TYPE_SESSION_REGISTER_RESULT = 2;
    private static final int MSG_TYPE_SESSION_DISCONNECT = 3;
    private static final int MSG_TYPE_CHECK_SESSION_TIMER = 4;
    private static final int MSG_TYPE_RELEASE_WAKE_LOCK = 5;
    private static final int MSG_TYPE_INVALID_SERVICE_TOKEN = 6;
    private static final int MSG_TYPE_RELOGIN = 7;
    private static final int MSG_TYPE_INVALID_PACKET = 8;

    /**
     * Built in init on the handler thread, so it stays null until the posted init runs; hence the
     * null checks in setters and updateSession.
     */
    private IServerManager mServerManager = null;

    /**
     * Changed only through onlySetState, so the binder is told of every change and the new state's
     * autoAct always runs.
     */
    private State mCurrentState = State.SM_NO_STATE;
    /**
     * The session promoted from the trying list; null whenever no connection is open or after
     * close, disconnect or logoff.
     */
    private Session mMasterSession;
	// 记录尝试连接失败次数，用于平滑，连接失败--->正常网络环境
    private int mOpenSessionTryTimes = 0;
    /**
     * Elapsed-realtime stamp of the last ignore notice sent from SM_LOGOFF, used to send at most
     * one notice every 2 minutes.
     */
    private long mLastNotifyIgnoreActionLogoffTime;

    /**
     * Held for at most about 2 s around a forced open while not in the foreground; acquireWakeLock
     * always queues its release.
     */
    private PowerManager.WakeLock mWakeLock = null;

    private NetworkChangeReceiver mNetworkReveiver = null;

    /**
     * Requests waiting for a registered master. Drained in order by sendCachedRequest, pruned of
     * expired entries on each timer tick, and searched by cancelSendData.
     */
    private final ConcurrentLinkedQueue<Request> mSendQueue = new ConcurrentLinkedQueue<>();
    /**
     * Sessions opened in parallel, one per server profile; the first to succeed leaves this list
     * and becomes master.
     */
    private final List<Session> mTryingSessionList = new ArrayList<>();
    /**
     * Losers of the open race, flagged 2; each is closed when its own open result arrives, or in
     * bulk by internalOpen or logoff.
     */
    private final List<Session> mAbandonSessionList = new ArrayList<>();
    /**
     * Trying sessions closed by a forced open or a stop; their late open results are recognised
     * here and discarded instead of being promoted.
     */
    private final List<Session> mInterruptedOpenSessionList = new ArrayList<>();

    /**
     * -1 means no open-success statistic is pending.
     */
    private int mLinkStatisticsStatus = -1;
    /**
     * Elapsed realtime at the start of the last internalOpen; every reported duration is measured
     * from it.
     */
    private long mSessionOpenStartTime = 0;
    /**
     * Last value given to setRunHorseServerIpLimitCount, forwarded to the server manager when it
     * exists.
     */
    private int mRunHorseServerIpLimitCount = 0;

    private RuntimeManager.RuntimeListener mRuntimeListener = new RuntimeManager.RuntimeListener() {
        @Override
        public void onRuntimeStateChanged(RuntimeManager.RuntimeState last, RuntimeManager.RuntimeState now) {
            KwaiLinkLog.i(TAG, "Runtime Change, last=" + last.getStateString()
                    + ", now=" + now.getStateString() + ", curState=" + mCurrentState);

            // Power save tears down any session and the alarm; leaving it only rechecks, and the
            // check reopens because NO_STATE maps ACTION_CHECK_CONNECTION to an open.
            if (RuntimeManager.isPowerSave()) {
                stopSessionManager();
            } else {
                // 在前台且有Token时重新启动onAlarmArrived计时器
                if (RuntimeManager.isForeground() && KwaiLinkAccountManager.getInstance().hasServiceToken()) {
                    // The alarm was stopped by stopSessionManager, so it is restarted only when
                    // the app is in front and a token exists to log in with.
                    KwaiLinkAlarm.start();
                }
                checkConnection();
            }
        }

        @Override
        public void onCheckFakeConnection() {
            checkFakeConnection();
        }
    };

    /**
     * Each callback is turned into a handler Message with autoRemove false, so every result is
     * queued and handled in processMessage and none replaces another.
     */
    private Session.SessionCallback mSessionCallback = new Session.SessionCallback() {
        @Override
        public void onSessionOpenResult(Session sess, boolean isSucc, int reason) {
            KwaiLinkLog.i(TAG, "onSessOpenResult, succ=" + isSucc + ", SN=" + sess.getSessionNumber() + ", failReason=" + reason);
            internalSendMessage(MSG_TYPE_SESSION_OPEN_RESULT, (isSucc ? 1 : 0), reason, sess, -1, false);
        }

        @Override
        public void onSessionRegisterResult(Session sess, boolean isSucc, int reason) {
            KwaiLinkLog.i(TAG, "onSessRegisterResult, succ=" + isSucc + ", errCode=" + reason + ", SN=" + sess.getSessionNumber());
            internalSendMessage(MSG_TYPE_SESSION_REGISTER_RESULT, (isSucc ? 1 : 0), reason, sess, -1, false);
        }

        @Override
        public void onSessionDisconnect(Session sess) {
            KwaiLinkLog.i(TAG, "onSessDisconnect SN=" + sess.getSessionNumber());
            internalSendMessage(MSG_TYPE_SESSION_DISCONNECT, -1, -1, sess, -1, false);
        }

        @Override
        public void onSessionReceivedInvalidPacket(Session sess, int reason) {
            KwaiLinkLog.i(TAG, "onSessRcvInvalidPacket SN=" + sess.getSessionNumber());
            internalSendMessage(MSG_TYPE_INVALID_PACKET, reason, -1, sess, -1, false);
        }
    };

    public long getSessionOpenStartTime() {
        return mSessionOpenStartTime;
    }

    /**
     * Before init runs, mServerManager is null and the value is only stored; init later applies
     * the count from the global config, if one exists.
     */
    public void setRunHorseServerIpLimitCount(int limitCount) {
        mRunHorseServerIpLimitCount = limitCount;
        if (mServerManager != null) {
            mServerManager.setRunHorseServerIpLimitCount(mRunHorseServerIpLimitCount);
        }
    }

    public Pair<String, Integer> getMasterSessionServerAddress() {
        // Non-null only while in SM_MASTER_SESSION_REGISTERED, because onlySetState sets it from
        // the master on entering that state and clears it on any other.
        return mServerAddress;
    }

    public Pair<String, Integer> getLastConnectAddress() {
        return mLastConnectAddress;
    }

    public void setLastConnectAddress(Pair<String, Integer> lastConnectAddress) {
        this.mLastConnectAddress = lastConnectAddress;
    }

    /**
     * Open success is reported only once the register result is known. Example: open succeeds, so
     * status 1 is stored; if register then fails with arg2 20001, the second call reports code
     * 20001 (a code of 500 would be reported as 1); if register succeeds, code 0 is reported. Each
     * report carries |now - mSessionOpenStartTime| in milliseconds.
     */
    private void setLinkStatisticsStatus(int status, int errorCode) {
        KwaiLinkLog.i(TAG, "setLinkStatisticsStatus, newStatus=" + status + ", errorCode=" + errorCode);

        if (status == LINK_STATISTICS_STATUS_REGISTER_SUCCESS) {
            //监控注册成功
            MonitorAgent.onMonitor(KwaiLinkGlobal.getClientIp(), null, 0,
                    "KwaiLink.Session",
                    0,
                    (int) Math.abs(SystemClock.elapsedRealtime() - mSessionOpenStartTime),
                    0,
                    Device.Network.getApnType(), Device.Network.getApnName());
            // A reported statistic clears the pending value so the next open starts a new cycle.
            mLinkStatisticsStatus = -1;
        } else {
            if (status == LINK_STATISTICS_STATUS_OPEN_FAIL) {
                // Open failures while the network is down are not reported, but the pending value
                // is still cleared below.
                if (NetworkDash.isAvailable()) {
                    MonitorAgent.onMonitor(KwaiLinkGlobal.getClientIp(), null, 0,
                            "KwaiLink.Session",
                            LINK_STATISTICS_STATUS_OPEN_FAIL,
                            (int) Math.abs(SystemClock.elapsedRealtime() - mSessionOpenStartTime),
                            0,
                            Device.Network.getApnType(), Device.Network.getApnName());
                }

                mLinkStatisticsStatus = -1;
            } else if (status == LINK_STATISTICS_STATUS_OPEN_SUCCESS) {
                // Second OPEN_SUCCESS in a row means open succeeded and register failed; errorCode
                // then comes from the register message's arg2.
                if (mLinkStatisticsStatus == status) {

                    MonitorAgent.onMonitor(KwaiLinkGlobal.getClientIp(), null, 0,
                            "KwaiLink.Session",
                            errorCode > 10000 ? errorCode : 1,
                            (int) Math.abs(SystemClock.elapsedRealtime() - mSessionOpenStartTime),
                            0,
                            Device.Network.getApnType(), Device.Network.getApnName());
                    mLinkStatisticsStatus = -1;
                } else {
                    // First OPEN_SUCCESS: remembered only, nothing reported yet.
                    mLinkStatisticsStatus = status;
                }
            }
        }
    }

    private SessionManager() {
        // init is posted rather than called so it runs on the handler thread, in order before any
        // action queued later.
        super(TAG);

        internalPostRunnable(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, -1);
    }

    public static synchronized SessionManager getInstance() {
        // Lazy creation under the class lock; the first caller also starts the thread and the
        // queued init.
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    @Override
    public void onAlarmArrived() {
        // In power save the alarm is ignored entirely, leaving the retry counter unchanged.
        if (RuntimeManager.isPowerSave()) {
            return;
        }

        KwaiLinkLog.w(TAG, "onAlarmArrived");
        // Resetting the counter lets openPeriodically schedule retries again after it reached
        // getMaxOpenSessionTryTimes.
        mOpenSessionTryTimes = 0;

        // KEEP_ALIVE opens a session in NO_STATE or OPEN_FAIL, pings the master when registered,
        // and is logged and dropped while trying or in SM_MASTER_SESSION.
        internalAsycnAct(Action.ACTION_KEEP_ALIVE, null, -1);
    }

    @Override
    public void processMessage(Message msg) {
        // Unknown message types fall through the switch and are ignored.
        switch (msg.what) {
            case MSG_TYPE_SESSION_OPEN_RESULT: {
                processMsgSessionOpenResult(msg);
                break;
            }
            case MSG_TYPE_SESSION_REGISTER_RESULT: {
                processMsgSessionRegisterResult(msg);
                break;
            }
            case MSG_TYPE_SESSION_DISCONNECT: {
                processMsgSessionDisconnect(msg);
                break;
            }
            case MSG_TYPE_CHECK_SESSION_TIMER: {
                processMsgCheckSessionTimer();
                break;
            }
            case MSG_TYPE_RELEASE_WAKE_LOCK: {
                processMsgReleaseWakeLock();
                break;
            }
            case MSG_TYPE_INVALID_SERVICE_TOKEN: {
                processMsgInvalidServiceToken();
                break;
            }
            case MSG_TYPE_RELOGIN: {
                processMsgRelogin(msg);
                break;
            }
            case MSG_TYPE_INVALID_PACKET: {
                processMsgInvalidPacket();
                break;
            }
        }
    }

    /**
     * 对外公开的API
     */

    public void setPushTokenList(List<PushTokenInfo> tokenList) {
        // The keep-alive afterwards opens a connection if idle or pings the registered master.
        ConfigManager.updatePushTokenInfoList(tokenList);
        internalAsycnAct(Action.ACTION_KEEP_ALIVE, null, -1);
    }

    public void forceOpen() {
        internalAsycnAct(Action.ACTION_FORCE_OPEN, null, -1);
    }

    public void logoff() {
        internalAsycnAct(Action.ACTION_LOGOFF, Boolean.TRUE, -1);
    }

    public void sendData(final PacketData data, int sentTimeout, int cachedTimeOut, ResponseListener responseListener, boolean isStrictOrder) {
        // A request with an empty command is dropped without any callback to the listener.
        if (TextUtils.isEmpty(data.getCommand())) {
            KwaiLinkLog.v(TAG, "sendData but cmd is null.");
            return;
        }

        // The sequence number is assigned on the caller's thread, before the request is queued for
        // the handler.
        data.setSeqNo(KwaiLinkGlobal.getSequence());
        Request r = new Request(data, responseListener, false, (byte) 2, isStrictOrder);
        r.setSentTimeOut(sentTimeout);
        r.setCachedTimeOut(cachedTimeOut);
        // Starts the cache clock now, so time spent waiting for a connection counts against
        // cachedTimeOut.
        r.setCachedStartTimeInElapsedRealtime();

        KwaiLinkLog.v(TAG, "sendData ,cmd =" + data.getCommand() + ",seq=" + data.getSeqNo() + ",len=" + (data.getData() != null ? data.getData().length : 0));
        MonitorAgent.onPacketData(data, r, r.toBytes().length, true);

        // The state decides later: send directly, cache and open, or fail with -1004.
        internalAsycnAct(Action.ACTION_SEND_REQUEST, r, -1);
    }

    /**
     * Only requests still cached in mSendQueue can be cancelled; one already handed to a session
     * is unaffected. Matches by packet ID, fails each match with -1000 to the monitor and
     * listener, and also drops entries that are null or have no data.
     */
    public void cancelSendData(final PacketData data) {
        if (data != null) {
            internalPostRunnable(new Runnable() {
                @Override
                public void run() {
                    Iterator<Request> iterator = mSendQueue.iterator();
                    while (iterator.hasNext()) {
                        Request request = iterator.next();
                        if (request == null || request.getData() == null) {
                            iterator.remove();
                        } else {
                            if (data.getID() == request.getPacketDataID()) {
                                MonitorAgent.onSendFailed(request, -1000);

                                if (request.getResponseListener() != null) {
                                    request.getResponseListener().onResponseFailed(-1000, null);
                                }

                                iterator.remove();
                            }
                        }
                    }
                }
            }, 0);
        }
    }

    /**
     * remoting services 公开Api
     */
    public int getSessionManagerConnectedState() {
        // Returns 0 when idle, failed or logged off, 1 while trying or holding an unregistered
        // master, and 2 once registered.
        return getSessionManagerConnectedState(mCurrentState);
    }

    public boolean isLogoff() {
        return State.SM_LOGOFF == mCurrentState;
    }

    // 通过post内部Msg异步执行，不阻塞调用方
    public void checkConnection() {
        // With no network the check is retried once after 3000 ms rather than dropped.
        if (Device.Network.isAvailable()) {
            KwaiLinkLog.i(TAG, "checkConnection start, curState=" + mCurrentState);
            internalAsycnAct(Action.ACTION_CHECK_CONNECTION, null, -1);
        } else {
            KwaiLinkLog.i(TAG, "checkConnection net not available, delay 3s , curState=" + mCurrentState);
            internalAsycnAct(Action.ACTION_CHECK_CONNECTION, null, 3000);
        }
    }

    public void checkFakeConnection() {
        // Unlike checkConnection, nothing is retried when the network is down.
        if (Device.Network.isAvailable()) {
            KwaiLinkLog.i(TAG, "checkFakeConnection start, curState=" + mCurrentState);
            internalAsycnAct(Action.ACTION_CHECK_FAKE_CONNECTION, null, -1);
        }
    }

    // 必须在Account初始化完毕后调用
    private void startLogin(boolean localLoaded, KwaiLinkAccount current) {
        // The alarm is started even when current is null; only the login action depends on an
        // account, after the base sequence is seeded from its user ID.
        KwaiLinkAlarm.start();
        if (localLoaded) {
            KwaiLinkLog.v(TAG, "login localLoaded");
        } else {
            KwaiLinkLog.v(TAG, "login");
        }
        if (current != null) {
            KwaiLinkGlobal.updateBaseUniqueSeqNo(current.getUserId());
            internalAsycnAct(Action.ACTION_LOGIN, null, -1);
        } else {
            KwaiLinkLog.v(TAG, "login current account is null");
        }
    }

    private void stopSessionManager() {
        // Runs on the handler; states other than master or trying are left as they are.
        internalPostRunnable(new Runnable() {
            @Override
            public void run() {
                KwaiLinkAlarm.stop();

                if (mCurrentState == State.SM_MASTER_SESSION || mCurrentState == State.SM_MASTER_SESSION_REGISTERED) {
                    if (mMasterSession != null) {
                        mMasterSession.close();
                        mMasterSession = null;
                    }
                    setState(State.SM_NO_STATE);
                } else if (mCurrentState == State.SM_TRING_SESSION) {
                    mInterruptedOpenSessionList.clear();
                    mInterruptedOpenSessionList.addAll(mTryingSessionList);
                    clearAndCloseSessionList(mTryingSessionList);
                    setState(State.SM_NO_STATE);
                } else {
                    //donothing
                }
            }
        }, -1);
    }

    /**
     * Callback from higher module
     */

    void onInvalidServiceToken() {
        KwaiLinkLog.i(TAG, "onInvalidST");
        // autoRemove replaces any queued token-invalid message, so a burst of calls yields one
        // logoff.
        internalSendMessage(MSG_TYPE_INVALID_SERVICE_TOKEN, -1, -1, null, -1, true);
    }

    void onRelogin(int reason, String errMsg) {
        KwaiLinkLog.i(TAG, "onRelogin reasonCode=" + reason + ", reasonMsg=" + errMsg);
        // Same collapsing as above: only the latest relogin reason and text stay queued.
        internalSendMessage(MSG_TYPE_RELOGIN, reason, -1, errMsg, -1, true);
    }

    /**
     * 处理Msg的内部函数
     */

    private void internalAsycnAct(final Action action, final Object data, long delayTime) {
        internalPostRunnable(new Runnable() {
            @Override
            public void run() {
                // The state is read when the runnable runs, not when the action was posted, so a
                // change in between picks a different handler.
                mCurrentState.act(action, data, SessionManager.this);
            }
        }, delayTime);
    }

    private void internalAct(final Action action, final Object data) {
        // Acts synchronously; called from message handlers already running on the handler thread.
        mCurrentState.act(action, data, SessionManager.this);
    }

    private void internalPostRunnable(Runnable r, long delayTime) {
        // Zero or negative delays, such as the -1 most callers pass, post at the end of the queue.
        if (delayTime > 0) {
            mHandler.postDelayed(r, delayTime);
        } else {
            mHandler.post(r);
        }
    }

    private void internalSendMessage(int msgType, int arg1, int arg2, Object data,
                                     long delayTime, boolean autoRemove) {
        // Removing queued messages of the same type first keeps a single pending copy, which the
        // timer, wake-lock release, token and relogin messages rely on.
        if (autoRemove) {
            mHandler.removeMessages(msgType);
        } else {
            // no need to process
        }

        Message msg = mHandler.obtainMessage();
        msg.what = msgType;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = data;

        if (delayTime > 0) {
            mHandler.sendMessageDelayed(msg, delayTime);
        } else {
            mHandler.sendMessage(msg);
        }
    }

    private void init() {
        // check domain mappings on first init
        DomainManager.getInstance().startResolve();

        mServerManager = new KwaiLinkServerManager();
        if (KwaiLinkGlobal.getLinkGlobalConfig() != null) {
            setRunHorseServerIpLimitCount(KwaiLinkGlobal.getLinkGlobalConfig().getRunHorseServerIpLimitCount());
        }
        // The alarm listener is registered here, but the alarm itself starts only in startLogin or
        // the runtime listener.
        KwaiLinkAlarm.addListener(this);
        RuntimeManager.setRuntimeListener(mRuntimeListener);

        mNetworkReveiver = new NetworkChangeReceiver();
        // The receiver registers through a helper whose name says it swallows exceptions; from
        // then on connectivity broadcasts can force opens.
        AndroidUtils.registerReceiverWithoutException(KwaiLinkGlobal.getContext(),
                mNetworkReveiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        KwaiLinkAccountManager.setKwaiLinkAccountListener(mKwaiLinkAccountListener);
        // The listener is set before the account manager instance is obtained.
        KwaiLinkAccountManager.getInstance();
    }

    /**
     * 核心函数，用于处理已经连接成功的session提升为mMasterSession
     */
    private boolean updateSession(Session sess) {
        // A null session changes nothing and returns false.
        if (sess == null) {
            KwaiLinkLog.v(TAG, "updateSess, but sess is null. return.");
            return false;
        }

        KwaiLinkLog.v(TAG, "updateSess, curState=" + mCurrentState);

        // SM_MASTER_SESSION_REGISTERED and SM_LOGOFF fall to default: the session is neither
        // promoted nor closed, yet true is returned.
        switch (mCurrentState) {
            case SM_OPEN_FAIL:
            case SM_NO_STATE:
            case SM_TRING_SESSION: {
                // Flag 1 marks the master; abandoned sessions get 2 and new trying sessions start
                // with 0.
                mMasterSession = sess;
                mMasterSession.setSessionFlag(1);

                // Removed first so abandonAllSession does not flag the new master 2 and put it on
                // the abandon list with the losers.
                mTryingSessionList.remove(sess);
                abandonAllSession();

                if (mServerManager != null) {
                    // The winning profile is saved in the server manager.
                    mServerManager.save(sess.getServerProfile());
                }

                // Entering SM_MASTER_SESSION stores the pending open statistic and its autoAct
                // starts registration.
                setStateWithStatistics(State.SM_MASTER_SESSION, sess);
                break;
            }
            case SM_MASTER_SESSION: {
                // Only adopts the session when no master is set; an open result for the existing
                // master just triggers registration below.
                if (mMasterSession == null) {
                    mMasterSession = sess;
                    mMasterSession.setSessionFlag(1);
                    if (mServerManager != null) {
                        mServerManager.save(sess.getServerProfile());
                    }
                    setStateWithStatistics(State.SM_MASTER_SESSION, sess);
                }

                registerActionImpl();
                break;
            }
            default: {
                break;
            }
        }

        return true;
    }

    /**
     * 注册失败或者Session建立失败调用
     */
    private void getNextServerProfile(Session sess, int errCode) {
        KwaiLinkLog.i(TAG, "getNextSP , SN=" + sess.getSessionNumber() + ", tring.size=" + mTryingSessionList.size());

        // The server manager picks replacement profiles from the failed one and the error code;
        // null means nothing left to try.
        ServerProfile[] spList = mServerManager.getNext(sess.getServerProfile(), errCode);

        // The failed session is closed and every reference to it is removed from the trying list
        // before any replacement is added.
        sess.close();
        Iterator<Session> iterator = mTryingSessionList.iterator();
        while (iterator.hasNext()) {
            if (sess == iterator.next()) {
                iterator.remove();
            }
        }

        if (spList == null) {
            KwaiLinkLog.i(TAG, "tring.size=" + mTryingSessionList.size());

            // If other sessions are still trying, their results decide; only the last failure
            // moves to SM_OPEN_FAIL, whose autoAct schedules a retry.
            if (mTryingSessionList.isEmpty()) {
                setStateWithStatistics(State.SM_OPEN_FAIL, sess);
            }
        } else {
            for (int i = 0; i < spList.length; i++) {
                // Null entries are skipped; each other profile gets a fresh session opened in
                // parallel.
                if (spList[i] == null) {
                    continue;
                }
                Session tmpSess = new Session(0, mSessionCallback);
                mTryingSessionList.add(tmpSess);
                tmpSess.openSession(spList[i]);
            }
        }
    }

    private void setState(State newState) {
        // Changes state without touching the link statistics.
        KwaiLinkLog.i(TAG, "setState curState=" + mCurrentState + ", newState=" + newState);
        onlySetState(newState);
    }

    private void setStateWithStatistics(State newState, Session sess) {
        KwaiLinkLog.i(TAG, "setStateWithStatistics curState=" + mCurrentState + ", newState=" + newState);

        // SM_MASTER_SESSION stores a pending open success, while SM_OPEN_FAIL and SM_NO_STATE
        // report an open failure at once.
        if (newState == State.SM_MASTER_SESSION) {
            setLinkStatisticsStatus(LINK_STATISTICS_STATUS_OPEN_SUCCESS, 0);
        } else if (newState == State.SM_OPEN_FAIL
                || newState == State.SM_NO_STATE) {
            setLinkStatisticsStatus(LINK_STATISTICS_STATUS_OPEN_FAIL, 0);
        } else {
            // no stats
        }

        onlySetState(newState);
    }

    private void onlySetState(State newState) {
        // The old value is kept so the binder sees both sides of the change as 0/1/2 codes.
        State oldState = mCurrentState;
        mCurrentState = newState;

        KwaiLinkServiceBinder.getInstance().callbackSessionManagerStateChanged(
                getSessionManagerConnectedState(oldState), getSessionManagerConnectedState(mCurrentState));

        // Idle states stop the check timer; any later internalOpen starts it again.
        if (mCurrentState == State.SM_OPEN_FAIL || mCurrentState == State.SM_NO_STATE
                || mCurrentState == State.SM_LOGOFF) {
            stopTimer();
        }

        // The exposed server address is non-null only while registered with a live master.
        if (mCurrentState == State.SM_MASTER_SESSION_REGISTERED) {
            if (mMasterSession != null) {
                mServerAddress = mMasterSession.getConnectedServerAddress();
            } else {
                mServerAddress = null;
            }
        } else {
            mServerAddress = null;
        }

        // Runs last, once the fields are consistent, because autoAct can start work: register in
        // SM_MASTER_SESSION, flush the cache when registered, schedule a retry in SM_OPEN_FAIL.
        mCurrentState.autoAct(SessionManager.this);
    }

    private boolean isTryingSession(Session sess) {
        // Compares by identity, not equals; the two checks below do the same.
        for (Session tmpSess : mTryingSessionList) {
            if (sess == tmpSess) {
                return true;
            }
        }
        return false;
    }

    private boolean isAbandonSession(Session sess) {
        for (Session tmpSess : mAbandonSessionList) {
            if (sess == tmpSess) {
                return true;
            }
        }
        return false;
    }

    private boolean isInterruptedOpenSession(Session sess) {
        for (Session tmpSess : mInterruptedOpenSessionList) {
            if (sess == tmpSess) {
                return true;
            }
        }
        return false;
    }

    private void abandonAllSession() {
        // Losers are flagged and moved, not closed, so each is closed when its own open result
        // arrives or in bulk by internalOpen or logoff.
        Iterator<Session> iterator = mTryingSessionList.iterator();
        while (iterator.hasNext()) {
            Session sess = iterator.next();
            iterator.remove();
            sess.setSessionFlag(2);
            mAbandonSessionList.add(sess);

            if (sess.getServerProfile() == null) {
                KwaiLinkLog.w(TAG, "abandonAllSess, sp=null, SN=" + sess.getSessionNumber());
            } else {
                KwaiLinkLog.w(TAG, "abandonAllSess, sp=" + sess.getServerProfile() + ", SN=" + sess.getSessionNumber());
            }
        }
    }

    private void clearAndCloseSessionList(List<Session> sessList) {
        // If a close throws, the loop stops and the list is left uncleared; the exception is only
        // logged.
        try {
            for (Session sess : sessList) {
                sess.close();
            }
            sessList.clear();
        } catch (Throwable ex) {
            KwaiLinkLog.w(TAG, "clearAndCloseSessionList exception");
        }
    }

    private int getSessionManagerConnectedState(State state) {
        int res = 0;

        // A null state also maps to 0.
        if (state != null) {
            switch (state) {
                case SM_TRING_SESSION:
                    // no break;
                case SM_MASTER_SESSION: {
                    res = 1;
                    break;
                }
                case SM_MASTER_SESSION_REGISTERED: {
                    res = 2;
                    break;
                }
                default:
                    break;
            }
        }

        return res;
    }

    private void startTimer() {
        // autoRemove keeps one pending tick, so repeated starts do not stack timers; the tick
        // handler re-arms every 2000 ms.
        internalSendMessage(MSG_TYPE_CHECK_SESSION_TIMER, -1, -1, null, CHECK_SESSION_INTERVAL, true);
    }

    private void stopTimer() {
        mHandler.removeMessages(MSG_TYPE_CHECK_SESSION_TIMER);
    }

    private boolean hasServiceTokenAndGetServiceToken() {
        // Without a token this asks the binder for one and returns false, so every open path stops
        // here until a token exists.
        if (!KwaiLinkAccountManager.getInstance().hasServiceToken()) {
            KwaiLinkLog.w(TAG, "getST, curState=" + mCurrentState);
            KwaiLinkServiceBinder.getInstance().callbackGetServiceToken();
            return false;
        }
        return true;
    }

    /**
     * sConn 连接成功或者失败
     */
    private void processMsgSessionOpenResult(Message msg) {
        // Checks run in order: abandoned, then interrupted, then success or failure for trying or
        // master sessions; a session matching none of them is closed and logged.
        Session sess = (Session) msg.obj;
        boolean isSucc = (msg.arg1 == 1);

        KwaiLinkLog.w(TAG, "M_SESS_OPEN isSucc=" + isSucc);

        // A loser of an earlier race is closed whether it opened or not.
        if (isAbandonSession(sess)) {
            KwaiLinkLog.w(TAG, "sess is Abandon");
            mAbandonSessionList.remove(sess);
            sess.close();

            return;
        }

        if (isInterruptedOpenSession(sess)) {
            KwaiLinkLog.w(TAG, "sess is Interrupted");
            mInterruptedOpenSessionList.remove(sess);
            sess.close();

            return;
        }

        if (isSucc) {
            // A success for a session that is neither trying nor master falls through to the close
            // at the end.
            if (isTryingSession(sess) || (sess == mMasterSession)) {
                updateSession(sess);
                return;
            }
        } else {
            // A failed open of the current master drops it and moves to SM_OPEN_FAIL, whose
            // autoAct schedules a periodic reopen.
            if (sess == mMasterSession) {// master session open failed
                KwaiLinkLog.w(TAG, "M_SESS_OPEN is Master, curState=" + mCurrentState);
                
                mMasterSession.close();
                mMasterSession = null;

                // only change state and udp the statis
                setStateWithStatistics(State.SM_OPEN_FAIL, sess);
                return;
            }

            if (isTryingSession(sess)) {
                KwaiLinkLog.w(TAG, "M_SESS_OPEN is Trying, curState=" + mCurrentState);

                // arg2 carries the failure reason used to choose the next profiles.
                getNextServerProfile(sess, msg.arg2);
                return;
            }
        }

        sess.close();
        KwaiLinkLog.e(TAG, "M_SESS_OPEN is unknown sess");
    }

    /**
     * 注册成功或者失败
     */
    private void processMsgSessionRegisterResult(Message msg) {
        boolean isSucc = (msg.arg1 == 1);

        KwaiLinkLog.w(TAG, "M_SESS_REGISTER isSucc=" + isSucc);

        if (isSucc) {
            // Registration success reports the statistic and enters the registered state, whose
            // autoAct sends the cached requests.
            setLinkStatisticsStatus(LINK_STATISTICS_STATUS_REGISTER_SUCCESS, 0);

            setState(State.SM_MASTER_SESSION_REGISTERED);
        } else {
            // A register failure reports the pending open success with the error code; the state
            // stays SM_MASTER_SESSION.
            setLinkStatisticsStatus(LINK_STATISTICS_STATUS_OPEN_SUCCESS, msg.arg2);
        }
    }

    private void processMsgSessionDisconnect(Message msg) {
        Session sess = (Session) msg.obj;

        KwaiLinkLog.w(TAG, "M_SESS_DISCONNECT");

        // Disconnects of trying or abandoned sessions are ignored here; only the master leads to a
        // reconnect.
        if (mMasterSession != null && sess == mMasterSession) {
            // 只有master掉了才会触发重连
            KwaiLinkLog.w(TAG, "master disconn, need open");

            sess.close();
            mMasterSession = null;

            // NO_STATE stops the timer and has no autoAct, so reconnecting is scheduled explicitly
            // after it.
            setState(State.SM_NO_STATE);
            autoOpenWhenMasterDisconnect();
        }
    }

    private void processMsgReleaseWakeLock() {
        KwaiLinkLog.w(TAG, "M_RELEASE_W_L");
        releaseWakeLock();
    }

    private void processMsgCheckSessionTimer() {
        // The timer first expires cached requests, then lets the master, or else each trying
        // session, expire its own requests, then re-arms.
        checkSendQueueRequestTimeout();

        if (mMasterSession != null) {
            mMasterSession.checkRequestTimeOut();
        } else {
            checkTringSessionListRequestTimeout();
        }

        startTimer();
    }

    private void processMsgInvalidServiceToken() {
        KwaiLinkLog.w(TAG, "M_INVALID_ST, curState=" + mCurrentState);
        // Logoff without unregistering, since the token is no longer valid; the binder is told
        // afterwards.
        internalAct(Action.ACTION_LOGOFF, Boolean.FALSE);
        KwaiLinkServiceBinder.getInstance().callbackInvalidServiceToken();
    }

    private void processMsgRelogin(Message msg) {
        KwaiLinkLog.w(TAG, "M_RELOGIN, curState=" + mCurrentState);
        // Same logoff as for an invalid token, then the reason and message go to the binder.
        internalAct(Action.ACTION_LOGOFF, Boolean.FALSE);
        KwaiLinkServiceBinder.getInstance().callbackRelogin(msg.arg1, (String) msg.obj);
    }

    private void processMsgInvalidPacket() {
        KwaiLinkLog.w(TAG, "M_INVALID_PACKET, curState=" + mCurrentState);
        KwaiLinkServiceBinder.getInstance().callbackInvalidPacket();
    }

    private void checkTringSessionListRequestTimeout() {
        // The list is final and never null, so the first check always passes.
        if (mTryingSessionList != null && !mTryingSessionList.isEmpty()) {
            for (Session sess : mTryingSessionList) {
                if (sess != null) {
                    sess.checkRequestTimeOut();
                }
            }
        }
    }

    private void checkSendQueueRequestTimeout() {
        if (!mSendQueue.isEmpty()) {
            KwaiLinkLog.i(TAG, "checkSendQueueReqTT");
        }

        Iterator<Request> iterator = mSendQueue.iterator();
        while (iterator.hasNext()) {
            Request request = iterator.next();
            if (request == null) {
                iterator.remove();
            } else {
                // Expired cached requests fail with -1002 to the monitor and to the listener when
                // one is set.
                if (request.isCachedTimeout()) {
                    MonitorAgent.onSendFailed(request, -1002);

                    if (request.getResponseListener() != null) {
                        request.getResponseListener().onResponseFailed(-1002, null);
                    }

                    iterator.remove();
                } else {
                    // not timed out yet, keep it cached
                }
            }
        }
    }

    private void sendCachedRequest() {
        KwaiLinkLog.v(TAG, "sendCachedReq, curState=" + mCurrentState);

        // Does nothing unless the master is registered; requests leave the queue in insertion
        // order.
        if (mMasterSession != null && mMasterSession.isRegistered()) {
            KwaiLinkLog.i(TAG, "sendCacheReq, isEmpty= " + mSendQueue.isEmpty());

            Iterator<Request> iterator = mSendQueue.iterator();

            while (iterator.hasNext()) {
                Request request = iterator.next();
                if (request == null) {
                    iterator.remove();
                } else {
                    // Requests that expired while cached fail with -1002 instead of being sent.
                    if (request.isCachedTimeout()) {
                        KwaiLinkLog.i(TAG, "sendCacheReq req is cached timeout. ,cmd=" + request.getCommand() + ", seq=" + request.getSeqNo());

                        MonitorAgent.onSendFailed(request, -1002);

                        if (request.getResponseListener() != null) {
                            request.getResponseListener().onResponseFailed(-1002, null);
                        }

                        iterator.remove();
                    } else {
                        mMasterSession.sendRequest(request);
                        iterator.remove();
                    }
                }
            }
        }
    }

    private void releaseWakeLock() {
        try {
            if (mWakeLock != null) {
                KwaiLinkLog.w(TAG, "releaseWL");
                // Cleared after release so acquireWakeLock can create a new lock; an exception
                // also clears it.
                mWakeLock.release();
                mWakeLock = null;
            }
        } catch (Exception ex) {
            KwaiLinkLog.e(TAG, "releaseWL exception " + ex);
            mWakeLock = null;
        }
    }

    private void acquireWakeLock() {
        // In the foreground no lock is taken and no release is scheduled.
        if (RuntimeManager.isForeground()) {
            return;
        }

        try {
            Context context = KwaiLinkGlobal.getContext();
            // If a lock is already held, none is added, but the release below is pushed back to
            // 2000 ms from now.
            if (context != null && mWakeLock == null) {
                KwaiLinkLog.w(TAG, "acquireWL");
                PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "KwaiLink");
                mWakeLock.acquire();
            }
        } catch (Exception ex) {
            KwaiLinkLog.e(TAG, "acquireWL exception " + ex);
        }

        // autoRemove replaces any pending release, so the lock is freed 2 s after the latest call,
        // even if acquiring failed.
        internalSendMessage(MSG_TYPE_RELEASE_WAKE_LOCK, -1, -1, null, 2000, true);
    }

    private void internalOpen() {
        KwaiLinkLog.i(TAG, "internalOpen, curState = " + mCurrentState);

        // Open前重置统计
        mSessionOpenStartTime = SystemClock.elapsedRealtime();

        startTimer();

        switch (mCurrentState) {
            case SM_OPEN_FAIL:
            case SM_NO_STATE:
            case SM_MASTER_SESSION_REGISTERED: {
                // The background flag goes to the server manager; a null list returns early with
                // state unchanged and the timer still running.
                ServerProfile[] spList = mServerManager.reset(RuntimeManager.isBackground());

                if (spList == null) {
                    return;
                }

                KwaiLinkLog.i(TAG, "internalOpen, spList.length = " + spList.length);

                // Old trying and abandoned sessions and any master are closed before the new
                // round, so no earlier result can be promoted.
                clearAndCloseSessionList(mTryingSessionList);
                clearAndCloseSessionList(mAbandonSessionList);

                if (mMasterSession != null) {
                    mMasterSession.close();
                    mMasterSession = null;
                }

                for (int i = 0; i < spList.length; i++) {
                    if (spList[i] == null)
                        continue;
                    Session tmpSess = new Session(0, mSessionCallback);
                    mTryingSessionList.add(tmpSess);
                    tmpSess.openSession(spList[i]);
                }

                // Entering SM_TRING_SESSION has no autoAct; results arrive as messages.
                setState(State.SM_TRING_SESSION);
                break;
            }
            // A round already running or an opened master is kept, so a forced open from
            // SM_MASTER_SESSION only restarts the timer.
            case SM_TRING_SESSION:
            case SM_MASTER_SESSION: {
                break;
            }
            default: {
                KwaiLinkLog.e(TAG, "internalOpen wrong state = " + mCurrentState);
                break;
            }
        }
    }

    private void autoOpenWhenMasterDisconnect() {
        // No retry in power save; the counter is not advanced.
        if (RuntimeManager.isPowerSave()) {
            KwaiLinkLog.v(TAG, "autoOpenWhenMasterDisconnect, but is powersave, cancel.");
            return;
        }

        openPeriodically();
    }

    private void autoOpenWhenOpenFail() {
        if (RuntimeManager.isPowerSave()) {
            KwaiLinkLog.v(TAG, "autoOpenWhenOpenFail, but is powersave, cancel.");
            return;
        }

        openPeriodically();
    }

    static int getMaxOpenSessionTryTimes() {
        // Retry limit grows with the heartbeat interval in milliseconds: above 1200000 allows 45
        // tries, above 600000 allows 30, above 270000 allows 20, else 15.
        if (ConfigManager.getHeartBeatIntervalInMillis() > 1200 * 1000) {
            return 45;
        } else if (ConfigManager.getHeartBeatIntervalInMillis() > 600 * 1000) {
            return 30;
        } else if (ConfigManager.getHeartBeatIntervalInMillis() > 270 * 1000) {
            return 20;
        } else {
            return 15;
        }
    }

    static int getMaxTryDelayInterval() {
        // Base delay for late retries, chosen by the same heartbeat thresholds: 60, 45, 35 or 30
        // seconds.
        if (ConfigManager.getHeartBeatIntervalInMillis() > 1200 * 1000) {
            return 60 * 1000;
        } else if (ConfigManager.getHeartBeatIntervalInMillis() > 600 * 1000) {
            return 45 * 1000;
        } else if (ConfigManager.getHeartBeatIntervalInMillis() > 270 * 1000) {
            return 35 * 1000;
        } else {
            return 30 * 1000;
        }
    }

    private long getOpenSessionDelayIntervnal() {
        // With 15 max tries: try 0 waits 0-3 s, try 1 waits 2-5 s, tries 2-4 (under 5.0) wait 6-9
        // s, tries 5-9 (under 10.0) wait 9-12 s, and tries 10-14 wait 30-40 s; the random part
        // spreads reconnects.
        if (mOpenSessionTryTimes == 0) {
            return (int) (Math.random() * 3000);
        } else if (mOpenSessionTryTimes == 1) {
            return 2000 + (int) (Math.random() * 3000);
        } else if (mOpenSessionTryTimes < getMaxOpenSessionTryTimes() / 3.0) {
            return 6000 + (int) (Math.random() * 3000);
        } else if (mOpenSessionTryTimes < (getMaxOpenSessionTryTimes() * 2) / 3.0) {
            return 9000 + (int) (Math.random() * 3000);
        } else {
            return getMaxTryDelayInterval() + (int) (Math.random() * 10000);
        }
    }

    private void openPeriodically() {
        KwaiLinkLog.v(TAG, "openPeriodically, curState=" + mCurrentState + ", openSMTryTimes=" + mOpenSessionTryTimes);

        // Stops when offline or once the counter reaches the limit; the alarm and network changes
        // reset the counter.
        if (!Device.Network.isAvailable() || mOpenSessionTryTimes >= getMaxOpenSessionTryTimes()) {
            return;
        }

        internalPostRunnable(new Runnable() {
            @Override
            public void run() {
                // Calls openActionImpl directly, not through the state's act, so it runs its own
                // token, network and state checks when the delay ends.
                openActionImpl();
            }
        }, getOpenSessionDelayIntervnal());

        // Counted when scheduled, not when run, so the delay above uses the count before this try.
        mOpenSessionTryTimes++;
    }

    /**
     * State's action implementation
     */

    private void loginActionImpl() {
        KwaiLinkLog.v(TAG, "loginAImpl, curState=" + mCurrentState);
        // Leaving SM_LOGOFF for SM_NO_STATE first lets the state check below pass.
        if (isLogoff()) {
            setState(State.SM_NO_STATE);
        }

        if (!hasServiceTokenAndGetServiceToken()) {
            return;
        }

        if (!Device.Network.isAvailable()) {
            KwaiLinkLog.i(TAG, "loginAImpl, net not available.");

            return;
        }

        // Only an idle or failed manager opens; an existing round or master is left alone.
        if (mCurrentState != State.SM_NO_STATE && mCurrentState != State.SM_OPEN_FAIL) {
            KwaiLinkLog.i(TAG, "loginAImpl, but curState is not NO_STATE & OPEN_FAIL. return.");

            return;
        }

        internalOpen();
    }

    private void openActionImpl() {
        KwaiLinkLog.v(TAG, "openAImpl, curState=" + mCurrentState);
        if (!hasServiceTokenAndGetServiceToken()) {
            return;
        }

        if (!Device.Network.isAvailable()) {
            KwaiLinkLog.i(TAG, "openAImpl, net not available.");

            return;
        }

        // Same guard as login, so a periodic retry that fires after a connection was made does
        // nothing.
        if (mCurrentState != State.SM_NO_STATE && mCurrentState != State.SM_OPEN_FAIL) {
            KwaiLinkLog.i(TAG, "openAImpl, but curState is not NO_STATE & OPEN_FAIL. return.");

            return;
        }

        internalOpen();
    }

    private void forceOpenActionImpl() {
        KwaiLinkLog.v(TAG, "forceOpenAImpl, curState=" + mCurrentState);
        if (!hasServiceTokenAndGetServiceToken()) {
            return;
        }

        if (!Device.Network.isAvailable()) {
            KwaiLinkLog.i(TAG, "forceOpenAImpl, net not available.");

            return;
        }

        // Taken before tearing down so a forced open in the background is not cut short by sleep;
        // it ends 2 s later.
        acquireWakeLock();

        // Only a running round is interrupted: its sessions go on the interrupted list and the
        // state drops to NO_STATE so internalOpen starts a new round.
        if (mCurrentState == State.SM_TRING_SESSION) {
            mInterruptedOpenSessionList.clear();
            mInterruptedOpenSessionList.addAll(mTryingSessionList);
            clearAndCloseSessionList(mTryingSessionList);
            setState(State.SM_NO_STATE);
        }

        internalOpen();
    }

    private void sendRequestActionImpl(Request req) {
        KwaiLinkLog.v(TAG, "sendReqAImpl, curState=" + mCurrentState);

        if (req == null) {
            KwaiLinkLog.v(TAG, "sendReqAImpl but req is null.");
            return;
        }

        // A registered master gets the request at once; otherwise it is cached or failed.
        if (mMasterSession != null && mMasterSession.isRegistered()) {
            KwaiLinkLog.v(TAG, "send data to sess, seq=" + req.getSeqNo());

            mMasterSession.sendRequest(req);
            return;
        }

        // Cached requests wait for sendCachedRequest, or expire on timer ticks with -1002.
        if (req.requestShouldCached()) {
            KwaiLinkLog.v(TAG, "add in cache, seq=" + req.getSeqNo());

            mSendQueue.add(req);
        } else {
            // Requests that may not be cached fail at once with -1004.
            MonitorAgent.onSendFailed(req, -1004);

            if (req.getResponseListener() != null) {
                req.getResponseListener().onResponseFailed(-1004, null);
            } else {
                // With no listener, the failure reaches the dispatcher as the same packet with
                // error -1004 and an empty payload.
                PacketData pd = req.getData();
                pd.setErrorCode(-1004);
                pd.setData(new byte[0]);
                KwaiLinkPacketDispatcher.getInstance().dispatchPacket(pd);
            }
        }
    }

    private void checkConnectionActionImpl() {
        KwaiLinkLog.v(TAG, "checkConnAImpl, curState=" + mCurrentState);

        // Only the registered state dispatches this action; idle states turn the same action into
        // an open instead.
        if (mMasterSession != null) {
            mMasterSession.keepAlive();
        } else {
            // 只有正常连接时(Registered)才会check
        }
    }

    private void checkFakeConnectionActionImpl() {
        KwaiLinkLog.v(TAG, "checkFakeConnActionImpl, curState=" + mCurrentState);
        if (mMasterSession != null) {
            // Runs a quick ping on the master, only when one exists.
            mMasterSession.fastCheckPing();
        } else {
            // 只有正常连接时(Registered)才会check
        }
    }

    private void keepAliveActionImpl() {
        KwaiLinkLog.v(TAG, "keepAliveAImpl, curState=" + mCurrentState);

        if (mMasterSession != null) {
            mMasterSession.keepAlive();
        } else {
            // do nothing
        }
    }

    private void registerActionImpl() {
        KwaiLinkLog.v(TAG, "registerAImpl, curState=" + mCurrentState);

        // A master already registered is not registered again.
        if (mMasterSession != null && !mMasterSession.isRegistered()) {
            mMasterSession.register();
        }
    }

    private void logoffActionImpl(boolean needUnregister) {
        KwaiLinkLog.v(TAG, "logoffAImpl, curState=" + mCurrentState + ", needUnregister=" + needUnregister);

        // needUnregister is true only from logoff(); token-invalid and relogin logoffs skip the
        // unregister.
        if (needUnregister && Device.Network.isAvailable() &&
                mMasterSession != null && mMasterSession.isRegistered()) {
            mMasterSession.unregister();

            // 等待服务器处理注销消息
            try {
                // Sleeping blocks the handler thread for 2 s, so every queued action and message
                // waits until logoff finishes.
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }
        }

        KwaiLinkAccountManager.getInstance().logoff();

        MonitorAgent.logoff();

        // Cached requests are dropped without any failure callback.
        mSendQueue.clear();
        clearAndCloseSessionList(mTryingSessionList);
        clearAndCloseSessionList(mAbandonSessionList);
        clearAndCloseSessionList(mInterruptedOpenSessionList);

        if (mMasterSession != null) {
            mMasterSession.close();
            mMasterSession = null;
        }

        // SM_LOGOFF stops the timer, and from then on only ACTION_LOGIN is handled.
        setState(State.SM_LOGOFF);
    }

    /**
     * Each constant's act maps Actions to ActionImpl methods for that state, and autoAct runs once
     * on entry from onlySetState.
     */
    enum State {
        SM_NO_STATE {
            @Override
            void act(Action action, Object data, SessionManager sm) {
                switch (action) {
                    case ACTION_LOGIN:
                    case ACTION_OPEN:
                    case ACTION_CHECK_CONNECTION:
                    case ACTION_KEEP_ALIVE:
                    case ACTION_REGISTER: {
                        // All passive actions try to open, since the manager is idle.
                        sm.openActionImpl();
                        break;
                    }
                    case ACTION_FORCE_OPEN: {
                        sm.forceOpenActionImpl();
                        break;
                    }
                    case ACTION_LOGOFF: {
                        sm.logoffActionImpl((Boolean) data);
                        break;
                    }
                    case ACTION_SEND_REQUEST: {
                        // The request is cached or failed first, then an open starts; the cache is
                        // flushed when registration succeeds.
                        sm.sendRequestActionImpl((Request) data);
                        sm.openActionImpl();
                        break;
                    }
                    default: {
                        KwaiLinkLog.e(TAG, name() + " ignore " + action);
                        break;
                    }
                }
            }
        },

        SM_OPEN_FAIL {
            @Override
            void act(Action action, Object data, SessionManager sm) {
                switch (action) {
                    case ACTION_LOGIN:
                    case ACTION_OPEN:
                    case ACTION_CHECK_CONNECTION:
                    case ACTION_KEEP_ALIVE:
                    case ACTION_REGISTER: {
                        sm.openActionImpl();
                        break;
                    }
                    case ACTION_FORCE_OPEN: {
                        sm.forceOpenActionImpl();
                        break;
                    }
                    case ACTION_LOGOFF: {
                        sm.logoffActionImpl((Boolean) data);
                        break;
                    }
                    case ACTION_SEND_REQUEST: {
                        sm.sendRequestActionImpl((Request) data);
                        sm.openActionImpl();
                        break;
                    }
                    default: {
                        KwaiLinkLog.e(TAG, name() + " ignore " + action);
                        break;
                    }
                }
            }

            @Override
            void autoAct(SessionManager sm) {
                sm.autoOpenWhenOpenFail();
            }
        },

        SM_TRING_SESSION {
            @Override
            void act(Action action, Object data, SessionManager sm) {
                // While sessions are being opened, only sends, forced opens and logoffs are
                // handled; other actions are logged and dropped.
                switch (action) {
                    case ACTION_SEND_REQUEST: {
                        sm.sendRequestActionImpl((Request) data);
                        break;
                    }
                    case ACTION_FORCE_OPEN: {
                        sm.forceOpenActionImpl();
                        break;
                    }
                    case ACTION_LOGOFF: {
                        sm.logoffActionImpl((Boolean) data);
                        break;
                    }
                    default: {
                        KwaiLinkLog.e(TAG, name() + " ignore " + action);
                        break;
                    }
                }
            }
        },

        SM_MASTER_SESSION {
            @Override
            void act(Action action, Object data, SessionManager sm) {
                switch (action) {
                    case ACTION_REGISTER: {
                        sm.registerActionImpl();
                        break;
                    }
                    case ACTION_SEND_REQUEST: {
                        sm.sendRequestActionImpl((Request) data);
                        break;
                    }
                    case ACTION_FORCE_OPEN: {
                        sm.forceOpenActionImpl();
                        break;
                    }
                    case ACTION_LOGOFF: {
                        sm.logoffActionImpl((Boolean) data);
                        break;
                    }
                    default: {
                        KwaiLinkLog.e(TAG, name() + " ignore " + action);
                        break;
                    }
                }
            }

            @Override
            void autoAct(SessionManager sm) {
                // Registration starts as soon as a master is set.
                sm.registerActionImpl();
            }
        },

        SM_MASTER_SESSION_REGISTERED {
            @Override
            void act(Action action, Object data, SessionManager sm) {
                switch (action) {
                    case ACTION_CHECK_CONNECTION: {
                        sm.checkConnectionActionImpl();
                        break;
                    }
                    case ACTION_KEEP_ALIVE: {
                        sm.keepAliveActionImpl();
                        break;
                    }
                    case ACTION_SEND_REQUEST: {
                        sm.sendRequestActionImpl((Request) data);
                        break;
                    }
                    case ACTION_FORCE_OPEN: {
                        sm.forceOpenActionImpl();
                        break;
                    }
                    case ACTION_LOGOFF: {
                        sm.logoffActionImpl((Boolean) data);
                        break;
                    }
                    case ACTION_CHECK_FAKE_CONNECTION: {
                        sm.checkFakeConnectionActionImpl();
                        break;
                    }
                    default: {
                        KwaiLinkLog.e(TAG, name() + " ignore " + action);
                        break;
                    }
                }
            }

            @Override
            void autoAct(SessionManager sm) {
                // Entering the registered state sends everything cached while disconnected.
                sm.sendCachedRequest();
            }
        },

        SM_LOGOFF {
            @Override
            void act(Action action, Object data, SessionManager sm) {
                switch (action) {
                    // Only login leaves this state; loginActionImpl first resets to SM_NO_STATE.
                    case ACTION_LOGIN: {
                        sm.loginActionImpl();
                        break;
                    }
                    default: {
                        KwaiLinkLog.e(TAG, name() + " ignore " + action);

                        long now = SystemClock.elapsedRealtime();
                        // Example: ignored actions at 0 s, 90 s and 130 s after a notice notify
                        // only at 130 s, when more than 120000 ms have passed.
                        if ((now - sm.mLastNotifyIgnoreActionLogoffTime) > 2 * 60 * 1000) {
                            sm.mLastNotifyIgnoreActionLogoffTime = now;
                            KwaiLinkServiceBinder.getInstance().callbackIgnoreActionDueToLogoff();
                        } else {
                            // 2分钟内不重复回调此错误
                        }

                        break;
                    }
                }
            }
        };

        /**
         * Default no-op for states without entry work: SM_NO_STATE, SM_TRING_SESSION and
         * SM_LOGOFF.
         */
        void autoAct(SessionManager sm) {
            // do nothing
        }

        void act(Action action, Object data, SessionManager sm) {
            // do nothing
        }
    }

    enum Action {
        ACTION_OPEN,
        ACTION_FORCE_OPEN,
        ACTION_LOGIN,
        ACTION_LOGOFF,
        ACTION_CHECK_CONNECTION,
        ACTION_SEND_REQUEST,
        ACTION_REGISTER,
        ACTION_KEEP_ALIVE,
        ACTION_CHECK_FAKE_CONNECTION,
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * Identity of the last connected network: its type, plus the subtype name for mobile or
         * the Wi-Fi BSSID otherwise; -1 and "" mean unknown.
         */
        private int currentType = -1;
        private String apnName = "";

        private boolean isNetworkChanged(NetworkInfo currentInfo) {
            // Unchanged only when the type matches and the stored identifier equals the current
            // one. Example: same Wi-Fi BSSID gives false; mobile moving from subtype LTE to HSPA
            // gives true.
            boolean isChanged = true;

            if ((currentType == currentInfo.getType())
                    &&
                    ((currentType == ConnectivityManager.TYPE_MOBILE
                            && apnName != null
                            && apnName.equals(currentInfo.getSubtypeName()))
                            ||
                            (currentType != ConnectivityManager.TYPE_MOBILE
                                    && apnName != null
                                    && apnName.equals(Device.Network.Wifi.getBSSID())))) {
                isChanged = false;
            } else {
                // isChanged
            }

            return isChanged;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity broadcasts are ignored entirely in power save.
            if (RuntimeManager.isPowerSave()) {
                return;
            }

            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // ignore other action
                return;
            }

            // Without a token the identity is forgotten, so the first broadcast after a token
            // arrives counts as a change.
            if (!hasServiceTokenAndGetServiceToken()) {
                currentType = -1;
                apnName = "";
                return;
            }

            try {
                ConnectivityManager connMgr = (ConnectivityManager) KwaiLinkGlobal.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();

                // 获取WIFI的相关信息，对debug网络环境有帮助
                KwaiLinkLog.i(TAG, "NetChangeRecver, netInfo=" + activeNetInfo);
                if (Device.Network.isAvailable() && Device.Network.isWifi()) {
                    KwaiLinkLog.i(TAG, "WIFI info : " + Device.Network.Wifi.getWifiInfo());
                }

                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    // A new network re-resolves domains, forces a fresh open, resets the retry
                    // counter and then records the new identity.
                    if (isNetworkChanged(activeNetInfo)) {
                        if (!RuntimeManager.isPowerSave()) {
                            KwaiLinkLog.i(TAG, "NetChangeRecver, net change need forceOpen");
                            DomainManager.getInstance().startResolve();
                            forceOpen();
                            mOpenSessionTryTimes = 0;
                            currentType = activeNetInfo.getType();
                            if (currentType == ConnectivityManager.TYPE_MOBILE) {
                                apnName = activeNetInfo.getSubtypeName();
                            } else {
                                apnName = Device.Network.Wifi.getBSSID();
                            }
                        }
                    } else {
                        if (!RuntimeManager.isPowerSave()) {
                            KwaiLinkLog.i(TAG, "NetChangeRecver, openSMTryTimes=" + mOpenSessionTryTimes + ", curState=" + mCurrentState);

                            // Same network: reopens only when idle or failed and under the retry
                            // limit, counting toward the same counter as openPeriodically.
                            if ((mCurrentState == State.SM_NO_STATE || mCurrentState == State.SM_OPEN_FAIL) &&
                                    mOpenSessionTryTimes < getMaxOpenSessionTryTimes()) {
                                DomainManager.getInstance().startResolve();
                                forceOpen();

                                mOpenSessionTryTimes++;
                            } else {
                                // donothing
                            }
                        }
                    }
                } else {
                    // Disconnected: identity cleared so a return to the same network forces an
                    // open.
                    currentType = -1;
                    apnName = "";
                }
            } catch (Exception ex) {
                // Any failure reading network info also clears the identity.
                currentType = -1;
                apnName = "";
                KwaiLinkLog.e(TAG, "get netInfo fail " + ex);
            }
        }
    }

    /**
     * Both a loaded local account and a fresh login start login; the flag only changes the log
     * line.
     */
    private KwaiLinkAccountManager.KwaiLinkAccountListener mKwaiLinkAccountListener = new KwaiLinkAccountManager.KwaiLinkAccountListener() {
        @Override
        public void accountLoadSuccess(KwaiLinkAccount account) {
            startLogin(true, account);
        }

        @Override
        public void accountLoginSuccess(KwaiLinkAccount account) {
            startLogin(false, account);
        }
    };
}

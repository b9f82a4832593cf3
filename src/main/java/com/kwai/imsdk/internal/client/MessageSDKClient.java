/*
 * Static entry point for the messaging session. init records the log config and sets a flag that
 * login requires before it stores the sid, logs in and adds one shared send-state listener. When
 * sending becomes available, that listener fetches a versioned client config over the link on the
 * io thread, persists it to per-environment SharedPreferences or reloads it from them, drains
 * pendingTasks and passes the state on to the per-account listeners in sendStateListeners.
 * registerAppClient and clearClient set up and tear down each account's EventBus registration,
 * push routing, listeners and caches, and parseResponse turns a PacketData into a Result2.
 */
package com.kwai.imsdk.internal.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.page.proto.CacheProto;
import com.kuaishou.page.proto.CacheProto.Entry;
import com.kuaishou.page.proto.CacheProto.Location;
import com.kuaishou.page.proto.CacheProto.Snapshot;
import com.kuaishou.page.proto.CacheProto.Status;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.NetworkUtils;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.sdk.client.SendStateListener;
import com.kwai.chat.sdk.logreport.config.LogConfigManager;
import com.kwai.chat.sdk.logreport.config.LogUploadConfig;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.chat.sdk.signal.IMClientAppInfo;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.chat.sdk.utils.StringUtils;
import com.kwai.imsdk.ConnectionListener;
import com.kwai.imsdk.StateListener;
import com.kwai.imsdk.group.GroupInfoManager;
import com.kwai.imsdk.group.GroupMemberManager;
import com.kwai.imsdk.group.GroupMemberObserver;
import com.kwai.imsdk.internal.NoOpConsumer;
import com.kwai.imsdk.internal.biz.MessageBiz;
import com.kwai.imsdk.internal.d.DatabaseManager;
import com.kwai.imsdk.internal.data.Result2;
import com.kwai.imsdk.internal.dataobj.MessageCallback;
import com.kwai.imsdk.internal.dataobj.MessageDispatcher;
import com.kwai.imsdk.internal.dataobj.ResultListener;
import com.kwai.imsdk.internal.message.KwaiConversationManager;
import com.kwai.imsdk.internal.message.MessageManager;
import com.kwai.imsdk.internal.message.MsgSeqCache;
import com.kwai.imsdk.internal.message.SyncStateCache;
import com.kwai.imsdk.internal.model.EmptyHolder;
import com.kwai.imsdk.internal.signal.SessionClient;
import com.kwai.imsdk.internal.util.Schedulers;
import com.kwai.imsdk.internal.util.SessionSyncHelper;
import com.kwai.middleware.azeroth.async.executor.AsyncRunner;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class MessageSDKClient {
  /**
   * Shared by every account: setSyncListener overwrites it, and the release callback of any
   * StateListener installed there calls its onReset.
   */
  private static ConnectionListener syncListener;
  /**
   * Runnables in this queue are handed, in FIFO order, to AsyncRunner's executor once sending
   * becomes available, under a lock on the queue itself.
   */
  private static final Queue<Runnable> pendingTasks = new LinkedList<>();
  /**
   * Set by login and copied into the client app info; it stays the empty string until then.
   */
  public static String sid = "";

  /**
   * Volatile so that a login on another thread sees the flag set by init.
   */
  private static volatile boolean inited;

  /**
   * Cached client config; it is null until getConfig or the send-available handler fills it,
   * either from a server response with a higher version or from preferences through loadConfig.
   */
  private static Snapshot config;
  /**
   * The single pending timer started by scheduleAsyncSession; the StateListener's release disposes
   * it and sets it to null.
   */
  private static Disposable sessionTimer;

  /**
   * Keyed by BizDispatcher.getStringOrMain(subBiz), so each account has at most one listener.
   * Registering the same account again replaces the previous listener.
   */
  private static final Map<String, SendStateListener> sendStateListeners = new ConcurrentHashMap<>(4);
  /**
   * login registers this as a global listener and logout removes it. Its changed callback returns
   * at once when no user is logged in, and otherwise does all of its work on the io thread.
   */
  private static final SendStateListener sendAvailableListener = new SendStateListener() {
    @Override
    public void onSendAvailableStateChanged(final boolean available) {
      if (!KwaiSignalManager.getInstance().getClientUserInfo().isLogin()) {
        MyLog.w("MessageSDKClient onSendAvailableStateChanged but userId is 0");
        return;
      }

      Schedulers.ioThread.scheduleDirect(new Runnable() {
        @Override
        public void run() {
          // Only the available case fetches config and drains tasks; a change to unavailable still
          // reaches the per-account listeners below.
          if (available) {
            final SharedPreferences sp = getPreferences();
            // The stored VERSION, or 0 if none was ever saved, is sent as request.count and later
            // compared with response.code.
            final int localVersion = sp.getInt("VERSION", 0);
            Log.d("MessageSDKClient", "local sp version:" + localVersion);

            PacketData data = null;
            // Without a network no request is sent and data stays null, so the config step is
            // skipped but the queued tasks are still handed off.
            if (!NetworkUtils.hasNetwork(GlobalData.app())) {
              data = null;
            } else {
              Status request = new Status();
              request.count = localVersion;

              PacketData updateConfigRequest = new PacketData();
              updateConfigRequest.setCommand("Basic.ClientConfigGet");
              updateConfigRequest.setData(MessageNano.toByteArray(request));
              // sendSync blocks this io thread until a reply comes; a null result skips parsing.
              data = KwaiSignalManager.getInstance().sendSync(updateConfigRequest.getCommand(), updateConfigRequest.getData());
            }
            if (data != null) {
              try {
                CacheProto.Response response = MessageNano.mergeFrom(new CacheProto.Response(), data.getData());
                Log.d("MessageSDKClient", "fetch update version:" + response.code);
                // Example: with local VERSION 3 and response.code 5, the new snapshot replaces
                // config and every key is saved along with VERSION 5. With a code of 3 or lower,
                // the response snapshot is ignored and config is rebuilt from preferences.
                if (response.code > localVersion) {
                  Snapshot newConfig = response.snapshot;
                  int newVersion = response.code;
                  config = newConfig;

                  // Each snapshot field is saved under the key from which loadConfig reads it back
                  // into the same field, so a later loadConfig restores this config.
                  SharedPreferences.Editor editor = sp.edit()
                      .putInt("USER_STATUS_INTERVAL", config.pageNumber)
                      .putInt("CHANNEL_USER_HEARTBEAT_INTERVAL", config.pageSize)
                      .putInt("DETECT_NETWORK_QUALITY_INTERVAL", config.entry.index)
                      .putInt("INPUTTING_TIP_DISPLAY_INTERVAL", config.total)
                      .putInt("UPLOAD_BY_KTP_THRESHOLD", config.flags)
                      .putInt("VERSION", newVersion)
                      .putInt("CLIENT_SYNC_MIN_MS", config.version)
                      .putInt("DOWNLOAD_FILE_MAX_LEN_PER_REQUEST", config.count);
                  // A host string is saved only when validDomain accepts it; otherwise the stored
                  // value is kept, while config in memory still holds the new string.
                  if (StringUtils.validDomain(config.title, true)) {
                    editor.putString("FILE_RESOURCE_HOST", config.title);
                  }
                  if (StringUtils.validDomain(config.url, false)) {
                    editor.putString("KTP_UPLOAD_DOMAIN", config.url);
                  }
                  // The two sample rates are carried in location.latitude and location.longitude;
                  // with no location, the stored rates are left unchanged.
                  if ((response.snapshot.location) != null) {
                    editor.putFloat("CMD_DATA_REPORT_SAMPLE_RATE", (float) response.snapshot.location.latitude);
                    editor.putFloat("NETWORK_FLOW_COST_REPORT_SAMPLE_RATE", (float) response.snapshot.location.longitude);
                  }
                  // apply writes asynchronously, but config already holds the new values in
                  // memory.
                  editor.apply();
                  Log.d("MessageSDKClient", "updated config:" + response.snapshot + ": ver. " + newVersion);
                } else {
                  loadConfig(sp);
                }
                // Runs in both the updated and the reloaded case; loadConfig always creates a
                // location, so after a reload the rates always reach the link client.
                if (config != null && config.location != null) {
                  KwaiSignalManager.getInstance().getKwaiLinkClient()
                      .setCommandSampleRatio((float) config.location.latitude);
                  KwaiSignalManager.getInstance().getKwaiLinkClient()
                      .setNetworkFlowCostSampleRate((float) config.location.longitude);
                }
              } catch (InvalidProtocolBufferNanoException e) {
                e.printStackTrace();
              }
            }

            // Only logged; the queued tasks below are still handed off.
            if (KwaiSignalManager.getInstance().getClientAppInfo().getAppId() == 0) {
              MyLog.w("MessageSDKClient", "appId still empty after SendAvailable.");
            }

            // Each queued task goes to AsyncRunner's executor instead of running here, so the lock
            // on pendingTasks is held only while the queue is emptied.
            synchronized (pendingTasks) {
              while (!pendingTasks.isEmpty()) {
                Runnable runnable = pendingTasks.remove();
                AsyncRunner.INSTANCE.executor.execute(runnable);
              }
            }

            // Posted on the default EventBus each time sending becomes available, after the queued
            // tasks have been handed off.
            EventBus.getDefault().post(new EmptyHolder());
          }
          // Every per-account listener from registerAppClient hears both true and false on this io
          // thread. The lock matches the one held by registerAppClient and clearClient while they
          // change the map.
          synchronized (sendStateListeners) {
            for (SendStateListener l : sendStateListeners.values()) {
              l.onSendAvailableStateChanged(available);
            }
          }
        }
      });
    }

    @Override
    public void onSendAvailableStateUpdated(final boolean available) {
      // Only a drop to unavailable is recorded as a relogin attempt; login resets the count.
      if (!available) {
        SessionSyncHelper.recordReloginAttempt();
      }
    }
  };

  /**
   * Returns the cached command sample rate, or 1.0 while config or its location is not loaded;
   * unlike getConfig, it never calls loadConfig.
   */
  public static float getCmdDataReportSampleRate() {
    if (config != null && config.location != null) {
      return (float) config.location.latitude;
    }
    return 1.0f;
  }

  /**
   * The file name starts with the environment prefix, so each environment keeps its own config and
   * VERSION.
   */
  private static SharedPreferences getPreferences() {
    String prefsName = KwaiSignalManager.getInstance().getClientUserInfo().getEnvPrefix() + "IMSDK_PREFERENCE";
    return KwaiSignalManager.getInstance().getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
  }

  /**
   * Rebuilds config entirely from preferences and replaces any snapshot in memory. Fields read
   * through getPositiveInt fall back to their default when stored as zero or negative, while the
   * others take any stored value. The sample rates default to 1.0 and the download limit to 10 *
   * 1024 * 1024 = 10485760.
   */
  private static void loadConfig(final SharedPreferences sp) {
    config = new Snapshot();
    config.pageNumber = getPositiveInt(sp, "USER_STATUS_INTERVAL", 0); // user status request interval
    config.pageSize = getPositiveInt(sp, "CHANNEL_USER_HEARTBEAT_INTERVAL", 180); // 群用户在线心跳时间间隔
    config.entry = new Entry();
    config.entry.index = getPositiveInt(sp, "DETECT_NETWORK_QUALITY_INTERVAL", 3); // 测量网络质量的时间间隔
    config.total = getPositiveInt(sp, "INPUTTING_TIP_DISPLAY_INTERVAL", 3); // “正在输入..”显示持续时间
    config.title = sp.getString("FILE_RESOURCE_HOST", null);
    config.flags = sp.getInt("UPLOAD_BY_KTP_THRESHOLD", 0);
    config.url = sp.getString("KTP_UPLOAD_DOMAIN", null);
    config.version = sp.getInt("CLIENT_SYNC_MIN_MS", 0);
    config.count = sp.getInt("DOWNLOAD_FILE_MAX_LEN_PER_REQUEST", 10 * 1024 * 1024);

    config.location = new Location();
    config.location.latitude = sp.getFloat("CMD_DATA_REPORT_SAMPLE_RATE", 1.0f);
    config.location.longitude = sp.getFloat("NETWORK_FLOW_COST_REPORT_SAMPLE_RATE", 1.0f);
  }

  /**
   * Example: with default 180, a stored -5 gives 180, a missing key gives 180 and a stored 60
   * gives 60. With default 0, as for USER_STATUS_INTERVAL, any non-positive value comes back as 0.
   */
  private static int getPositiveInt(final SharedPreferences sp, final String key, int def) {
    int value = sp.getInt(key, def);
    if (value <= 0) {
      value = def;
    }
    return value;
  }

  /**
   * The ConnectionListener is kept in one static field, so the latest call applies to every
   * account, while the StateListener is installed on the given user's SessionClient only.
   */
  public static void setSyncListener(final String userId, final ConnectionListener l) {
    syncListener = l;

    SessionClient.getInstance(userId).resultListener = new StateListener() {
      @Override
      public void start() {
        if (syncListener != null) {
          ConnectionListener listener = syncListener;
        }
      }

      @Override
      public void stop() {
        if (syncListener != null) {
          ConnectionListener listener = syncListener;
        }
      }

      @Override
      public void release() {
        // Cancels any pending scheduleAsyncSession timer and clears the field, so a later
        // scheduleAsyncSession call can start a new timer, then tells the connection listener to
        // reset.
        if (sessionTimer != null && !sessionTimer.isDisposed()) {
          sessionTimer.dispose();
        }
        sessionTimer = null;
        if (syncListener != null) {
          syncListener.onReset();
        }
      }
    };

  }

  /**
   * SDK init from here
   */
  public static final void init(final Context ctx, final IMClientAppInfo appInfo, final LogUploadConfig config) {
    // Only context and appInfo are checked; the log config is stored as given, even when null.
    if (ctx == null) {
      throw new IllegalArgumentException("Ary you kidding me ? context is null");
    }
    if (appInfo == null) {
      throw new IllegalArgumentException("Ary you kidding me ? appInfo is null");
    }

    LogConfigManager.getInstance().config = config;

    inited = true;
  }

  /**
   * 登陆 API
   *
   * @param userId 登陆用户ID
   */
  public static final void login(String userId, String sid, String serviceToken, String sSecurity) {
    // login throws until init has run once.
    if (!inited) {
      throw new IllegalArgumentException("Not inited, have your call 'MessageSDKClient.init()' in your App ? ");
    }

    // The sid is stored before the user id is checked, so it stays set even when the id is
    // rejected below.
    MessageSDKClient.sid = sid;
    KwaiSignalManager.getInstance().getClientAppInfo().setSid(sid);
    // Switching to a different user clears every seq cache and logs off the previous user before
    // the new login.
    if (!TextUtils.equals(userId, KwaiSignalManager.getInstance().getClientUserInfo().getUserId())) {
      // 不相同，先清除一下缓存
      MsgSeqCache.clearInstances();
      KwaiSignalManager.getInstance().getClientUserInfo().logoff();
    }
    // This check comes after the cache clear, so a rejected id still drops the previous user's
    // state; a non-numeric id makes parseLong throw NumberFormatException instead.
    if (Long.parseLong(userId) <= 0) {
      throw new IllegalArgumentException("Ary you kidding me ? appUserId <= 0");
    }

    addSendStateListener(sendAvailableListener);
    KwaiSignalManager.getInstance().login(userId, serviceToken, sSecurity, false, SessionClient.getInstance().getGlobalListener());

    LogConfigManager.getInstance().initLogRootDirs();

    // Clearing capacity and resetting the relogin counter run on the io thread after login has
    // returned.
    Schedulers.ioThread.scheduleDirect(new Runnable() {
      @Override
      public void run() {
        MessageBiz.getInstance().clearCapacityAsync();
        SessionSyncHelper.resetReloginTimes();
      }
    });
  }

  /**
   * Run this for each sub-business before it handles pushes. It registers the conversation manager
   * with EventBus, routes push packets and adds a send-state listener. When sending is available,
   * that listener syncs user groups and resends unacknowledged read acks.
   */
  public static void registerAppClient(final String subBiz) {
    // ensureSessionInit registers with EventBus only when the manager is not registered yet, so a
    // repeat call does not register it twice.
    ensureSessionInit(subBiz);

    KwaiSignalManager.getInstance(subBiz).setPushPacketListener(packets -> {
      handlePushPackets(subBiz, packets);
    });

    synchronized (sendStateListeners) {
      // The listener captures subBiz and is called by sendAvailableListener on the io thread;
      // group sync results are observed on the main thread.
      sendStateListeners.put(BizDispatcher.getStringOrMain(subBiz), new SendStateListener() {
        @Override
        public void onSendAvailableStateChanged(final boolean available) {
          if (available) {
            // Sync errors go to a GroupMemberObserver for the default member manager, not to one
            // for subBiz.
            GroupInfoManager.getInstance(subBiz)
                .syncUserGroups()
                .observeOn(Schedulers.mainThread)
                .subscribe(r -> {
                  logSyncUserGroupEnd(r);
                }, new GroupMemberObserver(GroupMemberManager.getDefaultInstance()));

            // Called right after subscribing, without waiting for the group sync to finish.
            MessageManager.getInstance(subBiz).resendUnackedReadAcks();
          }
        }
      });
    }
  }

  /**
   * Ignores a null or empty list; supported packets are dispatched in list order and the others
   * are skipped.
   */
  private static void handlePushPackets(String subBiz, List<PacketData> packets) {
    final MessageManager manager = MessageManager.getInstance(subBiz);
    if (packets != null && !packets.isEmpty()) {
      for (int i = 0; i < packets.size(); i++) {
        if (manager.processor.isSupportedCommand(packets.get(i))) {
          MessageManager.MessageProcessor.dispatchPacket(manager.processor, packets.get(i));
        }
      }
    }
  }

  private static void logSyncUserGroupEnd(Result2 r) {
    MyLog.v("MessageSDKClient", "syncUserGroup end");
  }

  /**
   * Clears the link event listener and logs off before removing the shared send-state listener;
   * per-account listeners and caches remain until clearClient.
   */
  public static final void logout() {
    KwaiSignalManager.getInstance().setKwaiLinkEventListener(null);
    KwaiSignalManager.getInstance().logoff();
    removeSendStateListener(sendAvailableListener);
  }

  /**
   * Undoes registerAppClient and the listener setters for one account, dropping the StateListener
   * from setSyncListener last.
   */
  public static final void clearClient(String appUserId) {
    clearStatusListener(appUserId);

    SessionClient.getInstance(appUserId).conversationListener = null;

    SessionClient sessionClient = SessionClient.getInstance(appUserId);
    if (sessionClient.listeners != null) {
      sessionClient.listeners.clear();
    }

    KwaiConversationManager manager = KwaiConversationManager.forAccount(appUserId);

    if (EventBus.getDefault().isRegistered(manager)) {
      EventBus.getDefault().unregister(manager);
    }

    SessionClient.getInstance(appUserId).unregister();

    // Only this account's seq cache is evicted, whereas login and clearData clear every instance.
    MsgSeqCache.getInstance(appUserId).cache.evictAll();

    MessageManager.getInstance(appUserId).reset();

    synchronized (sendStateListeners) {
      sendStateListeners.remove(BizDispatcher.getStringOrMain(appUserId));
    }

    SessionClient.getInstance(appUserId).resultListener = null;
  }

  public static final void prepareSession() {
    SessionClient.getInstance().resetLink();
  }

  @SuppressLint("CheckResult")
  public static void scheduleAsyncSession(final String clientId, final long clientSyncMinIntervalMs) {
    // At most one timer is pending: a call made while one is pending returns, and its clientId and
    // interval are ignored.
    if (sessionTimer != null && !sessionTimer.isDisposed()) {
      return;
    }
    // Example: with clientSyncMinIntervalMs 2000, the unacked read acks of clientId are resent
    // once after 2 s, and errors go to NoOpConsumer. Once the timer has fired, the disposable
    // reports isDisposed, so a later call can schedule again.
    sessionTimer = Observable.timer(clientSyncMinIntervalMs, TimeUnit.MILLISECONDS).subscribe(s -> {
      MyLog.d("MessageSDKClient", "start pending async session after clientSyncMinIntervalMs=" + clientSyncMinIntervalMs);
      MessageManager.getInstance(clientId).resendUnackedReadAcks();
    }, new NoOpConsumer());
  }

  /**
   * Checks run in order: no login gives code 1000, no network gives 1002, and a parse or
   * instantiation failure gives 1005. Otherwise the result carries the packet's own error code and
   * message, or 10001 with "no response" when packetData is null. Only a packet with data and
   * error code 0 yields a parsed entity, and one with code 0 but no data gets code 0 with the
   * packet's message.
   */
  public static <T extends MessageNano> Result2<T> parseResponse(final PacketData packetData, Class<T> clazz) {
    if (!KwaiSignalManager.getInstance().getClientUserInfo().isLogin()) {
      // Element 1 of a fresh Throwable's stack is the method that called parseResponse, and its
      // name is logged.
      StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
      if (stackTraceElements != null && stackTraceElements.length > 1) {
        MyLog.w("MessageSDKClient", "Call method: " + stackTraceElements[1].getMethodName() + ", user not login");
      } else {
        MyLog.w("MessageSDKClient", "fail, user not login");
      }
      Result2<T> result2 = new Result2(1000);
      result2.errorMsg = "user not login";
      return result2;
    }

    if (!NetworkUtils.hasNetwork(GlobalData.app())) {
      Result2<T> result2 = new Result2(1002);
      result2.errorMsg = "no network";
      return result2;
    }

    if (packetData != null && packetData.getData() != null && packetData.getErrorCode() == 0) {
      try {
        // clazz needs an accessible no-arg constructor; newInstance failures land in the general
        // catch and are reported as 1005.
        T entity = clazz.newInstance();
        MessageNano.mergeFrom(entity, packetData.getData());
        return new Result2<>(entity);
      } catch (InvalidProtocolBufferNanoException e) {
        e.printStackTrace();
        Result2<T> result2 = new Result2(1005);
        result2.errorMsg = "InvalidProtocolBufferNanoException";
        return result2;
      } catch (Exception e) {
        e.printStackTrace();
        Result2<T> result2 = new Result2(1005);
        result2.errorMsg = "Exception: " + e.getMessage();
        return result2;
      }
    }

    int errorCode = 10001;
    if (packetData != null) {
      errorCode = packetData.getErrorCode();
    }
    Result2<T> result2 = new Result2(errorCode);
    result2.errorMsg = packetData != null ? packetData.getErrorMsg() : "no response";
    return result2;
  }

  /**
   * Deletes every stored row of the current user's database and forgets the cached seqs, as when
   * the app switched to another environment.
   */
  public static void clearData() {
    DatabaseManager db = DatabaseManager.forBiz(null);
    db.getMsgDao().deleteAll();
    db.getConversationDao().deleteAll();
    db.getReceiptDao().deleteAll();
    db.getGroupInfoDao().deleteAll();
    db.getGroupMemberDao().deleteAll();
    db.getKeyValueDao().deleteAll();
    // Clears every account's seq cache, not only the current one.
    MsgSeqCache.clearInstances();
  }

  /**
   * Loads from preferences on first use; after that it returns the shared instance, which the
   * send-available handler may replace.
   */
  public static Snapshot getConfig() {
    if (config == null) {
      loadConfig(getPreferences());
    }
    return config;
  }

  public static final void setAppForeground(final boolean isForeground) {
    MyLog.v("MessageSDKClient setAppForegroundStatus:" + isForeground);
    SessionClient.getInstance().setAppForeground(isForeground);
    SessionSyncHelper.onAppForeground();
  }

  /**
   * Replaces the single syncListener slot on that user's SessionClient; clearStatusListener and
   * clearClient set it back to null.
   */
  public static void setStatusListener(final String userId, final MessageChangeListener listener) {
    SessionClient.getInstance(userId).syncListener = listener;
  }

  public static void clearStatusListener(final String userId) {
    SessionClient.getInstance(userId).syncListener = null;
  }

  public static void setChatListener(final String userId, final MessageCallback listener) {
    SessionClient.getInstance(userId).conversationListener = listener;
  }

  public static void setGroupListener(final String userId, final MessageDispatcher l) {
    SessionClient.getInstance(userId).dataListener = l;
  }

  /**
   * Creates the list lazily and skips observers already present by equals, so adding the same
   * observer twice keeps a single entry.
   */
  public static void addDataObserver(final String userId, final ResultListener l) {
    SessionClient sessionClient = SessionClient.getInstance(userId);
    if (sessionClient.listeners == null) {
      sessionClient.listeners = new ArrayList<>(2);
    }
    if (!sessionClient.listeners.contains(l)) {
      sessionClient.listeners.add(l);
    }
  }

  /**
   * Does nothing if no observer list was ever created for this user.
   */
  public static void removeDataObserver(final String userId, final ResultListener l) {
    SessionClient sessionClient = SessionClient.getInstance(userId);
    if (sessionClient.listeners != null) {
      sessionClient.listeners.remove(l);
    }
  }

  /**
   * These go to the default SessionClient's global list, not to the per-account sendStateListeners
   * map.
   */
  public static void addSendStateListener(final SendStateListener l) {
    SessionClient.getInstance().addGlobalListener(l);
  }

  public static void removeSendStateListener(final SendStateListener l) {
    SessionClient.getInstance().removeGlobalListener(l);
  }

  /**
   * A null listener is ignored, and unlike addDataObserver, a listener added twice is stored
   * twice.
   */
  public static void addClientListener(final String userId, final ClientListener l) {
    SessionClient sessionClient = SessionClient.getInstance(userId);
    if (l != null) {
      sessionClient.stateListeners.add(l);
    }
  }

  public static final void clearSendingMark(long clientSeq) {
    SyncStateCache.getInstance().unmark(clientSeq);
  }

  public static final boolean isRecentlySent(long clientSeq) {
    return SyncStateCache.getInstance().recentlySentClientSeqs.contains(clientSeq);
  }

  /**
   * Returns 0 whenever sending is unavailable, and otherwise the session's connect state.
   */
  public static final int getSyncState() {
    if (!SessionClient.getInstance().isSendAvailable()) {
      return 0;
    }

    return SessionClient.getInstance().getConnectState();
  }

  /**
   * Synchronized on the class, so concurrent registerAppClient calls cannot both pass the
   * isRegistered check and register the manager twice.
   */
  private static final synchronized void ensureSessionInit(String appUserId) {
    KwaiConversationManager manager = KwaiConversationManager.forAccount(appUserId);
    if (!EventBus.getDefault().isRegistered(manager)) {
      EventBus.getDefault().register(manager);
    }

    SessionClient.getInstance(appUserId).register();
  }

}

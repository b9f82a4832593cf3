/*
 * Receives broadcasts from the link service process and forwards each one to the fallback listener
 * sets held by KwaiLinkClient. The intent action selects the event. Most link events carry an
 * action time and are dropped once they are older than VALID_TIME_INTERVAL, while message dispatch
 * is forwarded at once after fragment filtering. Every listener set is iterated while locked on
 * the set itself. Connect state changes are debounced through one shared QueryLinkStateTask, which
 * asks the remote service for the current state before it notifies.
 */
package com.kwai.chat.kwailink.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.kwai.chat.components.clogic.async.AsyncSerializedTask;
import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.IService;
import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.data.PushNotifierData;
import com.kwai.chat.kwailink.debug.LinkMyLogLevelControl;

import java.util.ArrayList;

/**
 * 接收KwaiLink进程的广播
 */

public class KwaiLinkNotifyClientBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "LNClientReceiver";
    /**
     * The largest age, measured against SystemClock.elapsedRealtime, that a timed broadcast may
     * have and still be delivered.
     */
    private static final long VALID_TIME_INTERVAL = 100;
    /**
     * A single instance is shared by every state change broadcast, so rescheduling it replaces a
     * pending run instead of queueing another.
     */
    private static QueryLinkStateTask sQueryLinkStateTask = new QueryLinkStateTask();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The catch of Throwable does nothing, so a bad extra or a failing listener quietly ends
        // the handling of this broadcast.
        try {
            String action = intent.getAction();
            // This is -1 when the sender put no time. Then the age is elapsedRealtime plus 1,
            // which exceeds the interval once the device has been up for 99 ms, so timed events
            // without a time are dropped.
            long actionTime = intent.getLongExtra("extra_act_time", -1);
            if (LinkMyLogLevelControl.enableDebugLog()) {
                MyLog.d(TAG, "action=" + action + ", actionTime=" + actionTime);
            }

            if (TextUtils.isEmpty(action)) {
                return;
            }
            if ("com.kwai.chat.kwailink.ACTION_LINK_SERVICE_CREATED".equals(action)) {
                if (KwaiLinkClient.getServiceCreatedListener() == null) {
                    return;
                }
                // The callback runs on the global serialized thread after onReceive returns, in
                // order with the other posted tasks.
                KwaiLinkGlobal.getGlobalSerializedThread().post(new AsyncSerializedTask() {
                    @Override
                    public void run() {
                        KwaiLinkClient.getServiceCreatedListener().onServiceCreated();
                    }
                });
            } else if ("com.kwai.chat.kwailink.ACTION_DISPATCH_MSG".equals(action)) {
                synchronized (KwaiLinkClient.getIPCFallbackPacketReceiveListenerSet()) {
                    if (!KwaiLinkClient.getIPCFallbackPacketReceiveListenerSet().isEmpty()) {
                        ArrayList<PacketData> packetDataList = intent.getParcelableArrayListExtra("extra_dispatch_msg_ary");

                        for (PacketReceiveListener listener : KwaiLinkClient.getIPCFallbackPacketReceiveListenerSet()) {
                            // filterAssemblyData removes fragments from packetDataList in place.
                            // Only the first listener's call therefore feeds fragments to the
                            // assembler and receives any packet they complete, and later listeners
                            // get the already filtered list.
                            listener.onReceive(FragmentPacketAssembly.filterAssemblyData(packetDataList, listener));
                        }
                    }
                }
            } else if ("com.kwai.chat.kwailink.ACTION_GET_SERVICE_TOKEN".equals(action)) {
                // For example, with actionTime 5000 and a current time of 5080 the age is 80,
                // below 100, so the event is delivered. At 5150 the age is 150 and the event is
                // dropped. The same check guards every timed action below.
                if (SystemClock.elapsedRealtime() - actionTime < VALID_TIME_INTERVAL) {
                    synchronized (KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                        if (!KwaiLinkClient.getIPCFallbackLinkEventListenerSet().isEmpty()) {
                            for (LinkEventListener listener : KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                                listener.onLinkEventGetServiceToken();
                            }
                        }
                    }
                }
            } else if ("com.kwai.chat.kwailink.ACTION_INVALID_PACKET".equals(action)) {
                if (SystemClock.elapsedRealtime() - actionTime < VALID_TIME_INTERVAL) {
                    synchronized (KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                        if (!KwaiLinkClient.getIPCFallbackLinkEventListenerSet().isEmpty()) {
                            for (LinkEventListener listener : KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                                listener.onLinkEventInvalidPacket();
                            }
                        }
                    }
                }
            } else if ("com.kwai.chat.kwailink.ACTION_INVALID_SERVICE_TOKEN".equals(action)) {
                if (SystemClock.elapsedRealtime() - actionTime < VALID_TIME_INTERVAL) {
                    synchronized (KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                        if (!KwaiLinkClient.getIPCFallbackLinkEventListenerSet().isEmpty()) {
                            for (LinkEventListener listener : KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                                listener.onLinkEventInvalidServiceToken();
                            }
                        }
                    }
                }
            } else if ("com.kwai.chat.kwailink.ACTION_RELOGIN".equals(action)) {
                if (SystemClock.elapsedRealtime() - actionTime < VALID_TIME_INTERVAL) {
                    synchronized (KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                        if (!KwaiLinkClient.getIPCFallbackLinkEventListenerSet().isEmpty()) {
                            int code = intent.getIntExtra("extra_code",0);
                            String msg = intent.getStringExtra("extra_msg");
                            for (LinkEventListener listener : KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                                listener.onLinkEventRelogin(code, msg);
                            }
                        }
                    }
                }
            } else if ("com.kwai.chat.kwailink.ACTION_APPID_UPDATE".equals(action)) {
                if (SystemClock.elapsedRealtime() - actionTime < VALID_TIME_INTERVAL) {
                    synchronized (KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                        if (!KwaiLinkClient.getIPCFallbackLinkEventListenerSet().isEmpty()) {
                            int appId= intent.getIntExtra("extra_data",0);
                            for (LinkEventListener listener : KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                                listener.onLinkEventAppIdUpdated(appId);
                            }
                        }
                    }
                }
            } else if ("com.kwai.chat.kwailink.ACTION_PUSH_NOTIFIER".equals(action)) {
                if (SystemClock.elapsedRealtime() - actionTime < VALID_TIME_INTERVAL) {
                    synchronized (KwaiLinkClient.getIPCFallbackPushNotifierListenerSet()) {
                        if (!KwaiLinkClient.getIPCFallbackPushNotifierListenerSet().isEmpty()) {
                            final String data = intent.getStringExtra("extra_data");
                            // The data is parsed once and shared by all listeners. An upload-log
                            // action goes to onUploadLog, and any other action goes to
                            // onOtherPushNotifierData along with its action name.
                            final PushNotifierData notifierData = new PushNotifierData(data);

                            for (PushNotifierListener listener : KwaiLinkClient.getIPCFallbackPushNotifierListenerSet()) {
                                if (notifierData.isUploadLogAction()) {
                                    listener.onUploadLog(notifierData.getExtraData());
                                } else {
                                    listener.onOtherPushNotifierData(notifierData.getAction(), notifierData.getExtraData());
                                }
                            }
                        }
                    }
                }
            } else if ("com.kwai.chat.kwailink.ACTION_SESSION_MANAGER_STATE_CHANGED".equals(action)) {
                // Each broadcast overwrites the shared task's states, with -1 for a missing extra,
                // then cancels the pending run and schedules it again after 500. A burst of
                // changes therefore yields one notification carrying the last broadcast's states.
                sQueryLinkStateTask.setOldS(intent.getIntExtra("extra_old_state",-1));
                sQueryLinkStateTask.setNewS(intent.getIntExtra("extra_new_state",-1));
                AsyncTaskManager.removeScheduleRunnable(sQueryLinkStateTask);
                AsyncTaskManager.schedule(sQueryLinkStateTask,500);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * A debounced task: scheduledRun only posts to the global serialized thread, and oldS and newS
     * are read there when the task runs.
     */
    static class QueryLinkStateTask extends AsyncTaskManager.MyScheduledRunnable {
        private int oldS;
        private int newS;

        public QueryLinkStateTask() {
        }

        @Override
        public void scheduledRun() {
            KwaiLinkGlobal.getGlobalSerializedThread().post(new AsyncSerializedTask() {
                @Override
                public void run() {
                    // newS is the fallback. When a connector and a remote service are available,
                    // the service's live connect state replaces it, and a RemoteException leaves
                    // the fallback in place.
                    int state = newS;

                    if (KwaiLinkClient.getServiceConnector() != null) {
                        try {
                            IService service = KwaiLinkClient.getServiceConnector().getRemoteService();
                            if (service != null) {
                                state = service.getKwaiLinkConnectState();
                            }
                        } catch (RemoteException e) {
                        }
                    }

                    synchronized (KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                        if (!KwaiLinkClient.getIPCFallbackLinkEventListenerSet().isEmpty()) {
                            for (LinkEventListener listener : KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                                // Listeners get the broadcast's old state and the state resolved
                                // just now. That state can differ from the broadcast's new state
                                // if the link changed during the delay.
                                listener.onLinkEventConnectStateChanged(oldS, state);
                            }
                        }
                    }
                }
            });
        }

        public void setOldS(int oldS) {
            this.oldS = oldS;
        }

        public void setNewS(int newS) {
            this.newS = newS;
        }
    }
}

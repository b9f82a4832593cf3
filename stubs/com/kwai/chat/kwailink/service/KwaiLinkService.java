/*
 * Stand-in for the KwaiLink engine's link service (the maker's native TCP link, not available
 * here). It serves IService in-process: login, connect state and packets go straight to the
 * in-memory IM server replacement (imserver.ImServer). Answers reach the send callback, or come
 * back as received packets when the request had none; server pushes arrive as received packets.
 * Callbacks run on one link thread, in order, as the binder threads of the real link would.
 */
package com.kwai.chat.kwailink.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.kwai.chat.kwailink.ILinkEventCallback;
import com.kwai.chat.kwailink.IPacketReceiveCallback;
import com.kwai.chat.kwailink.IPushNotifierCallback;
import com.kwai.chat.kwailink.ISendPacketCallback;
import com.kwai.chat.kwailink.IService;
import com.kwai.chat.kwailink.config.KwaiLinkDefaultServerInfo;
import com.kwai.chat.kwailink.data.ClientAppInfo;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.data.PushTokenInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import imserver.ImServer;

public class KwaiLinkService extends Service {
    private final LinkBinder binder = new LinkBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The link of one client process.
     */
    public static final class LinkBinder extends IService.Stub implements ImServer.Connection {
        private final ExecutorService linkThread = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "kwailink");
            thread.setDaemon(true);
            return thread;
        });
        private final AtomicLong seqNo = new AtomicLong();
        private volatile long uid;
        private volatile int state = 0;
        private volatile IPacketReceiveCallback packetCallback;
        private volatile ILinkEventCallback linkEventCallback;

        @Override
        public int getPid() {
            return Process.myPid();
        }

        @Override
        public void init(String userId, String serviceToken, String sSecurity) {
            final long newUid = Long.parseLong(userId);
            linkThread.execute(() -> {
                int old = state;
                uid = newUid;
                ImServer.get().login(newUid, this);
                state = 2;
                fireStateChanged(old, 2);
            });
        }

        @Override
        public void logoff() {
            linkThread.execute(() -> {
                int old = state;
                ImServer.get().logoff(uid);
                uid = 0;
                state = 0;
                fireStateChanged(old, 0);
            });
        }

        private void fireStateChanged(int old, int now) {
            ILinkEventCallback callback = linkEventCallback;
            if (callback != null && old != now) {
                try {
                    callback.onLinkEventConnectStateChanged(old, now);
                } catch (RemoteException ignored) {
                }
            }
        }

        @Override
        public int getKwaiLinkConnectState() {
            return state;
        }

        @Override
        public boolean hasServiceTokeAndSessionKey() {
            return state == 2;
        }

        @Override
        public int getAppId() {
            return ImServer.APP_ID;
        }

        @Override
        public long getInstanceId() {
            return 1L;
        }

        @Override
        public void send(final PacketData packetData, int sendTimeoutMills, int expectedCacheTimeoutMills, final ISendPacketCallback callback, boolean cache) {
            if (packetData.getSeqNo() == 0) {
                packetData.setSeqNo(seqNo.incrementAndGet());
            }
            linkThread.execute(() -> {
                try {
                    if (state != 2) {
                        if (callback != null) {
                            callback.onFailed(-1, "link not connected");
                        }
                        return;
                    }
                    PacketData response = ImServer.get().handle(uid, packetData);
                    if (callback != null) {
                        callback.onResponse(response);
                    } else {
                        deliver(response);
                    }
                } catch (RemoteException ignored) {
                }
            });
        }

        @Override
        public void push(final PacketData packet) {
            linkThread.execute(() -> deliver(packet));
        }

        private void deliver(PacketData packet) {
            IPacketReceiveCallback callback = packetCallback;
            if (callback != null) {
                try {
                    callback.onReceive(new ArrayList<>(Collections.singletonList(packet)));
                } catch (RemoteException ignored) {
                }
            }
        }

        @Override
        public void cancelSend(PacketData packetData) {
        }

        @Override
        public void setPacketReceiveCallBack(IPacketReceiveCallback callback) {
            packetCallback = callback;
        }

        @Override
        public void setLinkEventCallBack(ILinkEventCallback callback) {
            linkEventCallback = callback;
        }

        @Override
        public void setPushNotifierCallBack(IPushNotifierCallback callback) {
        }

        @Override
        public void setBackground(boolean isBackground) {
        }

        @Override
        public void forceReconnet() {
        }

        @Override
        public void resetKwaiLink() {
        }

        @Override
        public void dumpLinkHeap(String filePath) {
        }

        @Override
        public void setPushTokenList(List<PushTokenInfo> list) {
        }

        @Override
        public void setCountryCode(String countryCode, KwaiLinkDefaultServerInfo countryDefaultIps) {
        }

        @Override
        public String getMasterSessionServerAddress() {
            return "in-process";
        }

        @Override
        public long getNtpSynchronizedTime() {
            return System.currentTimeMillis();
        }

        @Override
        public void setClientAppInfo(ClientAppInfo clientAppInfo) {
        }

        @Override
        public void setCheckFakeConnection(boolean enable, int fakeCheckTimeoutMills) {
        }

        @Override
        public void setRunHorseServerIpLimitCount(int limitCount) {
        }

        @Override
        public void setCommandSampleRatio(float sampleRatio) {
        }

        @Override
        public void setNetworkFlowCostSampleRate(float sampleRate) {
        }
    }
}

/*
 * Contract of the link service: logging in and out, querying connection and identity state,
 * sending and cancelling packets, registering the three event callback types and tuning runtime
 * behaviour. Clients obtain it with Stub.asInterface from a service binder. Because only local
 * binders are resolved, that binder must come from the same process. Answers and events come back
 * through the callbacks registered here or passed to send.
 */
package com.kwai.chat.kwailink;

import com.kwai.chat.kwailink.config.KwaiLinkDefaultServerInfo;
import com.kwai.chat.kwailink.data.ClientAppInfo;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.data.PushTokenInfo;

import java.util.List;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The link service's interface: login, connect state and packet traffic.
 * Only in-process binders are served: the link service runs in the app's process here, so
 * asInterface hands back the local object and there is no remote proxy.
 */
public interface IService extends IInterface {
    int getPid() throws RemoteException;

    /**
     * Logs the user in on the link.
     */
    void init(String userId, String serviceToken, String sSecurity) throws RemoteException;

    void logoff() throws RemoteException;

    /**
     * 0 disconnected, 1 connecting, 2 connected.
     */
    int getKwaiLinkConnectState() throws RemoteException;

    boolean hasServiceTokeAndSessionKey() throws RemoteException;

    int getAppId() throws RemoteException;

    long getInstanceId() throws RemoteException;

    /**
     * Sends a packet. The callback, when given, gets the answer; without one the answer comes
     * back as a received packet.
     */
    void send(PacketData packetData, int sendTimeoutMills, int expectedCacheTimeoutMills, ISendPacketCallback callback, boolean cache) throws RemoteException;

    /**
     * The send to cancel is named by its PacketData.
     */
    void cancelSend(PacketData packetData) throws RemoteException;

    /**
     * Received packets, link events and notifier pushes each reach the client through the callback
     * set here and in the next two methods.
     */
    void setPacketReceiveCallBack(IPacketReceiveCallback callback) throws RemoteException;

    void setLinkEventCallBack(ILinkEventCallback callback) throws RemoteException;

    void setPushNotifierCallBack(IPushNotifierCallback callback) throws RemoteException;

    void setBackground(boolean isBackground) throws RemoteException;

    void forceReconnet() throws RemoteException;

    void resetKwaiLink() throws RemoteException;

    void dumpLinkHeap(String filePath) throws RemoteException;

    void setPushTokenList(List<PushTokenInfo> list) throws RemoteException;

    /**
     * The server info is Parcelable, so it can be handed over in this call together with the
     * country code.
     */
    void setCountryCode(String countryCode, KwaiLinkDefaultServerInfo countryDefaultIps) throws RemoteException;

    String getMasterSessionServerAddress() throws RemoteException;

    long getNtpSynchronizedTime() throws RemoteException;

    void setClientAppInfo(ClientAppInfo clientAppInfo) throws RemoteException;

    void setCheckFakeConnection(boolean enable, int fakeCheckTimeoutMills) throws RemoteException;

    void setRunHorseServerIpLimitCount(int limitCount) throws RemoteException;

    void setCommandSampleRatio(float sampleRatio) throws RemoteException;

    void setNetworkFlowCostSampleRate(float sampleRate) throws RemoteException;

    /**
     * Local binder base of the implementations.
     */
    abstract class Stub extends Binder implements IService {
        private static final String DESCRIPTOR = "com.kwai.chat.kwailink.IService";

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface return this object for its own binder.
            attachInterface(this, DESCRIPTOR);
        }

        public static IService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder that does not hold a local IService yields null, so callers must check the
            // result.
            return local instanceof IService ? (IService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Gets and keeps a live IService binder to the KwaiLinkService component in the app's own package.
 * getRemoteService drives the connection. While no live binder is held, it starts and binds the
 * service through connectService, then waits on serviceConnectLock for up to 10 s.
 * onServiceConnected stores the binder, links a death recipient, records the service pid, tells
 * the connected listener and wakes the waiters. The binding state is guarded by the instance
 * monitor, and serviceConnectLock serves only as the wait/notify channel. After five rounds
 * without a live binder, the service is stopped and the binder is cleared.
 */
package com.kwai.chat.kwailink.client.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.IService;
import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.client.KwaiLinkServiceConnectedListener;
import com.kwai.chat.kwailink.client.KwaiLinkServiceDiedListener;
import com.kwai.chat.kwailink.debug.LinkMyLogLevelControl;

public class KwaiLinkServiceConnector implements ServiceConnection
{
    private static final String TAG = "KLClient";

    /**
     * The counter check in getRemoteService runs at most five rounds; when the cap trips, the
     * counter has already been incremented to 6.
     */
    private static final int SERVICE_CONNECT_RETRY_THRESHOLD = 5;

    private Context context;
    private KwaiLinkServiceConnectedListener serviceConnectedListener;
    private KwaiLinkServiceDiedListener serviceDiedListener;
    /**
     * Stays Integer.MIN_VALUE until an accepted binder reports its pid through getPid.
     */
    private volatile int servicePid = Integer.MIN_VALUE;
    /**
     * Set by a successful bind and cleared by onServiceConnected or stopService; while it is set,
     * connectService does not bind again.
     */
    private volatile boolean serviceConnecting = false;
    private volatile IService remoteService;

    /**
     * Waiting on this separate object holds no instance monitor, so onServiceConnected can take
     * the monitor while a caller waits.
     */
    private volatile Object serviceConnectLock = new Object();

    public KwaiLinkServiceConnector(Context context, KwaiLinkServiceConnectedListener serviceConnectedListener, KwaiLinkServiceDiedListener serviceDiedListener)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Ary you kidding me? KwaiLinkServiceConnector() context is null");
        }
        // The application context outlives any Activity passed in; it is used for every start,
        // bind and stop.
        this.context = context.getApplicationContext();
        this.serviceConnectedListener = serviceConnectedListener;
        this.serviceDiedListener = serviceDiedListener;
    }

    public boolean isServiceAvailable()
    {
        synchronized (this)
        {
            // A binder that is held but whose process has died counts as unavailable; the monitor
            // is reentrant, so onServiceConnected can call this while holding it.
            return isBinded()
                    && remoteService.asBinder() != null
                    && remoteService.asBinder().isBinderAlive();
        }
    }

    private boolean isBinded()
    {
        return remoteService != null;
    }

    private boolean bindService()
    {
        try
        {
            Intent intent = new Intent();
            // An explicit component in this package, with setPackage, restricts resolution to the
            // app itself.
            intent.setComponent(new ComponentName(context, "com.kwai.chat.kwailink.service.KwaiLinkService"));
            intent.setPackage(context.getPackageName());
            // Any Throwable from bindService is reported as a failed bind (false).
            return context.bindService(intent, this, KwaiLinkGlobal.getBindServiceFlag());
        }
        catch (Throwable throwable)
        {
        }
        return false;
    }

    private void startService()
    {
        try
        {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context, "com.kwai.chat.kwailink.service.KwaiLinkService"));
            intent.setPackage(context.getPackageName());
            // A started service keeps running after it is unbound, until stopService in this class
            // stops it.
            context.startService(intent);
        }
        catch (Throwable throwable)
        {
        }
    }

    private boolean connectService()
    {
        if (LinkMyLogLevelControl.enableDebugLog())
        {
            MyLog.d(TAG, "connectService() start tid=" + Thread.currentThread().getId());
        }
        synchronized (this)
        {
            // A bind is already pending; returning true makes getRemoteService wait for that
            // callback instead of binding twice.
            if (serviceConnecting)
            {
                return true;
            }
            startService();
            boolean bind = bindService();
            if (!bind)
            {
                if (LinkMyLogLevelControl.enableDebugLog())
                {
                    MyLog.d(TAG, "bindService() first time failed!!");
                }
                try
                {
                    // The single 100 ms pause before the one retry is spent holding the instance
                    // monitor.
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                }
                bind = bindService();
                if (!bind)
                {
                    if (LinkMyLogLevelControl.enableWarnLog())
                    {
                        MyLog.w(TAG, "bindService() second time failed too!!");
                    }

                    // After two refused binds, a call to onServiceConnected with a null binder is
                    // posted on the main looper 200 ms later. That call finds no live binder, runs
                    // stopService, and notifies serviceConnectLock. Because this method returns
                    // false, getRemoteService sleeps 1 s rather than waiting.
                    new Handler(context.getMainLooper()).postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (LinkMyLogLevelControl.enableDebugLog())
                            {
                                MyLog.d(TAG, "bindService() twice failed , then inform the client by called onServiceConnected()");
                            }
                            onServiceConnected(
                                      new ComponentName(context, "com.kwai.chat.kwailink.service.KwaiLinkService"),
                                      null
                            );
                        }
                    }, 200);

                    return false;
                }
            }

            if (LinkMyLogLevelControl.enableDebugLog())
            {
                MyLog.d(TAG, "bindService() success!!");
            }

            if (bind)
            {
                serviceConnecting = true;
            }
            return bind;
        }
    }

    private void stopService()
    {
        synchronized (this)
        {
            try
            {
                // Clearing the pending flag lets the next connectService bind again; remoteService
                // is cleared even if stopping throws.
                serviceConnecting = false;
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context, "com.kwai.chat.kwailink.service.KwaiLinkService"));
                context.stopService(intent);
            }
            catch (Exception e)
            {
            }
            remoteService = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        if (LinkMyLogLevelControl.enableDebugLog())
        {
            MyLog.d(TAG, "onServiceConnected tid=" + Thread.currentThread().getId());
        }
        synchronized (this)
        {
            try
            {
                // A callback with no bind pending, such as the posted null-binder call, only logs
                // here and goes on.
                if (serviceConnecting)
                {
                    serviceConnecting = false;
                }
                else
                {
                    if (LinkMyLogLevelControl.enableWarnLog())
                    {
                        MyLog.w(TAG, "Ghost's Call? Nobody binds service but Callback here. WTF!!!");
                    }
                }

                // A live binder is already held, so the new one is ignored (the waiters are still
                // woken, below).
                if (isServiceAvailable())
                {
                    //do nothing.
                    return;
                }

                // AIDL asInterface yields null for a null binder, so the posted failure call ends
                // in the stopService branch.
                remoteService = IService.Stub.asInterface(service);
                if (isServiceAvailable())
                {
                    //linkToDeath
                    {
                        // Each accepted binder gets its own death recipient, which reports to
                        // serviceDiedListener.
                        IBinder.DeathRecipient deathRecipient = new KwaiLinkServiceDeathRecipient(serviceDiedListener);
                        remoteService.asBinder().linkToDeath(deathRecipient, 0);
                        if (LinkMyLogLevelControl.enableDebugLog())
                        {
                            MyLog.d(TAG, "linkToDeath deathRecipient=" + deathRecipient);
                        }
                    }

                    // The pid is stored before the listener is told, so getServicePid already
                    // holds it inside that callback.
                    servicePid = remoteService.getPid();
                    if (serviceConnectedListener != null)
                    {
                        serviceConnectedListener.onKwaiLinkServiceConnected();
                    }
                    if (LinkMyLogLevelControl.enableWarnLog())
                    {
                        MyLog.w(TAG, "onServiceConnected got a available binder servicePid=" + servicePid);
                    }
                }
                else
                {
                    // A binder whose process is already dead is discarded: the service is stopped
                    // and remoteService is set to null.
                    stopService();
                }
            }
            catch (Exception e)
            {
                // A RemoteException from linkToDeath or getPid takes this path, which drops the
                // binder the same way.
                stopService();
            }
            // Waiters are notified on success, on failure and when a live binder is already held
            // (a second bind's callback), so they recheck at once instead of waiting the full 10 s.
            finally
            {
                synchronized (serviceConnectLock)
                {
                    serviceConnectLock.notifyAll();
                }
            }
        }
    }


    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        if (LinkMyLogLevelControl.enableDebugLog())
        {
            MyLog.d(TAG, "onServiceDisconnected");
        }
    }

    public void killService()
    {
        if (LinkMyLogLevelControl.enableWarnLog())
        {
            MyLog.w(TAG, "Service[" + servicePid + "] will be Terminated");
        }
        // Uses the pid from the last accepted connection; stopService does not reset it.
        android.os.Process.killProcess(servicePid);
    }

    public int getServicePid()
    {
        return servicePid;
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * This method can block for tens of seconds. Each round waits up to 10 s for the connect
     * callback, sleeps 1 s after a refused bind, or sleeps 5 s after an exception. The callbacks
     * arrive on the main thread, so a wait made on that thread ends only by timeout.
     */
    public IService getRemoteService()
    {
        if (!isServiceAvailable())
        {
            int connectServerCount = 0;
            while (!isServiceAvailable())
            {
                if (connectServerCount++ >= SERVICE_CONNECT_RETRY_THRESHOLD)
                {
                    break;
                }
                try
                {
                    if (connectService())
                    {
                        synchronized (serviceConnectLock)
                        {
                            try
                            {
                                // The wait ends on onServiceConnected's notifyAll or after 10 s;
                                // the loop condition then checks availability again.
                                serviceConnectLock.wait(10000);
                            }
                            catch (InterruptedException e)
                            {
                            }
                        }
                    }
                    else
                    {
                        SystemClock.sleep(1000);
                    }
                }
                catch (Exception e)
                {
                    if (LinkMyLogLevelControl.enableErrorLog())
                    {
                        MyLog.e(TAG, "connectService() exception  :" + e.getMessage());
                    }
                    SystemClock.sleep(5000);
                }
            }
            if (!isServiceAvailable())
            {
                if (LinkMyLogLevelControl.enableWarnLog())
                {
                    MyLog.w(TAG, "service connect failed , connect count=" + connectServerCount);
                }
                // The service is stopped and remoteService becomes null, so a failed run returns
                // null.
                stopService();
            }
        }
        return remoteService;
    }
}

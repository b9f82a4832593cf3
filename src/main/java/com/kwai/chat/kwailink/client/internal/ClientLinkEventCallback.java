/*
 * Forwards every link event arriving through the ILinkEventCallback binder stub to each registered
 * LinkEventListener, passing the arguments unchanged. The listeners live in one HashSet, and each
 * method locks that set's monitor, so a registration waits while a dispatch loop runs. A listener
 * added twice is kept once, going by equals/hashCode. Listeners are called in the set's iteration
 * order, which HashSet leaves unspecified.
 */
package com.kwai.chat.kwailink.client.internal;

import com.kwai.chat.kwailink.ILinkEventCallback;
import com.kwai.chat.kwailink.client.LinkEventListener;

import java.util.HashSet;

public class ClientLinkEventCallback extends ILinkEventCallback.Stub
{
    /**
     * Shared by addListener and all seven callbacks; every access holds this set's monitor.
     */
    private final HashSet<LinkEventListener> mSet = new HashSet<>();

    public ClientLinkEventCallback(LinkEventListener listener)
    {
        // A null listener is accepted and skipped by addListener, which leaves an empty set;
        // events are then received and dropped.
        addListener(listener);
    }

    public void addListener(LinkEventListener listener)
    {
        if (listener != null)
        {
            synchronized (mSet)
            {
                mSet.add(listener);
            }
        }
    }

    @Override
    public void onLinkEventGetServiceToken()
    {
        // Listeners run on the delivering thread while the set is locked, so a slow listener holds
        // up other threads' registrations. An exception from one listener propagates and the
        // remaining listeners are not called.
        synchronized (mSet)
        {
            for (LinkEventListener listener : mSet)
            {
                listener.onLinkEventGetServiceToken();
            }
        }
    }

    @Override
    public void onLinkEventInvalidPacket()
    {
        synchronized (mSet)
        {
            for (LinkEventListener listener : mSet)
            {
                listener.onLinkEventInvalidPacket();
            }
        }
    }

    @Override
    public void onLinkEventConnectStateChanged(int preState, int currentState)
    {
        synchronized (mSet)
        {
            for (LinkEventListener listener : mSet)
            {
                // The previous and the new state are passed through as raw ints, with no check
                // that they differ.
                listener.onLinkEventConnectStateChanged(preState, currentState);
            }
        }
    }

    @Override
    public void onLinkEventInvalidServiceToken()
    {
        synchronized (mSet)
        {
            for (LinkEventListener listener : mSet)
            {
                listener.onLinkEventInvalidServiceToken();
            }
        }
    }

    @Override
    public void onLinkEventRelogin(int code, String reasonMessage)
    {
        synchronized (mSet)
        {
            for (LinkEventListener listener : mSet)
            {
                listener.onLinkEventRelogin(code, reasonMessage);
            }
        }
    }

    @Override
    public void onLinkEventIgnoreActionDueToLogoff()
    {
        synchronized (mSet)
        {
            for (LinkEventListener listener : mSet)
            {
                listener.onLinkEventIgnoreActionDueToLogoff();
            }
        }
    }

    @Override
    public void onLinkEventAppIdUpdated(int appId)
    {
        synchronized (mSet)
        {
            for (LinkEventListener listener : mSet)
            {
                listener.onLinkEventAppIdUpdated(appId);
            }
        }
    }
}

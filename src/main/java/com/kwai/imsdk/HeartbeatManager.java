/*
 * Process-wide singleton that runs a repeating timer calling ImManagerInternal.heartbeatChannels.
 * Package callers start and stop it directly. EmptyHolder and ReservedHolder events on the
 * EventBus, delivered on a background thread, also start and stop it.
 */
package com.kwai.imsdk;

import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.internal.ImManagerInternal;
import com.kwai.imsdk.internal.client.MessageSDKClient;
import com.kwai.imsdk.internal.model.EmptyHolder;
import com.kwai.imsdk.internal.model.ReservedHolder;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class HeartbeatManager {
    private static HeartbeatManager INSTANCE = new HeartbeatManager();

    /**
     * Live timer subscription, or null when stopped; startHeartbeat also treats a disposed,
     * non-null value as stopped.
     */
    private Disposable heartbeatTimer;

    public static HeartbeatManager getInstance() {
        return INSTANCE;
    }

    private HeartbeatManager() {
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void onEvent(EmptyHolder event) {
        startHeartbeat();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void onEvent(ReservedHolder event) {
        stopHeartbeat();
    }


    final void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.dispose();
            // Nulling the field, like leaving it disposed, lets the next startHeartbeat build a
            // new timer.
            heartbeatTimer = null;
        }
    }

    // Starts a periodic heartbeat only when logged in and a positive interval is configured
    final void startHeartbeat() {
        // This guard keeps repeated starts from stacking several timers.
        if (heartbeatTimer == null || heartbeatTimer.isDisposed()) {
            if (KwaiSignalManager.getInstance().getClientUserInfo().isLogin()
                    && MessageSDKClient.getConfig() != null
                    && MessageSDKClient.getConfig().pageSize > 0) {
                // Fires at once and then every pageSize seconds; for example, pageSize 30 calls
                // heartbeatChannels at 0, 30 and 60 seconds. An exception thrown there ends the
                // stream and goes to the empty error consumer, and the next startHeartbeat then
                // sees the timer disposed and starts again.
                heartbeatTimer = io.reactivex.Observable.interval(0,
                        MessageSDKClient.getConfig().pageSize,
                        TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        ImManagerInternal.heartbeatChannels();
                    }
                }, Functions.emptyConsumer());
            }
        }
    }
}

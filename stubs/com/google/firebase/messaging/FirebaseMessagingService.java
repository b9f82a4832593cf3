/* Stand-in for Firebase Cloud Messaging's service (Google service SDK, not on Maven Central): plain, called members only. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * There is no FCM connection here: a message arrives only when the service is started with an
 * intent (action com.google.firebase.MESSAGING_EVENT) whose extras are the message's data.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Never called by this stub, since no token is ever issued to it.
     */
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

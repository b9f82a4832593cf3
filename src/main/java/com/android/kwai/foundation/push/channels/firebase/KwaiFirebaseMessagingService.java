/*
 * Receives Firebase Cloud Messaging callbacks and feeds them into the push pipeline. A refreshed
 * registration token is broadcast under the firebase channel name and also published as an event.
 * An incoming message's data map is converted by Gson into a single PushMessage, wrapped in a
 * one-element list and sent through the process broadcast tagged with the firebase channel.
 */
package com.android.kwai.foundation.push.channels.firebase;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.push.channels.PushChannel;
import com.android.kwai.foundation.push.core.broadcast.PushBroadcastHelper;
import com.android.kwai.foundation.push.model.bean.PushMessage;
import com.android.kwai.foundation.push.token.broadcast.PushTokenBroadcastHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.ArrayList;

public class KwaiFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onNewToken(String token) {
        L.d("PushFirebaseServic", "Refreshed token: " + token);
        PushTokenBroadcastHelper.sendRegisterTokenBroadcast2(PushChannel.FIREBASE.name, token);
        EventPublish.publish("firebase_messaging_token_update", token);
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        L.d("PushFirebaseServic", "onMessageReceived() called with: remoteMessage = [" + remoteMessage + "]");
        // If remoteMessage.getData() is null or empty, there is nothing to convert and no broadcast is
        // sent.
        if (remoteMessage.getData() == null || remoteMessage.getData().size() <= 0) {
            L.e("PushFirebaseServic", "onMessageReceived: at last one of params is wrong");
            return;
        }

        try {
            // Serialising the string map to JSON and parsing it back lets Gson fill PushMessage
            // fields whose names match the data keys; keys with no matching field are ignored.
            Gson gson = new Gson();
            String json = gson.toJson(remoteMessage.getData());
            L.d("PushFirebaseServic", "onMessageReceived " + json);
            PushMessage pushMessage = gson.fromJson(json, PushMessage.class);
            ArrayList<PushMessage> pushMessages = new ArrayList<>();
            pushMessages.add(pushMessage);
            // The receiver maps this name string back to a PushChannel, so it has to equal the
            // enum's name exactly.
            PushBroadcastHelper.sendPushProcessBroadcast(pushMessages, PushChannel.FIREBASE.name);
        } catch (Exception e) {
            L.e("PushFirebaseServic", "onMessageReceived: ", e);
        }
    }

}

/*
 * Receives messages through the SDK from the in-process ImServer. One test has the server push a
 * text from the peer to a logged-in user and checks the conversation listener, the session
 * listener and the conversation list. Another delivers a refused Message.PullOld reply straight to
 * the link's broadcast receiver and checks that later messages still arrive. A third queues a
 * message of content type 198 with an empty body, plus a text, before login and checks that the
 * text reaches the listener. Listeners write into lists that waitFor polls, and tearDown logs out
 * after each test.
 */
package com.kwai.imsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.nano.ImMessageContent;
import com.kwai.chat.kwailink.client.KwaiLinkNotifyClientBroadcastReceiver;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.imsdk.msg.KwaiMsg;
import com.kwai.imsdk.msg.TextMsg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import imserver.ImServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImReceiveTest {

    @After
    public void tearDown() {
        ImTestSupport.logout();
    }

    @Test
    public void pushedMessageReachesListenersAndTheConversationList() {
        ImTestSupport.start();
        long me = ImTestSupport.newUid();
        long peer = ImTestSupport.newUid();
        ImServer.get().addUser(peer);
        ImTestSupport.login(me);
        final List<KwaiMsg> received = new ArrayList<>();
        // An int held in an array so the anonymous listener can increment it.
        final int[] sessionChanges = {0};
        KwaiIMManager.getDefault().addConversationListener(new ConversationListener() {
            @Override
            public void onMessages(int type, List<KwaiMsg> messages) {
                received.addAll(messages);
            }
        });
        KwaiIMManager.getDefault().addSessionListener(new SessionListener() {
            @Override
            public void onConnected() {
                sessionChanges[0]++;
            }

            @Override
            public void onDisconnected() {
            }
        });

        ImMessageContent.TextContent text = new ImMessageContent.TextContent();
        text.text = "hi there";
        // The server delivers the encoded TextContent from the peer to this user while the user is
        // logged in, so it arrives as a push.
        ImServer.get().sendAs(peer, 0, String.valueOf(me), 0, "", MessageNano.toByteArray(text));

        // Waits for both the message and at least one onConnected call before checking anything.
        ImTestSupport.waitFor(() -> !received.isEmpty() && sessionChanges[0] > 0);
        KwaiMsg msg = received.get(0);
        assertTrue(msg instanceof TextMsg);
        assertEquals("hi there", msg.getText());
        assertEquals(String.valueOf(peer), msg.getTarget());
        assertEquals(String.valueOf(peer), msg.getSender());
        final List<MessageInfo> conversations = new ArrayList<>();
        // Re-reads the list on every poll until it holds one conversation whose readStatus is 1;
        // the last read is the one the assertions below check.
        ImTestSupport.waitFor(() -> {
            conversations.clear();
            conversations.addAll(ImTestSupport.conversations());
            return conversations.size() == 1 && conversations.get(0).readStatus == 1;
        });
        assertEquals(String.valueOf(peer), conversations.get(0).targetId);
        assertEquals("hi there", conversations.get(0).toKwaiMsg().getText());
    }

    @Test
    public void messagesStillArriveAfterTheServerRefusesAPullOfOlderOnes() {
        Application app = ImTestSupport.start();
        long me = ImTestSupport.newUid();
        long peer = ImTestSupport.newUid();
        ImServer.get().addUser(peer);
        ImTestSupport.login(me);
        final List<KwaiMsg> received = new ArrayList<>();
        KwaiIMManager.getDefault().addConversationListener(new ConversationListener() {
            @Override
            public void onMessages(int type, List<KwaiMsg> messages) {
                received.addAll(messages);
            }
        });
        PacketData refused = new PacketData();
        refused.setCommand("Message.PullOld");
        // A reply for Message.PullOld that carries the server's bad-request code, so it looks as
        // though the server refused a pull.
        refused.setErrorCode(ImServer.CODE_BAD_REQUEST);
        Intent fromLink = new Intent("com.kwai.chat.kwailink.ACTION_DISPATCH_MSG");
        // Addressed to KwaiLinkNotifyClientBroadcastReceiver by class name, with the packet list
        // under this extra, so it takes the receiver's normal dispatch path.
        fromLink.setClassName(app, KwaiLinkNotifyClientBroadcastReceiver.class.getName());
        fromLink.putParcelableArrayListExtra("extra_dispatch_msg_ary", new ArrayList<>(Collections.singletonList(refused)));
        app.sendBroadcast(fromLink);
        // Robolectric delivers broadcasts on the main looper; idling it makes the receiver handle
        // the refused reply before the next text is sent.
        shadowOf(Looper.getMainLooper()).idle();
        ImTestSupport.receiveTexts(peer, me, "still there?");

        ImTestSupport.waitFor(() -> !received.isEmpty());
        // The first message delivered after the refusal is the new text.
        assertEquals("still there?", received.get(0).getText());
    }

    @Test
    public void textsSentWhileAwayArriveAlongsideAnEmptyReplaceMessage() {
        ImTestSupport.start();
        long me = ImTestSupport.newUid();
        long peer = ImTestSupport.newUid();
        ImServer.get().addUser(me);
        ImServer.get().addUser(peer);
        // Queued before login: a message of content type 198 with an empty body, followed by a
        // text.
        ImServer.get().sendAs(peer, 0, String.valueOf(me), 198, "", new byte[0]);
        ImTestSupport.receiveTexts(peer, me, "sent while you were away");
        final List<String> texts = new ArrayList<>();
        KwaiIMManager.getDefault().addConversationListener(new ConversationListener() {
            @Override
            public void onMessages(int type, List<KwaiMsg> messages) {
                for (KwaiMsg msg : messages) {
                    texts.add(msg.getText());
                }
            }
        });

        ImTestSupport.login(me);
        // Passes once the text is among the delivered texts, whatever else arrives with it.
        ImTestSupport.waitFor(() -> texts.contains("sent while you were away"));
    }
}

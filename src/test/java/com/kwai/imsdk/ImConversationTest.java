/*
 * Follows one conversation from start to end against the in-process ImServer, through
 * KwaiIMManager. The server is primed before login with three texts from the peer and a removal of
 * that session, so the login's session sync finds no conversation. The test then creates the
 * conversation, follows unread counts and the server's read seq through a mark-read and a reply,
 * and finally removes it. Every step waits with ImTestSupport.waitFor because the SDK works in the
 * background, and tearDown logs out so the next test starts with no session.
 */
package com.kwai.imsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.proto.im.message.SessionRemoveRequest;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.imsdk.internal.message.MsgSeqCache;
import com.kwai.imsdk.msg.TextMsg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import imserver.ImServer;
import xyz.fenverio.lolita.AppTestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class ImConversationTest {

    @After
    public void tearDown() {
        ImTestSupport.logout();
    }

    @Test
    public void createMarkReadReplyAndRemoveAConversation() {
        ImTestSupport.start();
        long me = ImTestSupport.newUid();
        long peer = ImTestSupport.newUid();
        ImServer.get().addUser(peer);
        ImServer.get().addUser(me);
        ImTestSupport.receiveTexts(peer, me, "one", "two", "three");
        // removed on another device, so the session sync at login leaves it out
        SessionRemoveRequest remove = new SessionRemoveRequest();
        remove.targetId = String.valueOf(peer);
        // Keeping the messages lets the later create still find "three" as the newest message on
        // the server.
        remove.keepMessages = true;
        PacketData packet = new PacketData();
        packet.setCommand("Message.SessionRemove");
        packet.setData(MessageNano.toByteArray(remove));
        // Sent straight to the server as this user, without going through the SDK, so it stands
        // for a removal made on another device.
        ImServer.get().handle(me, packet);
        ImTestSupport.login(me);
        // The list is checked only after the sync state has reached this value, so an empty list
        // is the sync's result rather than a list that was read too early.
        ImTestSupport.waitFor(() -> KwaiIMManager.getDefault().sessionSyncState == 2);
        assertTrue(ImTestSupport.conversations().isEmpty());

        // created from the server's history, with the newest message as preview
        final MessageInfo[] created = {null};
        // The callback stores its result in a one-element array because an anonymous class can
        // only capture effectively final locals.
        KwaiIMManager.getDefault().createConversationAsync(new MessageInfo(String.valueOf(peer), 0, 0), new ValueCallback<MessageInfo>() {
            @Override
            public void onResult(MessageInfo value) {
                created[0] = value;
            }

            @Override
            public void onError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        ImTestSupport.waitFor(() -> created[0] != null);
        // "three" is the newest of the three texts sent before login.
        assertEquals("three", created[0].toKwaiMsg().getText());
        ImTestSupport.waitFor(() -> ImTestSupport.conversations().size() == 1);

        // a new message brings the unread count (all four, none read yet); marking read clears it
        // and tells the server
        ImTestSupport.receiveTexts(peer, me, "four");
        // 4 = the three earlier texts plus "four", none of them read yet.
        ImTestSupport.waitFor(() -> ImTestSupport.unreadOfOnlyConversation() == 4);
        final boolean[] acked = {false};
        // The test takes the onRetry callback as the sign that the clear has finished.
        KwaiIMManager.getDefault().clearConversationAsync(created[0], new RetryListener() {
            @Override
            public void onRetry() {
                acked[0] = true;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                throw new AssertionError(errorCode + " " + errorMsg);
            }
        });
        ImTestSupport.waitFor(() -> acked[0] && ImTestSupport.unreadOfOnlyConversation() == 0);
        // The four texts carry seqs 1 to 4, so reading them all puts the server's read seq at 4.
        ImTestSupport.waitFor(() -> ImServer.get().readSeq(me, 0, String.valueOf(peer)) == 4L);

        // a reply to an unread "five" raises the server's read seq to 6 before the SDK's read ack
        // of 5 reaches it; the ack is answered all the same
        ImTestSupport.receiveTexts(peer, me, "five");
        ImTestSupport.waitFor(() -> ImTestSupport.unreadOfOnlyConversation() == 1);
        // ImSendTest.send blocks until the send callback fires; "six" takes seq 6 while "five",
        // seq 5, is still unread.
        assertEquals(null, ImSendTest.send(new TextMsg(0, String.valueOf(peer), "six")).error);
        // A successful read ack for seq 5 shows the server answered it even though its read seq
        // already stood at 6.
        assertTrue(MsgSeqCache.getInstance(null).getMsgSeqInfo(String.valueOf(peer), 0).isSendReadAckSuccess());

        // removed here and on the server, the messages kept there
        KwaiIMManager.getDefault().removeConversation(created[0]);
        ImTestSupport.waitFor(() -> ImTestSupport.conversations().isEmpty());
        assertTrue(ImServer.get().sessionRemoved(me, 0, String.valueOf(peer)));
    }
}

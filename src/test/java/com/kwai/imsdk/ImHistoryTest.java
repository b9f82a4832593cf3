/*
 * Pages through a one-to-one conversation's history with KwaiIMManager.loadMessages; once the
 * local rows run out, older pages have to be filled from the server. loginWith25FromPeer puts 25
 * texts from the peer on the server, logs in, and waits until the session sync has stored the
 * newest 20 locally, seqs 6 to 25. page turns the asynchronous load into a blocking call, and
 * seqs, minSeq and maxSeq reduce a page to the numbers the assertions compare. Deleting a message
 * is checked both in the local store and in what the server returns to the same user.
 */
package com.kwai.imsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.proto.basic.ReadTarget;
import com.kuaishou.im.proto.message.ForwardMessage;
import com.kuaishou.im.proto.message.PullOldRequest;
import com.kuaishou.protobuf.im.message.PullOldResponse;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.imsdk.internal.biz.MessageBiz;
import com.kwai.imsdk.internal.client.MessageClient;
import com.kwai.imsdk.internal.db.KwaiMsgDao;
import com.kwai.imsdk.msg.KwaiMsg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import imserver.ImServer;
import xyz.fenverio.lolita.AppTestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class ImHistoryTest {

    @After
    public void tearDown() {
        ImTestSupport.logout();
    }

    @Test
    public void historyLoadsInPagesAndADeletedMessageDisappears() throws Exception {
        long me = ImTestSupport.newUid();
        long peer = ImTestSupport.newUid();
        loginWith25FromPeer(me, peer);
        MessageInfo conversation = new MessageInfo(String.valueOf(peer), 0, 0);

        // pages of at least 10, newest first; the oldest come from the server
        List<KwaiMsg> first = page(conversation, -1, 3);
        List<KwaiMsg> second = page(conversation, minSeq(first), 3);
        List<KwaiMsg> third = page(conversation, minSeq(second), 3);
        assertEquals(10, first.size());
        assertEquals(25L, maxSeq(first));
        assertEquals(10, second.size());
        assertEquals(minSeq(first) - 1, maxSeq(second));
        assertEquals(5, third.size());
        assertEquals(1L, minSeq(third));

        // a deleted message becomes a placeholder here, and the server shows this user one too
        KwaiMsg newest = null;
        // Picks out seq 25 to find its client seq, the key that deleteMessage and
        // getMessageByClientSeq use.
        for (KwaiMsg msg : first) {
            if (msg.getSeq() == 25) {
                newest = msg;
            }
        }
        assertTrue(MessageClient.getInstance(null).deleteMessage(String.valueOf(peer), 0, newest.getClientSeq(), true));
        // The same client seq still finds a row, now of type 100, so the delete replaced the row
        // rather than removing it.
        assertEquals(100, MessageBiz.getInstance(null).getMessageByClientSeq(String.valueOf(peer), 0, newest.getClientSeq()).getMsgType());
        PullOldRequest pull = new PullOldRequest();
        pull.target = new ReadTarget();
        pull.target.uid = peer;
        // maxSeq 25 with count 1 asks the server for just the newest message, the one that was
        // deleted.
        pull.maxSeq = 25;
        pull.count = 1;
        PacketData request = new PacketData();
        request.setCommand("Message.PullOld");
        request.setData(MessageNano.toByteArray(pull));
        // handle returns the reply packet directly, so this is what the server shows this user for
        // seq 25.
        ForwardMessage shown = PullOldResponse.parseFrom(ImServer.get().handle(me, request).getData()).messages[0];
        assertEquals(100, shown.contentType);
    }

    @Test
    public void aPageBelowTheLocalHistoryContinuesFromTheServerWithoutRepeats() throws Exception {
        long peer = ImTestSupport.newUid();
        loginWith25FromPeer(ImTestSupport.newUid(), peer);

        // seq 6 is the oldest local message: the rest comes from the server, each message once
        assertEquals(Arrays.asList(6L, 5L, 4L, 3L, 2L, 1L), seqs(page(new MessageInfo(String.valueOf(peer), 0, 0), 7, 3)));
    }

    @Test
    public void aShortHistoryLoadedAgainHoldsEachMessageOnce() throws Exception {
        long me = ImTestSupport.newUid();
        long peer = ImTestSupport.newUid();
        ImTestSupport.start();
        ImServer.get().addUser(me);
        ImTestSupport.receiveTexts(peer, me, "m1", "m2");
        ImTestSupport.login(me);
        // Both texts must be stored locally before the first load, so the pages below come from
        // local history.
        ImTestSupport.waitFor(() -> MessageClient.getInstance(null).getLocalMessages(String.valueOf(peer), 0, Long.MAX_VALUE, 10).size() == 2);

        // after the first load a short page is topped up from below its lowest seq: nothing there
        MessageInfo conversation = new MessageInfo(String.valueOf(peer), 0, 0);
        List<KwaiMsg> first = page(conversation, -1, 10);
        // Seqs 2 and 1; the top-up below seq 1 has nothing to add.
        assertEquals(Arrays.asList(2L, 1L), seqs(first));
        // A second load returns the same two seqs, not the top-up repeating seq 1.
        assertEquals(Arrays.asList(2L, 1L), seqs(page(conversation, -1, 10)));
        // m2 deleted: its placeholder tops the page and stays the only row of seq 2
        assertTrue(MessageClient.getInstance(null).deleteMessage(String.valueOf(peer), 0, first.get(0).getClientSeq(), true));
        // The page now holds only seq 1, while the store read in seq order still has one row each
        // for 1 and 2, so the deleted message's row was kept but not doubled by the reload.
        assertEquals(Arrays.asList(1L), seqs(page(conversation, -1, 10)));
        assertEquals(Arrays.asList(1L, 2L), seqs(MessageBiz.getInstance(null).queryBuilder(String.valueOf(peer), 0)
                .orderAsc(KwaiMsgDao.Properties.Seq).list()));
    }

    /**
     * The peer sent m1..m25 before the user logs in; returns once the login's session sync has
     * pulled the newest 20 in the background, so paging starts from a known local history.
     */
    private static void loginWith25FromPeer(long me, long peer) {
        ImTestSupport.start();
        ImServer.get().addUser(peer);
        ImServer.get().addUser(me);
        String[] texts = new String[25];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = "m" + (i + 1);
        }
        ImTestSupport.receiveTexts(peer, me, texts);
        ImTestSupport.login(me);
        // Waits for exactly 20 local rows; the limit of 25 is high enough that any extra rows
        // would show up and keep the wait going.
        ImTestSupport.waitFor(() -> MessageClient.getInstance(null).getLocalMessages(String.valueOf(peer), 0, Long.MAX_VALUE, 25).size() == 20);
    }

    private static List<KwaiMsg> page(MessageInfo conversation, long fromSeq, int size) {
        // Holds the list from onSuccess; it is copied so the page is a list the test owns.
        final List<List<KwaiMsg>> result = new ArrayList<>();
        KwaiIMManager.getDefault().loadMessages(conversation, fromSeq, size, true, new MessageCallback() {
            @Override
            public void onSuccess(List<KwaiMsg> msgs) {
                result.add(new ArrayList<>(msgs));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                throw new AssertionError(errorCode + " " + errorMsg);
            }
        });
        // Blocks until onSuccess has run once, and the first list delivered is the page.
        ImTestSupport.waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    private static List<Long> seqs(List<KwaiMsg> messages) {
        List<Long> seqs = new ArrayList<>();
        for (KwaiMsg msg : messages) {
            seqs.add(msg.getSeq());
        }
        return seqs;
    }

    private static long minSeq(List<KwaiMsg> page) {
        // An empty page leaves Long.MAX_VALUE here, and Long.MIN_VALUE in maxSeq.
        long min = Long.MAX_VALUE;
        for (KwaiMsg msg : page) {
            min = Math.min(min, msg.getSeq());
        }
        return min;
    }

    private static long maxSeq(List<KwaiMsg> page) {
        long max = Long.MIN_VALUE;
        for (KwaiMsg msg : page) {
            max = Math.max(max, msg.getSeq());
        }
        return max;
    }
}

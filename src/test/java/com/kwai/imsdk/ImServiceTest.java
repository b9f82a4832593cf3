/*
 * Drives the IM SDK against the in-memory IM server through four scenarios: read receipts after
 * the peer reads, group and member sync at login, a member fetch for a group the server doesn't
 * have, and client config plus the channel heartbeat. Each test calls ImTestSupport.start and
 * creates fresh uids. Where the server needs to hold something, the test seeds it before logging
 * in, so the sync that runs at login sees it. Results are polled with ImTestSupport.waitFor while
 * the main looper runs, and state lives in process-wide singletons.
 */
package com.kwai.imsdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.proto.basic.ReadTarget;
import com.kuaishou.im.proto.message.ReadMessageRequest;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.imsdk.internal.ImManagerInternal;
import com.kwai.imsdk.internal.client.MessageSDKClient;
import com.kwai.imsdk.internal.d.DatabaseManager;
import com.kwai.imsdk.internal.entity.KwaiGroupInfo;
import com.kwai.imsdk.internal.entity.KwaiGroupMember;
import com.kwai.imsdk.internal.entity.TaskRecord;
import com.kwai.imsdk.internal.message.MessageReceiptManager;
import com.kwai.imsdk.internal.util.ChannelSubscriptions;
import com.kwai.imsdk.group.GroupMemberManager;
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
public class ImServiceTest {

    @After
    public void tearDown() {
        // Runs even when a test fails, so the link is down and the next test's login starts from
        // nothing; logout blocks until that holds.
        ImTestSupport.logout();
    }

    @Test
    public void receiptCountsFollowThePeersReading() {
        ImTestSupport.start();
        long me = ImTestSupport.newUid();
        long peer = ImTestSupport.newUid();
        ImServer.get().addUser(peer);
        ImTestSupport.login(me);
        TextMsg text = new TextMsg(0, String.valueOf(peer), "did you read this?");
        text.setReceiptRequired(1);
        // One-slot array so the anonymous callback can store the sent message, since a plain local
        // would have to be effectively final.
        final KwaiMsg[] sent = {null};
        KwaiIMManager.getDefault().sendMessage(text, new SendCallback() {
            @Override
            public void onSuccess(KwaiMsg msg) {
                // Keeps the message as the SDK hands it back, which carries the seq that the read
                // request below refers to.
                sent[0] = msg;
            }

            @Override
            public void onFailure(KwaiMsg msg, int errorCode, String errorMsg) {
                throw new AssertionError(errorCode + " " + errorMsg);
            }
        });
        ImTestSupport.waitFor(() -> sent[0] != null);

        // Right after sending, the receipt record holds endOffset 0 and totalBytes 1; the peer's
        // read below must turn these into 1 and 0.
        TaskRecord unread = receipt(peer, sent[0]);
        assertEquals(0L, unread.endOffset);
        assertEquals(1L, unread.totalBytes);

        // Builds the peer's own read report, as its client would send it: it has read the
        // conversation with me up to this message's seq.
        ReadMessageRequest read = new ReadMessageRequest();
        read.readTarget = new ReadTarget();
        read.readTarget.uid = me;
        read.readSeq = sent[0].getSeq();
        PacketData packet = new PacketData();
        packet.setCommand("Message.Read");
        packet.setData(MessageNano.toByteArray(read));
        // The server handles the packet as sent over the peer's link; the receipt change reaches
        // this client only asynchronously, hence the wait.
        ImServer.get().handle(peer, packet);
        // receipt asserts exactly one record on every poll; an AssertionError is an Error, not an
        // Exception, so it escapes waitFor at once instead of being retried.
        ImTestSupport.waitFor(() -> receipt(peer, sent[0]).endOffset == 1L);
        assertEquals(0L, receipt(peer, sent[0]).totalBytes);
    }

    @Test
    public void groupsAndMembersAreSyncedAtLogin() {
        ImTestSupport.start();
        long me = ImTestSupport.newUid();
        long peer = ImTestSupport.newUid();
        // The group id carries me, so each test's group is new; creating it before login lets the
        // login-time sync fetch it.
        ImServer.get().createGroup("g-" + me, "Team", me, peer);
        ImTestSupport.login(me);

        // Polls the group table until sync has written the row, so the fields below aren't read
        // too early.
        ImTestSupport.waitFor(() -> DatabaseManager.forBiz(null).getGroupInfoDao().load("g-" + me) != null);
        KwaiGroupInfo group = DatabaseManager.forBiz(null).getGroupInfoDao().load("g-" + me);
        assertEquals("Team", group.groupName);
        assertEquals(String.valueOf(me), group.masterId);
        assertEquals(2, group.memberCount);

        // Holds each answer of the callback; only the first is read.
        final List<List<KwaiGroupMember>> members = new ArrayList<>();
        GroupMemberManager.getInstance(null).fetchGroupMembers("g-" + me, new ValueCallback<List<KwaiGroupMember>>() {
            @Override
            public void onResult(List<KwaiGroupMember> value) {
                members.add(value);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                throw new AssertionError(errorCode + " " + errorMsg);
            }
        });
        ImTestSupport.waitFor(() -> !members.isEmpty());
        List<String> ids = new ArrayList<>();
        for (KwaiGroupMember member : members.get(0)) {
            ids.add(member.userId);
        }
        // Member order is not part of what is tested, so both lists are sorted before comparing;
        // both sort as strings, e.g. "100" before "99", alike on each side.
        Collections.sort(ids);
        List<String> expected = new ArrayList<>();
        expected.add(String.valueOf(me));
        expected.add(String.valueOf(peer));
        Collections.sort(expected);
        assertEquals(expected, ids);
    }

    @Test
    public void membersOfAGroupTheServerRefusesStillAnswer() {
        ImTestSupport.start();
        long me = ImTestSupport.newUid();
        ImTestSupport.login(me);

        // Collects either the list from onResult or the Integer code from onError, so one check
        // tells which path answered.
        final List<Object> answers = new ArrayList<>();
        // No group with this id was ever created on the server.
        GroupMemberManager.getInstance(null).fetchGroupMembers("g-none-" + me, new ValueCallback<List<KwaiGroupMember>>() {
            @Override
            public void onResult(List<KwaiGroupMember> value) {
                answers.add(value);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                answers.add(errorCode);
            }
        });
        ImTestSupport.waitFor(() -> !answers.isEmpty());
        // Passes only when onResult came first with an empty list; an error code would be an
        // Integer and never equal an empty list.
        assertEquals(Collections.emptyList(), answers.get(0));
    }

    @Test
    public void clientConfigArrivesAndHeartbeatDropsLeftChannels() {
        ImTestSupport.start();
        long me = ImTestSupport.newUid();
        // Subscribed on the server before login, so the server's view of me holds only "news".
        ImServer.get().subscribeChannel("news", me);
        ImTestSupport.login(me);
        // Waits until the client config has arrived with the pageSize of 180 this test expects;
        // getConfig is null before that.
        ImTestSupport.waitFor(() -> MessageSDKClient.getConfig() != null && MessageSDKClient.getConfig().pageSize == 180);

        // Adds a channel the server never subscribed me to; the heartbeat must bring the local
        // list back to the server's "news".
        ChannelSubscriptions.forAccount(null).subscribedChannels = "news,sports";
        ImManagerInternal.heartbeatChannels();
        ImTestSupport.waitFor(() -> "news".equals(ChannelSubscriptions.forAccount(null).subscribedChannels));
    }

    private static TaskRecord receipt(long peer, KwaiMsg msg) {
        // Asks for the receipts of just this one message in the conversation with the peer;
        // exactly one record is required, so an empty or doubled answer fails the calling test.
        List<TaskRecord> records = MessageReceiptManager.getInstance()
                .fetchReceipts(String.valueOf(peer), 0, Collections.singletonList(msg));
        assertEquals(1, records.size());
        return records.get(0);
    }
}

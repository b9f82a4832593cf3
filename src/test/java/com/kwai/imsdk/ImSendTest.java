/*
 * Sends messages through KwaiIMManager.sendMessage against the in-process ImServer and, for
 * images, the BackendServer. send blocks until the SendCallback reports success or failure, and
 * collects the message, error code, error text and upload progress into a Result;
 * ImConversationTest calls it too. The text test checks the assigned seq, what the server stored
 * and the push to the peer. The refusal test checks the server's code and text. The image test
 * sends one small and one large file, which take two upload paths.
 */
package com.kwai.imsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.kuaishou.im.message.MessageProto;
import com.kuaishou.im.proto.message.ForwardMessage;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.imsdk.internal.UploadFileMsg;
import com.kwai.imsdk.msg.ImageMsg;
import com.kwai.imsdk.msg.KwaiMsg;
import com.kwai.imsdk.msg.TextMsg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import imserver.ImServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSendTest {
    @After
    public void tearDown() {
        ImTestSupport.logout();
        // Stopped after every test, including those that never start the backend.
        BackendServer.stop();
    }

    @Test
    public void textIsStoredWithSeqAndPushedToThePeer() throws Exception {
        ImTestSupport.start();
        long me = ImTestSupport.newUid();
        long peer = ImTestSupport.newUid();
        ImServer.get().addUser(peer);
        ImTestSupport.login(me);

        Result result = send(new TextMsg(0, String.valueOf(peer), "hello"));

        assertEquals(null, result.error);
        // The first message in a new conversation is given seq 1.
        assertEquals(1L, result.msg.getSeq());
        List<ForwardMessage> stored = ImServer.get().messages(0, String.valueOf(peer), me);
        assertEquals(1, stored.size());
        assertEquals("hello", stored.get(0).text);
        List<PacketData> pushes = ImServer.get().pushesTo(peer);
        assertEquals("Push.Message", pushes.get(0).getCommand());
        // The push carries a ForwardMessage whose sender uid is the sending user.
        assertEquals(me, ForwardMessage.parseFrom(pushes.get(0).getData()).fromUser.uid);
    }

    @Test
    public void refusedMessageReportsTheServersCodeAndText() {
        ImTestSupport.start();
        long me = ImTestSupport.newUid();
        ImTestSupport.login(me);

        // This target id was never added to the server, which refuses the send with
        // CODE_MESSAGE_REFUSED and a text containing "does not exist".
        Result result = send(new TextMsg(0, "999999999", "anyone?"));

        assertEquals(Integer.valueOf(ImServer.CODE_MESSAGE_REFUSED), result.error);
        assertTrue(result.errorMsg, result.errorMsg.contains("does not exist"));
        assertEquals(2, result.msg.getOutboundStatus());
    }

    @Test
    public void imagesUploadToTheBackendWithProgressThenAreSent() throws Exception {
        BackendServer.start();
        Application app = ImTestSupport.start();
        long me = ImTestSupport.newUid();
        long peer = ImTestSupport.newUid();
        ImServer.get().addUser(peer);
        ImTestSupport.login(me);

        // a small file is posted to rest/v2/app/upload
        Result small = send(new ImageMsg(0, String.valueOf(peer), Uri.fromFile(file(app, "small.png", 20000)), 64, 48, null));
        assertEquals(small.errorMsg, null, small.error);
        assertTrue(small.progress.size() > 1);
        // The first progress report is 0, and more than one report must arrive.
        assertEquals(0.0f, small.progress.get(0), 0.01f);
        MessageProto.ImageContent content = MessageProto.ImageContent.parseFrom(
                ImServer.get().messages(0, String.valueOf(peer), me).get(0).content);
        assertTrue(content.uri, content.uri.startsWith("ks://" + peer + "/"));
        assertEquals(64, content.width);
        // the backend serves it at the message's URL
        String url = ((ImageMsg) small.msg).getOriginUrl().get(0);
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // Fetching the message's origin URL must return all 20,000 uploaded bytes.
            assertEquals(url, 20000, in.readAllBytes().length);
        }

        // one above the config's 10 MiB threshold goes through applyToken and the resumable uploader
        Result large = send(new ImageMsg(0, String.valueOf(peer), Uri.fromFile(file(app, "large.png", 11 * 1024 * 1024)), 640, 480, null));
        assertEquals(large.errorMsg, null, large.error);
        assertTrue(large.progress.size() > 2);
        MessageProto.ImageContent largeContent = MessageProto.ImageContent.parseFrom(
                ImServer.get().messages(0, String.valueOf(peer), me).get(1).content);
        assertTrue(largeContent.uri.startsWith("ks://" + peer + "/"));
        // The two uploads must end up under different URIs.
        assertTrue(!largeContent.uri.equals(content.uri));
    }

    private static File file(Application app, String name, int size) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] data = new byte[size];
            // The low two bytes of the size go into the first two bytes, for example 20000 =
            // 0x4E20 gives 0x20 then 0x4E, so files of different sizes differ in content; the rest
            // stays zero.
            data[0] = (byte) size;
            data[1] = (byte) (size >> 8);
            out.write(data);
        }
        return file;
    }

    /**
     * Package-private and static so other tests in the package can send and wait the same way.
     */
    static Result send(KwaiMsg msg) {
        final Result result = new Result();
        KwaiIMManager.getDefault().sendMessage(msg, new SendCallback() {
            @Override
            public void onSuccess(KwaiMsg m) {
                result.msg = m;
                result.done = true;
            }

            @Override
            public void onFailure(KwaiMsg m, int errorCode, String errorMsg) {
                result.msg = m;
                result.error = errorCode;
                result.errorMsg = errorMsg;
                result.done = true;
            }

            @Override
            public void onProgress(UploadFileMsg uploadFileMsg, float percent) {
                result.progress.add(percent);
            }
        });
        // Both callbacks set msg before done, so once done is seen, msg is set whichever way the
        // send ended.
        ImTestSupport.waitFor(() -> result.done);
        assertNotNull(result.msg);
        return result;
    }

    static final class Result {
        /**
         * Written by the callback thread and polled by waitFor; being volatile, a true read here
         * also makes the fields written before it visible.
         */
        volatile boolean done;
        KwaiMsg msg;
        Integer error;
        String errorMsg;
        final List<Float> progress = new ArrayList<>();
    }
}

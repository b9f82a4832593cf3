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
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import imserver.ImServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSendTest {
    private HttpServer backend;

    @After
    public void tearDown() {
        ImTestSupport.logout();
        if (backend != null) {
            backend.stop(0);
        }
        System.clearProperty("lolita.base.url");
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
        assertEquals(1L, result.msg.getSeq());
        List<ForwardMessage> stored = ImServer.get().messages(0, String.valueOf(peer), me);
        assertEquals(1, stored.size());
        assertEquals("hello", stored.get(0).text);
        List<PacketData> pushes = ImServer.get().pushesTo(peer);
        assertEquals("Push.Message", pushes.get(0).getCommand());
        assertEquals(me, ForwardMessage.parseFrom(pushes.get(0).getData()).fromUser.uid);
    }

    @Test
    public void refusedMessageReportsTheServersCodeAndText() {
        ImTestSupport.start();
        long me = ImTestSupport.newUid();
        ImTestSupport.login(me);

        Result result = send(new TextMsg(0, "999999999", "anyone?"));

        assertEquals(Integer.valueOf(ImServer.CODE_MESSAGE_REFUSED), result.error);
        assertTrue(result.errorMsg, result.errorMsg.contains("does not exist"));
        assertEquals(2, result.msg.getOutboundStatus());
    }

    @Test
    public void imageIsUploadedWithProgressThenSent() throws Exception {
        List<String> uploads = new ArrayList<>();
        backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.createContext("/rest/v2/app/upload", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                uploads.add(exchange.getRequestHeaders().getFirst("target") + ":" + in.readAllBytes().length);
            }
            byte[] body = "{\"uri\":\"ks://res-1/1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        backend.start();
        System.setProperty("lolita.base.url", "http://127.0.0.1:" + backend.getAddress().getPort());
        Application app = ImTestSupport.start();
        long me = ImTestSupport.newUid();
        long peer = ImTestSupport.newUid();
        ImServer.get().addUser(peer);
        ImTestSupport.login(me);
        File image = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[20000]);
        }

        Result result = send(new ImageMsg(0, String.valueOf(peer), Uri.fromFile(image), 64, 48, null));

        assertEquals(result.errorMsg, null, result.error);
        assertEquals(1, uploads.size());
        assertEquals(peer + ":20000", uploads.get(0));
        assertTrue(result.progress.size() > 1);
        assertEquals(0.0f, result.progress.get(0), 0.01f);
        MessageProto.ImageContent content = MessageProto.ImageContent.parseFrom(
                ImServer.get().messages(0, String.valueOf(peer), me).get(0).content);
        assertEquals("ks://res-1/1", content.uri);
        assertEquals(64, content.width);
    }

    private static Result send(KwaiMsg msg) {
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
        ImTestSupport.waitFor(() -> result.done);
        assertNotNull(result.msg);
        return result;
    }

    private static final class Result {
        volatile boolean done;
        KwaiMsg msg;
        Integer error;
        String errorMsg;
        final List<Float> progress = new ArrayList<>();
    }
}

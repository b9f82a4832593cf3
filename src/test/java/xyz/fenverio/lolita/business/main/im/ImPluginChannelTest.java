/*
 * Sends method calls into the im_plugin channel as if they came from the Dart chat, through
 * FlutterNativeView.invokeFromDart, with user 1001 logged in to IM and the chat route open. call
 * wraps the channel's Result in an AtomicReference that tests poll until the plugin answers. A
 * list result is kept as a two-element array, so its items can be inspected, while other results
 * become strings. The first test also checks the server side directly, by building a
 * Message.PullOld packet and handling it as user 1002. The helpers are package-visible and are
 * reused by ImMessageActivityTest.
 */
package xyz.fenverio.lolita.business.main.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.kwai.foundation.im_plugin.MstType;
import com.android.kwai.foundation.im_plugin.TargetType;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.nano.ImMessageContent;
import com.kuaishou.im.proto.basic.ReadTarget;
import com.kuaishou.im.proto.message.ForwardMessage;
import com.kuaishou.im.proto.message.PullOldRequest;
import com.kuaishou.protobuf.im.message.PullOldResponse;
import com.kwai.chat.kwailink.data.PacketData;

import com.kwai.imsdk.ImTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import imserver.ImServer;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterNativeView;
import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;

/**
 * The Dart chat screen's calls on the im_plugin channel (com.android.kwai.foundation.im_plugin), through the Flutter stand-in of a chat
 * route, reach the IM SDK and its server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class ImPluginChannelTest {

    @After
    public void tearDown() {
        ImTestSupport.logout();
    }

    @Test
    public void aSentTextReachesAUserOfTheBackendAndTheChatReadsItBack() throws Exception {
        // Leo (1002) is one of the backend's seeded users, never logged in to IM
        FlutterNativeView dart = openChatAs1001();

        AtomicReference<Object> sent = call(dart, "sendMessage", text("1002", "hi Leo"));
        ImTestSupport.waitFor(() -> sent.get() != null);
        // "success null" means the plugin answered success with a null result.
        assertEquals("success null", sent.get());

        PullOldRequest pull = new PullOldRequest();
        // The pull targets the conversation with 1001 as seen by 1002; a maxSeq of Long.MAX_VALUE
        // with a count of 1 asks for the newest message only.
        pull.target = new ReadTarget();
        pull.target.uid = 1001;
        pull.maxSeq = Long.MAX_VALUE;
        pull.count = 1;
        PacketData request = new PacketData();
        request.setCommand("Message.PullOld");
        // The request body is the nano-proto encoding of the pull request.
        request.setData(MessageNano.toByteArray(pull));
        // The packet goes to the server's handle as user 1002, with no client in between; the
        // reply's data parses as a PullOldResponse, whose first message is the one sent.
        ForwardMessage received = PullOldResponse.parseFrom(ImServer.get().handle(1002, request).getData()).messages[0];
        // The message's content bytes parse as a TextContent that holds the sent text.
        assertEquals("hi Leo", ImMessageContent.TextContent.parseFrom(received.content).text);

        Map<String, Object> chat = new HashMap<>();
        // Target and message types travel as enum ordinals, so the order of TargetType and MstType
        // constants is part of the channel's contract.
        chat.put("targetType", TargetType.SINGLE.ordinal());
        chat.put("target", "1002");
        AtomicReference<Object> messages = call(dart, "getMessages", chat);
        // call wraps a list result as {"success", list}, so index 1 holds the messages, each a map
        // of fields.
        List<?> list = (List<?>) ((Object[]) messages.get())[1];
        assertEquals(1, list.size());
        assertEquals("hi Leo", ((Map<?, ?>) list.get(0)).get("textContent"));
        assertEquals(MstType.TEXT.ordinal(), ((Map<?, ?>) list.get(0)).get("msgType"));
    }

    @Test
    public void aMessageOfAKindThePluginCannotBuildIsAnsweredWithAnError() {
        FlutterNativeView dart = openChatAs1001();

        Map<String, Object> sticker = text("1002", "[smile]");
        // Starts from valid text arguments and changes only msgType to EMOTION, so the error comes
        // from the message type alone.
        sticker.put("msgType", MstType.EMOTION.ordinal());
        AtomicReference<Object> sent = call(dart, "sendMessage", sticker);
        ImTestSupport.waitFor(() -> sent.get() != null);
        // call joins the error code and message after "error".
        assertEquals("error INVALID_MESSAGE message could not be parsed", sent.get());
    }

    /** User 1001 logged in to IM, with the Dart chat opened on its route. */
    static FlutterNativeView openChatAs1001() {
        // Starts IM support, logs 1001 in, and opens the chat route; openRoute's intent is then
        // taken from the shadow's started-activity queue.
        Application app = ImTestSupport.start();
        ImTestSupport.login(1001);
        KwaiFlutterActivity.openRoute(app, "chat_single");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() runs the activity's lifecycle so its FlutterView and native view exist before
        // channel calls are made.
        return Robolectric.buildActivity(KwaiFlutterActivity.class, intent).setup().get()
                .getFlutterView().getFlutterNativeView();
    }

    /** The arguments of the Dart chat's sendMessage for a text to a user. */
    static Map<String, Object> text(String target, String content) {
        Map<String, Object> text = new HashMap<>();
        text.put("msgType", MstType.TEXT.ordinal());
        text.put("targetType", TargetType.SINGLE.ordinal());
        text.put("target", target);
        text.put("textContent", content);
        return text;
    }

    /** What the Dart side gets back: "success ..." or "error code" once the plugin answers. */
    static AtomicReference<Object> call(FlutterNativeView dart, String method, Object args) {
        // Stays null until the plugin calls one of the Result methods; callers poll it with
        // waitFor.
        AtomicReference<Object> answer = new AtomicReference<>();
        dart.invokeFromDart("im_plugin", method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                // A List result is kept whole in an Object array; any other result, null included,
                // becomes "success " plus its string form.
                answer.set(result instanceof List ? new Object[]{"success", result} : "success " + result);
            }

            @Override
            public void error(String code, String message, Object details) {
                // The error's details are not kept; only the code and message reach the caller.
                answer.set("error " + code + " " + message);
            }

            @Override
            public void notImplemented() {
                answer.set("not implemented");
            }
        });
        return answer;
    }
}

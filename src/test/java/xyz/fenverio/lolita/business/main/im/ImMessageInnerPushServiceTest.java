/*
 * Checks the path from a chat message received with no screen started to a local push broadcast.
 * Each test starts IM support, registers a user on the backend, logs that user into the app and
 * the IM server, and connects the app's IM connection. The server then delivers a text from 1002.
 * pushServiceStarts drains the shadow application's started-service queue, keeping only
 * ImMessageInnerPushService intents. The first test runs that intent through Robolectric's service
 * controller and reads the resulting broadcast from the shadow's broadcast list. The second test
 * keeps a screen started while one message arrives and stops it before another, to show that only
 * the second one starts the service.
 */
package xyz.fenverio.lolita.business.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.push.model.bean.PushMessage;
import com.google.gson.Gson;
import com.kwai.imsdk.ImTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import imserver.ImServer;
import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.im.connect.ImConnectHelper;
import xyz.fenverio.lolita.business.main.im.service.ImMessageInnerPushService;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

/**
 * A chat message that arrives while no screen of the app is started becomes a local push: the
 * app's IM connection hands it to ImMessageInnerPushService, which asks the backend for the
 * sender's profile and broadcasts the push for the push module to show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class ImMessageInnerPushServiceTest {

    @After
    public void tearDown() {
        // Logs out of IM so the connection made by loginAndConnect does not carry into the next
        // test.
        ImTestSupport.logout();
    }

    @Test
    public void aMessageReceivedInTheBackgroundIsBroadcastAsAPushWithTheSendersName() throws Exception {
        Application app = ImTestSupport.start();
        // The user's id comes from the backend, so the receiver id, the push id and the chat URI
        // below are all built from it.
        String myId = loginAndConnect();

        // The server addresses users by number, so the string id is parsed to a long.
        ImTestSupport.receiveTexts(1002, Long.parseLong(myId), "are you there?");
        List<Intent> started = new ArrayList<>();
        // Polls the started-service queue; matching starts gather in started until there is at
        // least one.
        ImTestSupport.waitFor(() -> pushServiceStarts(app, started));
        Intent start = started.get(0);

        // create() and then startCommand with flags 0 and start id 1 run the service as a started
        // service with the intent the app built.
        Robolectric.buildService(ImMessageInnerPushService.class, start).create().startCommand(0, 1);
        List<Intent> pushes = new ArrayList<>();
        // Each pass adds every matching broadcast again, but only the first element is used, so
        // repeats don't affect the checks.
        ImTestSupport.waitFor(() -> {
            for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
                if ("kwai.intent.action.PROCESS_PUSH".equals(broadcast.getAction())) {
                    pushes.add(broadcast);
                }
            }
            return !pushes.isEmpty();
        });
        Intent push = pushes.get(0);
        // The broadcast is addressed to the app's own package.
        assertEquals(app.getPackageName(), push.getPackage());
        // The push is marked with "api" as its provider.
        assertEquals("api", push.getStringExtra("kwai.intent.extra.PUSH_PROVIDE"));
        ArrayList<PushMessage> messages = push.getParcelableArrayListExtra("kwai.intent.extra.PUSH_MESSAGE");
        assertEquals(1, messages.size());
        PushMessage message = messages.get(0);
        assertEquals(ScreenSize.getAppName(), message.getTitle());
        assertEquals("Leo sent you a message", message.getBody());
        // The id starts with "prm", the sender's id, "_", the receiver's id and "_"; the rest of
        // it is not checked, and the id is passed as the assertion message.
        assertTrue(message.getId(), message.getId().startsWith("prm1002_" + myId + "_"));
        // the chat opens from lolita://singlechat/<me>/<the sender's profile>
        Uri uri = Uri.parse(message.getUri());
        assertEquals("lolita", uri.getScheme());
        assertEquals("singlechat", uri.getAuthority());
        assertEquals(myId, uri.getPathSegments().get(0));
        assertNotNull(message.getSmallPicture());
        // The second path segment is JSON of the sender's profile; getPathSegments decodes it, and
        // Gson reads it back.
        ProfileBean.ProfileInfo sender = new Gson().fromJson(uri.getPathSegments().get(1), ProfileBean.ProfileInfo.class);
        assertEquals("1002", sender.getUserId());
        assertEquals("Leo", sender.getName());
    }

    @Test
    public void aMessageReceivedWhileAScreenIsStartedMakesNoPush() throws Exception {
        Application app = ImTestSupport.start();
        long me = Long.parseLong(loginAndConnect());
        // 1003 must be known to the server before it can send the first message.
        ImServer.get().addUser(1003);
        // Built directly, without launch; setup() leaves the screen resumed, so the IM connection
        // sees a started screen.
        ActivityController<ImMessageActivity> screen = Robolectric.buildActivity(ImMessageActivity.class).setup();
        ImTestSupport.receiveTexts(1003, me, "seen at once");
        ImTestSupport.waitFor(() -> ImTestSupport.conversations().size() == 1);
        // One second of main-looper time lets the handling of the message that was seen run before
        // the screen stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // After pause and stop, no screen of the app is started, so the next message counts as
        // received in the background.
        screen.pause().stop();
        ImTestSupport.receiveTexts(1002, me, "are you there?");
        List<Intent> started = new ArrayList<>();
        ImTestSupport.waitFor(() -> pushServiceStarts(app, started));
        // Destroyed only after the wait, so the screen's teardown can't affect the message that is
        // being checked.
        screen.destroy();
        // only the message that came in the background
        assertEquals(1, started.size());
        // The sender list holds only 1002, which shows that the message from 1003 received while
        // the screen was started made no start.
        assertEquals(Collections.singletonList("1002"), started.get(0).getStringArrayListExtra("EXTRA_SENDER_LIST"));
    }

    /** Logs a new Facebook user in to the app and the IM server, as the app connects; its id. */
    private static String loginAndConnect() throws Exception {
        // Registers or logs in the user with the token "me" on the backend.
        LoginBean me = facebookLogin("me");
        String myId = me.getUserInfo().getUserId();
        SharedStorage.getInstance().putInt("login_type_key", 1);
        LoginManager.SingletonHolder.getInstance().saveLoginBean(me);
        // Both the new user and 1002 are added to the IM server, so the app can connect as this
        // user and 1002 can send to it.
        ImServer.get().addUser(Long.parseLong(myId));
        ImServer.get().addUser(1002);
        // Connects through the app's own helper, as the app does, then waits until the helper
        // reports that it is connected.
        ImConnectHelper.SingletonHolder.getInstance().connect();
        ImTestSupport.waitFor(() -> ImConnectHelper.SingletonHolder.getInstance().isConnected());
        return myId;
    }

    /** Adds the starts of ImMessageInnerPushService since the last call to started; whether there are any. */
    private static boolean pushServiceStarts(Application app, List<Intent> started) {
        // getNextStartedService removes each intent it returns, so the loop empties the queue;
        // starts of other services are dropped, and matches pile up in started across calls.
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            if (ImMessageInnerPushService.class.getName().equals(next.getComponent().getClassName())) {
                started.add(next);
            }
        }
        return !started.isEmpty();
    }

    /** Registers (or logs in) a Facebook user on the backend replacement; the answer's login. */
    private static LoginBean facebookLogin(String accessToken) throws Exception {
        // The path is appended directly, so the lolita.base.url property must end with a slash;
        // getInputStream throws on an HTTP error status.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty("lolita.base.url") + "rest/n/user/thirdPlatformLogin").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("platform=facebook&access_token=" + accessToken).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, LoginBean.class);
        }
    }
}

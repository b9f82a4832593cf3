/*
 * Exercises the login screen's three routes against BackendServer: a Google sign-in, a Facebook
 * login the backend refuses, and a phone login started from a web page through the JavaScript
 * bridge. Each test opens screens through AccountScreensEnv, clicks a button, opens the SDK screen
 * that click starts, and then waits on the LoginManager singleton's state instead of sleeping for
 * fixed times. The SDK accounts a test sets are static, so tearDown clears them to keep the next
 * test from starting signed in. phoneLoginBean calls the backend directly over HTTP to produce the
 * result the phone page would return.
 */
package xyz.fenverio.lolita.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.fenverio.lolita.business.AccountScreensEnv.await;
import static xyz.fenverio.lolita.business.AccountScreensEnv.launch;
import static xyz.fenverio.lolita.business.AccountScreensEnv.nextStarted;
import static xyz.fenverio.lolita.business.AccountScreensEnv.open;
import static xyz.fenverio.lolita.business.AccountScreensEnv.requested;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kwai.android.widget.support.webview.jsbridge.JsBridgeCore;
import com.kwai.android.widget.support.webview.view.KwaiWebView;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import xyz.fenverio.lolita.AppTestApplication;
import org.robolectric.shadows.ShadowToast;

import xyz.fenverio.lolita.business.AccountScreensEnv;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class LoginActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AccountScreensEnv.start();
    }

    @After
    public void tearDown() {
        AccessToken.setCurrentAccessToken(null);
        GoogleSignIn.setLastSignedInAccount(null);
    }

    /**
     * LoginManager is a process-wide singleton, so its loginBean carries over between calls; the
     * tests read it and reset it directly.
     */
    private static LoginManager manager() {
        return LoginManager.SingletonHolder.getInstance();
    }

    @Test
    public void googleLoginRunsTheActionThatWaitedForIt() throws Exception {
        List<String> ran = new ArrayList<>();
        // While logged out, runIfLoggedIn returns false, holds the action until a login succeeds,
        // and starts the login screen that the next line opens.
        assertFalse(LoginManager.runIfLoggedIn(7, () -> ran.add("like")));
        LoginActivity login = open(nextStarted());

        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount("g-1", "ann@example.com", "google-id-1"));
        login.findViewById(R.id.login_google_btn).performClick();
        // Idling lets the click's work queue the start of the sign-in screen before the next line
        // takes it from the queue.
        shadowOf(Looper.getMainLooper()).idle();
        open(nextStarted()); // the Google sign-in screen
        // Login completes on a backend reply, so the test polls until the manager holds a bean.
        await(() -> manager().loginBean != null);

        assertTrue(manager().isLoggedIn());
        // 4 is the login type this Google flow stores; -1 is the default returned when none is
        // stored, as the refused Facebook case checks.
        assertEquals(4, SharedStorage.getInstance().getIntOrDefault("login_type_key", -1));
        assertEquals("Google user", manager().loginBean.getUserInfo().getName());
        // The action held before login ran exactly once, after the session was set.
        assertEquals(List.of("like"), ran);
        assertTrue(login.isFinishing());
        assertEquals(login.getString(R.string.toast_login_success), ShadowToast.getTextOfLatestToast());
        // the session is the backend's: a refresh swaps the token for a new one
        String token = manager().getToken();
        manager().refreshToken2();
        // Polls until the token differs from the one held before the call, which shows
        // refreshToken2 replaced it from the backend reply.
        await(() -> !token.equals(manager().getToken()));
        // the next start of the app finds the refreshed session again
        String refreshed = manager().getToken();
        // Dropping the in-memory bean and reloading the cache mimics a new process: the token
        // found must be the refreshed one, not the first.
        manager().loginBean = null;
        manager().loadLoginCache();
        assertTrue(manager().isLoggedIn());
        assertEquals(refreshed, manager().getToken());

        // logged in, the action runs at once
        assertTrue(LoginManager.runIfLoggedIn(7, () -> ran.add("again")));
    }

    @Test
    public void facebookLoginRefusedByTheBackendLeavesNoSession() throws Exception {
        LoginActivity.start(app, 0);
        LoginActivity login = open(nextStarted());
        // a token the backend does not take
        AccessToken.setCurrentAccessToken(new AccessToken("", "fb-1", null));
        login.findViewById(R.id.login_facebook_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open(nextStarted()); // the Facebook login screen
        // A refused login shows only as a toast, so the test waits for the failure text rather
        // than for a session.
        await(() -> login.getString(R.string.toast_login_failed).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(manager().isLoggedIn());
        assertEquals(-1, SharedStorage.getInstance().getIntOrDefault("login_type_key", -1));
        // the SDK session is ended too
        assertEquals(null, AccessToken.getCurrentAccessToken());
        // After a failure the login screen stays open, unlike the successful Google case where it
        // finishes.
        assertFalse(login.isFinishing());
    }

    /** What the Flutter phone login page does: a code by sms, then the number is registered. */
    private static String phoneLoginBean(String phone) throws Exception {
        // Both calls block; the authcode response is closed unread, because only its effect of
        // storing an sms code in the backend store matters.
        OkHttpClient client = new OkHttpClient();
        String base = System.getProperty(BackendServer.BASE_URL_PROPERTY);
        client.newCall(new Request.Builder().url(base + "api/base/account/authcode")
                .post(new FormBody.Builder().add("country_code", "20").add("phone_number", phone).build())
                .build()).execute().close();
        // Reads the code from the backend's store instead of an sms, keyed by the same country
        // code and number the request sent.
        String code = BackendServer.store().smsCode("20", phone);
        try (Response response = client.newCall(new Request.Builder().url(base + "api/base/account/phone_register")
                .post(new FormBody.Builder().add("country_code", "20").add("phone_number", phone)
                        .add("code", code).add("name", "Nour").build())
                .build()).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // Returns the result member as JSON text, the form the phone page hands back as the
            // activity-result extra.
            return reply.get("result").toString();
        }
    }

    @Test
    public void phoneLoginFromAWebPageReturnsTheResultToIt() throws Exception {
        KwaiWebViewActivity.launch(app, "https://m.webapp.example/event.html");
        ActivityController<KwaiWebViewActivity> web = launch(nextStarted());
        KwaiWebView webView = web.get().findViewById(R.id.webview_realview);
        JsBridgeCore bridge = (JsBridgeCore) shadowOf(webView).getJavascriptInterface("KwaiJsBridgeCore");
        assertNotNull(bridge);

        // The bridge opens the login route and keeps the callback name onLogin and the id 3 for
        // the answer it gives the page later.
        assertTrue(bridge.startPageForResult("lol://login/toLoginPage", "onLogin", 3));
        // The web activity is paused here so that resuming it later is what delivers the pending
        // login result to the page.
        web.pause();
        ActivityController<LoginActivity> loginScreen = launch(nextStarted());
        LoginActivity login = loginScreen.get();
        login.findViewById(R.id.login_mobile_phone_btn).performClick();
        // The phone button does not log in itself; it launches the Flutter activity with the
        // mobile_phone_login route.
        Intent flutter = requested(shadowOf(login), KwaiFlutterActivity.class.getName()).intent;
        assertEquals("mobile_phone_login", flutter.getStringExtra("route"));

        // Simulates the Flutter screen returning OK with the registered result, which the login
        // screen turns into a session named after the registration.
        shadowOf(login).receiveResult(flutter, Activity.RESULT_OK, new Intent()
                .putExtra("RESULT_EXTRA_KEY_MOBILE_PHONE_LOGIN", phoneLoginBean("1001234567")));
        assertTrue(manager().isLoggedIn());
        assertEquals("Nour", manager().loginBean.getUserInfo().getName());
        assertTrue(login.isFinishing());

        // Destroying the login screen and resuming the web activity lets the held bridge result
        // reach the page on the next idle.
        loginScreen.pause().stop().destroy();
        web.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The page's callback is loaded as a javascript: URL carrying the id given to
        // startPageForResult, then 1, then an empty string.
        assertEquals("javascript:onLogin(\"3\",\"1\",\"\");", shadowOf(webView).getLastLoadedUrl());
    }
}

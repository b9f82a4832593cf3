/*
 * Drives the rpc_flutter_plugin method channel from the Java side. setUp registers the generated
 * plugins on a FlutterNativeView, and callFromDart sends a call as Dart would, then waits on the
 * main looper for a single reply. Tests cover a post to BackendServer, which content type a post
 * uses against a MockWebServer, and reading the platform host from the plugin's prefs. tearDown
 * stops BackendServer even in tests that never started it.
 */
package com.android.kwai.foundation.rpc_flutter_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import backend.BackendServer;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.view.FlutterNativeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlutterRpcPluginTest {
    /**
     * A new view each test, so plugin registrations do not carry over.
     */
    private FlutterNativeView nativeView;
    /**
     * Shared between the Result callback and the polling loop, and cleared at the start of every
     * call so it holds only the current reply.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        nativeView = new FlutterNativeView(RuntimeEnvironment.getApplication());
        GeneratedPluginRegistrant.registerWith(nativeView.getPluginRegistry());
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Calls the plugin as Dart does and waits for its answer. */
    private Object callFromDart(String method, Map<String, Object> args) throws InterruptedException {
        answers.clear();
        // Each Result path adds exactly one entry: the success value, "error " plus the code, or
        // "notImplemented". Failures therefore come back as strings the tests compare directly.
        nativeView.invokeFromDart("rpc_flutter_plugin", method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answers.add(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answers.add("error " + errorCode);
            }

            @Override
            public void notImplemented() {
                answers.add("notImplemented");
            }
        });
        // Waits at most 500 rounds of 20 ms, about 10 s. Exactly one answer is then required, so a
        // call that replies twice also fails.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    /**
     * Builds the argument map the plugin's post reads: host, path, content type (may be null), an
     * empty header map, the params and a 5 s connect timeout. It sends nothing itself.
     */
    private static Map<String, Object> post(String host, String path, String contentType, Map<String, Object> param) {
        Map<String, Object> args = new HashMap<>();
        args.put("host", host);
        args.put("path", path);
        args.put("contentType", contentType);
        args.put("header", new HashMap<String, String>());
        args.put("param", param);
        args.put("connectTimeoutSeconds", 5);
        return args;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void postReturnsBackendBody() throws Exception {
        String base = BackendServer.start();
        Map<String, Object> param = new HashMap<>();
        param.put("platform", "facebook");
        param.put("access_token", "flutter-user");

        // The plugin answers a post with a map holding responseCode, contentType and the raw body
        // string.
        Map<String, Object> answer = (Map<String, Object>) callFromDart("post",
                post(base, "rest/n/user/thirdPlatformLogin", "application/json; charset=utf-8", param));

        assertEquals(200, answer.get("responseCode"));
        assertTrue(((String) answer.get("contentType")).startsWith("application/json"));
        JsonObject body = JsonParser.parseString((String) answer.get("body")).getAsJsonObject();
        assertEquals(1, body.get("result").getAsInt());
        // The body is the backend's login JSON, passed through unparsed.
        assertEquals("Facebook user", body.getAsJsonObject("userInfo").get("name").getAsString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void postSendsJsonOnlyForJsonContentTypes() throws Exception {
        // Two responses are queued, one per call. takeRequest hands back the recorded requests in
        // the order they arrived.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("a"));
            server.enqueue(new MockResponse().setBody("b"));
            String host = server.url("/").toString();
            Map<String, Object> param = new HashMap<>();
            param.put("k", "v");

            callFromDart("post", post(host, "api/json", "application/json; charset=utf-8", param));
            assertTrue(server.takeRequest().getHeader("Content-Type").startsWith("application/json"));
            // With a null content type, the params go out form-encoded. The answer's body "b" is
            // the second queued response, passed through unchanged.
            Map<String, Object> answer = (Map<String, Object>) callFromDart("post", post(host, "api/form", null, param));
            assertTrue(server.takeRequest().getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
            assertEquals("b", answer.get("body"));
        }
    }

    @Test
    public void platformHostComesFromThePluginPrefs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Before anything is stored in the prefs, getPlatformHost answers through the error path
        // with this code.
        assertEquals("error RpcFlutterPlugin:Host地址不能为空", callFromDart("getPlatformHost", new HashMap<>()));

        // Commit prefs are written synchronously, so the very next call already reads the stored
        // host.
        SharedStorage.createCommitPrefs("RpcFlutterPlugin", app).putString("platform_host", "https://api.app.example/");
        assertEquals("https://api.app.example/", callFromDart("getPlatformHost", new HashMap<>()));
    }
}

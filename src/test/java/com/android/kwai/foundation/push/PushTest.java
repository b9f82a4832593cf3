/*
 * Runs the push module end to end under Robolectric against a BackendServer started fresh for each
 * test. Accounts are created and linked through form posts, then PushManager is initialized, and
 * the test waits on the main looper for notifications or backend log entries. setUp clears the
 * "kwai_push_data" prefs and hands the Application to the context provider before any initialize
 * call, so stored push state never carries over between tests. Virtual time is moved forward with
 * idleFor to pass the module's start delays and its frequency gaps.
 */
package com.android.kwai.foundation.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import backend.BackendServer;

import cn.elnenia.android.lib.activity.ActivityStack;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.push.model.bean.PushMessage;
import com.android.kwai.foundation.push.router.PushRouter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.EventListener;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTest {
    /**
     * Returned as the app id by the config and sent as "did" when binding, so the backend can tie
     * my account's pulled pushes to this device.
     */
    private static final String DID = "device-1";
    /**
     * The first test checks that the notification's content intent targets this class name.
     */
    private static final String DISPATCHER = "xyz.fenverio.lolita.business.dispatch.DispatcherActivity";

    /**
     * Used only for the test's own setup calls to the backend, not by the push module.
     */
    private final OkHttpClient http = new OkHttpClient();
    private Application app;
    /**
     * BackendServer's base URL. It is both the config's app key and the prefix in post, so request
     * paths are written without a leading slash.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a new backend and base URL; tearDown stops it again.
        base = BackendServer.start();
        // An empty anonymous subclass exists only so initContextProvider can be called with the
        // Robolectric application.
        new cn.elnenia.android.lib.BaseApplication() {
        }.initContextProvider(app);
        // Without this, a message or frequency record stored by the previous test could change
        // which notifications appear.
        SharedStorage.getApplyPrefs("kwai_push_data").clear();
        // the device has free space (PushProcessor stores messages only then)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** The app's PushConfig, on the stand-in backend, with pushes and message pushes on. */
    private PushManager.PushConfig config(Class<?> mainActivity) {
        // Pushes and pulls are on, content push is off, and no OkHttp event listener factory is
        // given.
        return new PushManager.PushConfig() {
            @Override
            public String getAppKey() {
                return base;
            }

            @Override
            public String getAppId() {
                return DID;
            }

            @Override
            public String getChannel() {
                return "COMICS_ANDROID_test";
            }

            @Override
            public boolean isPushEnabled() {
                return true;
            }

            @Override
            public boolean isPullEnabled() {
                return true;
            }

            @Override
            public boolean isContentPushEnabled() {
                return false;
            }

            @Override
            public EventListener.Factory getOkHttpBuilder() {
                return null;
            }

            @Override
            public Class<?> getMainActivityClass() {
                return mainActivity;
            }
        };
    }

    /** Builds the intent as BizApplication's router does. */
    private PushRouter router() {
        return new PushRouter() {
            @Override
            public Intent buildIntent(String data) {
                // Sets only the class name, not a resolved component, so the intent is built even
                // though no such activity is registered under Robolectric.
                Intent intent = new Intent().setClassName(app, DISPATCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("is_from_push", true);
                intent.putExtra("uri", data);
                return intent;
            }

            @Override
            public int resolveNotificationId(int notificationId, PushMessage message) {
                return notificationId;
            }
        };
    }

    /**
     * Builds a form from alternating keys and values: ("did","device-1","token","x") gives
     * did=device-1&token=x. An odd count throws on the last key. The response is closed after its
     * body is parsed, and the body must be a JSON object.
     */
    private JsonObject post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        try (Response response = http.newCall(new Request.Builder().url(base + path).post(form.build()).build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /**
     * The access token picks the account, so "me", "fan" and "other" are three separate users. The
     * reply carries "token" and "userInfo".
     */
    private JsonObject login(String accessToken) throws Exception {
        return post("rest/n/user/thirdPlatformLogin", "platform", "facebook", "access_token", accessToken);
    }

    /**
     * Checks the condition, drains the main looper and sleeps 20 ms, for up to 500 rounds, which
     * is about 10 s of real time. The final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Reads every notification posted since the test began from the NotificationManager shadow, so
     * counts are cumulative.
     */
    private List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void pulledPushBecomesNotificationLimitedByFrequency() throws Exception {
        JsonObject me = login("me");
        JsonObject fan = login("fan");
        JsonObject other = login("other");
        // The follow call needs my user id, and the bind call needs my token.
        String myId = me.getAsJsonObject("userInfo").get("user_id").getAsString();
        // this device is bound to my account (as the logged-in app binds its push token)
        post("rest/n/push/bind", "did", DID, "token", me.get("token").getAsString(),
                "provider", "firebase", "provider_token", "t");
        // The fan follows me. The test relies on this event reaching my bound device as a pulled
        // push with text "started following you".
        post("rest/n/relation/follow", "user_id", myId, "token", fan.get("token").getAsString());

        // the device has been up for a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // initialize triggers the pull, and the message becomes notification number one.
        PushManager.SingletonHolder.getInstance().initialize(app, config(Activity.class), router());
        await(() -> notifications().size() == 1);

        Notification notification = notifications().get(0);
        assertEquals("started following you",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DISPATCHER, opened.getComponent().getClassName());
        // The router's "uri" extra carries the pushed data, and the module adds "provider" = "api"
        // for pulled messages.
        assertEquals("lolita://notifications", opened.getStringExtra("uri"));
        assertEquals("api", opened.getStringExtra("provider"));
        await(() -> BackendServer.store().logCount("push_receive") == 2); // wait_show, notified

        // a second push a minute later is held back by the frequency control...
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        post("rest/n/relation/follow", "user_id", myId, "token", other.get("token").getAsString());
        // initialize runs again to trigger a new pull. Only one minute has passed since the first
        // notification, so the module logs a frequency-control receive instead of notifying.
        PushManager.SingletonHolder.getInstance().initialize(app, config(Activity.class), router());
        await(() -> BackendServer.store().logCount("push_receive") == 4); // wait_show, freqcontrol
        assertEquals(1, notifications().size());

        // ...and shown once the gaps have passed, when the screen is unlocked
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        // Sixty-one more minutes clear the gaps. The USER_PRESENT broadcast is what makes the held
        // message be shown, so only then does the count reach two.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        await(() -> notifications().size() == 2);
    }

    @Test
    public void tokenIsRegisteredAndUploadedOnce() throws Exception {
        // as Android does at process start: the manifest's WorkManager initializer, BaseApplication's
        // activity stack
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        app.registerActivityLifecycleCallbacks(ActivityStack.LIFECYCLE_CALLBACKS);
        PushManager.SingletonHolder.getInstance().initialize(app, config(Activity.class), router());

        // the main screen opens; 10 s after the cold start the pull work is scheduled and the
        // Firebase token is registered
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> BackendServer.store().logCount("push_bind") == 1);
        // Exactly one unique "push-pull" work entry shows that the pull work was scheduled once.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("push-pull").get();
        assertEquals(1, work.size());

        // the main screen again, and a new cold start with the same token: no new upload
        Robolectric.buildActivity(Activity.class).setup();
        // A second initialize simulates a cold start with the same token. The single push_bind
        // entry asserted below shows that an unchanged token is not uploaded again.
        PushManager.SingletonHolder.getInstance().initialize(app, config(Activity.class), router());
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A real sleep lets background threads finish, then the looper is drained again, so a late
        // duplicate upload would be counted before the assert.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BackendServer.store().logCount("push_bind"));
    }
}

package xyz.fenverio.lolita.business.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.android.kwai.foundation.push.PushManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import xyz.fenverio.lolita.AppProcess;
import xyz.fenverio.lolita.business.ScreenTests;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.splash.SplashActivity;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

/**
 * The links the app is opened with, in the manifest's application: a push click (reported, and
 * through Splash and Home when the app is not running), the lol:// and lolita:// links of the
 * manifest's filters, and a picture shared to the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DispatcherActivityTest {

    @BeforeClass
    public static void beforeStart() throws Exception {
        AppProcess.beforeStart();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @After
    public void tearDown() {
        ScreenTests.closeAll();
        ScreenTests.logout();
    }

    /** The intent a push notification opens: BizApplication's router plus PushProcessor's extras. */
    private static Intent push(String uri, String messageId) {
        Intent intent = PushManager.SingletonHolder.getInstance().router.buildIntent(uri);
        intent.putExtra("provider", "api");
        intent.putExtra("server_key", "key1");
        intent.putExtra("message_id", messageId);
        return intent;
    }

    /** The intent the manifest's filters hand to the dispatcher. */
    private static Intent resolved(Intent intent) {
        String target = ScreenTests.app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(DispatcherActivity.class.getName(), target);
        return intent.setClassName(ScreenTests.app(), target);
    }

    /** The next activity started (of the given class), waiting for the backend's replies. */
    private static Intent started(Class<? extends Activity> type) {
        AtomicReference<Intent> next = new AtomicReference<>();
        assertTrue(type.getSimpleName(), ScreenTests.waitFor(() -> {
            Intent intent = shadowOf(ScreenTests.app()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && type.getName().equals(intent.getComponent().getClassName())) {
                next.set(intent);
            }
            return next.get() != null;
        }));
        return next.get();
    }

    /** The dispatcher finishes, and Android destroys it. */
    private static void ends(ActivityController<DispatcherActivity> dispatcher) {
        assertTrue(ScreenTests.waitFor(dispatcher.get()::isFinishing));
        dispatcher.pause().stop().destroy();
    }

    /** Dispatches the intent and returns what it opened, the dispatcher gone. */
    private static Intent dispatch(Intent intent, Class<? extends Activity> type) {
        ActivityController<DispatcherActivity> dispatcher = ScreenTests.show(DispatcherActivity.class, intent);
        Intent next = type == null ? null : started(type);
        ends(dispatcher);
        return next;
    }

    @Test
    public void pushesAndLinksOpenTheirScreensThroughHome() throws IOException {
        AppProcess.started(ScreenTests.app());
        int clicks = BackendServer.store().logCount("push_click");
        ActivityController<DispatcherActivity> dispatcher = ScreenTests.show(DispatcherActivity.class,
                push("lol://work/5003", "m1"));
        // the app is not running: Splash first, which opens Home
        Intent splash = started(SplashActivity.class);
        assertTrue(splash.getBooleanExtra("is_from_push", false));
        assertTrue(ScreenTests.waitFor(() -> BackendServer.store().logCount("push_click") == clicks + 1));
        ScreenTests.show(SplashActivity.class, splash);
        ScreenTests.show(HomeActivity.class, started(HomeActivity.class));

        // then the work of the link, in its detail without the slide
        Intent detail = started(DetailActivity.class);
        assertEquals("push", detail.getStringExtra("BUNDLE_KEY_SOURCE"));
        assertEquals(-9997, detail.getIntExtra("BUNDLE_KEY_TAB_ID", 0));
        assertEquals("5003", new Gson().fromJson(detail.getStringExtra("BUNDLE_KEY_FEED"), Feed.class)
                .getPhoto().photoId);
        ends(dispatcher);

        // Home running now: a lol:// link of a web page or another app
        Intent work = dispatch(resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("lol://work/5001"))),
                DetailActivity.class);
        assertEquals("5001", new Gson().fromJson(work.getStringExtra("BUNDLE_KEY_FEED"), Feed.class)
                .getPhoto().photoId);

        // a work that is gone: no detail
        dispatch(resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("lol://work/9999"))), null);
        assertNull(shadowOf(ScreenTests.app()).getNextStartedActivity());

        // notifications only for a signed-in user
        dispatch(resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("lolita://notifications"))), null);
        assertNull(shadowOf(ScreenTests.app()).getNextStartedActivity());
        ScreenTests.login("1004");
        Intent notify = dispatch(push("lolita://notifications", "m2"), KwaiFlutterActivity.class);
        assertEquals("notify", notify.getStringExtra("route"));

        // a chat message from 1002 to the signed-in 1004: the sender's profile, then the chat
        Intent chat = dispatch(push("lol://singlechat/1004", "1002_1004_7"), KwaiFlutterActivity.class);
        String route = chat.getStringExtra("route");
        assertTrue(route, route.startsWith("chat_single?") && route.contains("targetId=1002")
                && route.contains("targetUserName=Leo"));

        // any other link is a web page, titled by its web_title
        Intent web = dispatch(push("https://m.app.example/event?web_title=Party", "m3"), KwaiWebViewActivity.class);
        assertEquals("url:https://m.app.example/event?web_title=Party", web.getDataString());
        assertEquals("Party", web.getStringExtra("WEB_ORIGIN_TITLE"));
        // the same extras from another app: no push click, and no page of its link
        Intent spoofed = new Intent(ScreenTests.app(), DispatcherActivity.class).putExtra("is_from_push", true)
                .putExtra("uri", "https://other.example/page").putExtra("message_id", "m4");
        assertFalse(dispatch(spoofed, SplashActivity.class).getBooleanExtra("is_from_push", true));

        // a picture shared to the app: a copy of it in the editor
        shadowOf(ScreenTests.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(Environment.getExternalStorageDirectory(), "shared.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        Intent edit = dispatch(resolved(share), EditPhotoActivity.class);
        assertTrue(edit.getBooleanExtra("EXTRA_FROM_SHARE", false));
        File copy = new File(edit.getStringExtra("EXTRA_PHOTO_PATH"));
        assertTrue(copy.getName().startsWith("share_"));
        assertEquals(picture.length(), copy.length());
        // 3:2 needs no crop
        assertNull(edit.getParcelableExtra("EXTRA_BOTTOM_PARAM"));
    }
}

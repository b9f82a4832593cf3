/*
 * Drives SettingActivity in Robolectric against the test backend that AccountScreensEnv.start
 * brings up. The tests check which rows show, which screen each row starts, what clearing the
 * cache and logging out remove, and how the super page's developer switch behaves. Screens are
 * started through the app's own launch helpers and then taken from the started-intent queue with
 * nextStarted, so each click that starts a screen is paired with one nextStarted before the next
 * check. tearDown clears the remembered Google account, so a login in one test does not carry into
 * the next.
 */
package xyz.fenverio.lolita.business.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.fenverio.lolita.business.AccountScreensEnv.await;
import static xyz.fenverio.lolita.business.AccountScreensEnv.launch;
import static xyz.fenverio.lolita.business.AccountScreensEnv.nextStarted;
import static xyz.fenverio.lolita.business.AccountScreensEnv.open;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.AccountScreensEnv;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.about.AboutActivity;
import xyz.fenverio.lolita.business.language.LanguageActivity;
import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.superpage.SuperPageActivity;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class SettingActivityTest {
    /**
     * The application returned by AccountScreensEnv.start, used as the context for launching
     * screens and reading the Google sign-in state.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AccountScreensEnv.start();
    }

    @After
    public void tearDown() {
        GoogleSignIn.setLastSignedInAccount(null);
    }

    /**
     * Starts settings the way the app does, then builds the started intent into a live activity.
     * The controller is returned rather than the activity so a test can pause and resume the
     * screen.
     */
    private ActivityController<SettingActivity> openSettings() {
        SettingActivity.launch(app);
        return launch(nextStarted());
    }

    /**
     * Class name of the component an intent targets; an intent with no explicit component would
     * throw here, so every intent checked this way must be explicit.
     */
    private static String opened(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Asks the backend directly, outside the app, to refresh the given token and returns the
     * integer result field of the JSON reply. The base URL from the system property is joined to
     * the path by plain concatenation, so it must end with a slash. The IOException becomes an
     * unchecked AssertionError, which lets the method run inside an await lambda and makes a
     * network failure fail the test.
     */
    private static int refreshResult(String token) {
        String base = System.getProperty(BackendServer.BASE_URL_PROPERTY);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(base + "rest/n/user/refreshToken")
                .post(new FormBody.Builder().add("token", token).build()).build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().get("result").getAsInt();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void settingsRowsOpenTheirPagesAndClearTheCache() throws Exception {
        // A one-byte image file and an edit-cache preference are planted before the screen opens,
        // so the clear-cache click has something observable to remove.
        File cached = new File(CacheDirs.getImagesDir(), "old.jpg");
        Files.write(cached.toPath(), new byte[] {1});
        SharedStorage.getApplyPrefs("edit_cache").putString("last_sticker", "s1");
        ActivityController<SettingActivity> screen = openSettings();
        SettingActivity settings = screen.get();
        // logged out: no logout or block list; super mode not turned on: no super row
        assertEquals(View.GONE, settings.findViewById(R.id.setting_logout_btn).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_block_list_btn).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_super_btn).getVisibility());

        settings.findViewById(R.id.setting_about_btn).performClick();
        assertEquals(AboutActivity.class.getName(), opened(nextStarted()));
        settings.findViewById(R.id.setting_change_language).performClick();
        assertEquals(LanguageActivity.class.getName(), opened(nextStarted()));
        settings.findViewById(R.id.setting_feedback_btn).performClick();
        Intent feedback = nextStarted();
        assertEquals(KwaiWebViewActivity.class.getName(), opened(feedback));
        // The feedback row opens the web view screen with the feedback address in the intent data,
        // which is checked only by its prefix.
        assertTrue(feedback.getData().toString().startsWith("url:https://m.app.example/feedback"));

        // The checks follow the click with no wait or looper idle, so the image file and the
        // last_sticker key are both gone by the time the click returns, and the processing toast
        // is the latest one.
        settings.findViewById(R.id.setting_clear_cache).performClick();
        assertFalse(cached.exists());
        assertFalse(SharedStorage.getApplyPrefs("edit_cache").contains("last_sticker"));
        assertEquals(settings.getString(R.string.toast_clean_processing), ShadowToast.getTextOfLatestToast());

        // super mode (turned on in About) shows the row on return; its page switches developer mode
        SharedStorage.getInstance().putBoolean("super_mode", true);
        // The flag is written while the screen is already showing, so a pause and resume cycle is
        // what makes the screen check it again; without it the row would still be GONE.
        screen.pause().resume();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_super_btn).getVisibility());
        settings.findViewById(R.id.setting_super_btn).performClick();
        SuperPageActivity superPage = open(nextStarted());
        SwitchCompat developer = superPage.findViewById(R.id.super_change_developer_switch);
        // The switch starts off because developer_mode is unset. Each click flips both the stored
        // preference and L.isDebug, and the second click turns both off again. The reads use the
        // opposite default each time (false after turning on, true after turning off), so each
        // assertion passes only if the key was really written.
        assertFalse(developer.isChecked());
        developer.performClick();
        assertTrue(SharedStorage.getInstance().getBooleanOrDefault("developer_mode", false));
        assertTrue(L.isDebug);
        developer.performClick();
        assertFalse(SharedStorage.getInstance().getBooleanOrDefault("developer_mode", true));
        assertFalse(L.isDebug);
    }

    @Test
    public void loggedInUserOpensTheBlockListAndLogsOut() throws Exception {
        // log in with Google first
        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount("g-2", "bo@example.com", "google-id-2"));
        // The login screen is started and its Google button clicked with the account preset. The
        // main looper is idled so the queued sign-in work runs, and the screen started afterwards
        // is opened before waiting for LoginManager to report a login.
        LoginActivity.start(app, 0);
        LoginActivity login = open(nextStarted());
        login.findViewById(R.id.login_google_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open(nextStarted());
        LoginManager manager = LoginManager.SingletonHolder.getInstance();
        await(manager::isLoggedIn);
        // The token is captured while still logged in, so the backend can be asked about it after
        // the logout.
        String token = manager.getToken();
        MemoryStorage.getInstance();
        // Cached feed data under the -2 keys is seeded both in memory storage and in the feed
        // prefs; the logout must remove both.
        MemoryStorage.put("CACHE_REFRESH_FEED_DATA_LIST-2", "feeds of the follow tab");
        SharedStorage.getApplyPrefs("feed").putString("feed_cache_key_-2", "[]");

        SettingActivity settings = openSettings().get();
        settings.findViewById(R.id.setting_block_list_btn).performClick();
        Intent blockList = nextStarted();
        assertEquals(KwaiFlutterActivity.class.getName(), opened(blockList));
        // The block list opens the Flutter host screen, identified by the prefix of its route
        // extra.
        assertTrue(blockList.getStringExtra("route").startsWith("block_list"));

        settings.findViewById(R.id.setting_logout_btn).performClick();
        // the confirm dialog: log out
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive_btn).performClick();
        await(() -> !manager.isLoggedIn());
        // Once the logout completes, the settings screen is finishing, and the memory feed cache,
        // the feed prefs entry and the last Google account are all gone.
        assertTrue(settings.isFinishing());
        assertEquals(null, MemoryStorage.get("CACHE_REFRESH_FEED_DATA_LIST-2"));
        assertFalse(SharedStorage.getApplyPrefs("feed").contains("feed_cache_key_-2"));
        assertEquals(null, GoogleSignIn.getLastSignedInAccount(app));
        // the backend ended the session: the old token can't be refreshed any more
        await(() -> refreshResult(token) == 1001);
    }
}

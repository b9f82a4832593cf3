package xyz.fenverio.lolita.business.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.fenverio.lolita.business.AccountScreensEnv.await;
import static xyz.fenverio.lolita.business.AccountScreensEnv.nextStarted;
import static xyz.fenverio.lolita.business.AccountScreensEnv.open;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kwai.android.foundation.crop.PreviewContainerView;
import com.kwai.android.foundation.crop.editor.PreviewController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.AccountScreensEnv;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.business.upload.service.FloatHolder;
import xyz.fenverio.lolita.business.upload.service.UploadService;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadActivityTest {
    private static final String TITLE_60 = "Sunset over the Nile, the best evening of the whole summer!!";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<Float> progress = Collections.synchronizedList(new ArrayList<>());
    private final IEventListener<Object> recorder = (name, data) -> {
        events.add(name);
        if (data instanceof FloatHolder) {
            progress.add(((FloatHolder) data).ratio);
        }
        return false;
    };

    @Before
    public void setUp() throws Exception {
        app = AccountScreensEnv.start();
        for (String event : new String[] {"EVENT_UPLOAD_FILE_BEGIN", "EVENT_UPLOAD_FILE_PROGRESS_CHANGE",
                "EVENT_UPLOAD_FILE_SUCCESS", "EVENT_UPLOAD_FILE_FAILURE", "EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY"}) {
            EventPublish.register(event, recorder);
        }
        UploadService.clearErrorCache();
    }

    @After
    public void tearDown() {
        EventPublish.unRegister(recorder);
        GoogleSignIn.setLastSignedInAccount(null);
    }

    private File png(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What the photo editor leaves for the upload: its prepared controller with the shown preview, and a thumbnail. */
    private File editedPhoto() throws Exception {
        PreviewController controller = new PreviewController(app);
        assertTrue(controller.prepare(png("photo.png", Color.GREEN).getAbsolutePath(), true, "edit"));
        PreviewContainerView preview = new PreviewContainerView(app);
        preview.setPreviewPlayer(controller);
        preview.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        MemoryStorage.getInstance();
        MemoryStorage.put("CACHE_EDIT_SDK_CONTROLLER", controller);
        return png("thumbnail.png", Color.GREEN);
    }

    private void loginWithGoogle(String idToken) throws Exception {
        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount("g-" + idToken, idToken + "@example.com", idToken));
        LoginActivity login = open(nextStarted());
        login.findViewById(R.id.login_google_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open(nextStarted());
        await(() -> LoginManager.SingletonHolder.getInstance().loginBean != null);
    }

    /** The started upload service, run as the system would. */
    private void runUploadService() {
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service != null && !UploadService.class.getName().equals(service.getComponent().getClassName()));
        assertTrue(service != null);
        Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
    }

    /** The titles of the user's posts, as the profile lists them. */
    private static List<String> profilePostTitles(String userId) throws Exception {
        String base = System.getProperty(BackendServer.BASE_URL_PROPERTY);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(base + "rest/n/posts/userPosts")
                .post(new FormBody.Builder().add("user_id", userId).build()).build()).execute()) {
            JsonArray feeds = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonArray("feeds");
            List<String> titles = new ArrayList<>();
            feeds.forEach(f -> titles.add(((JsonObject) f).getAsJsonObject("photo").get("title").getAsString()));
            return titles;
        }
    }

    @Test
    public void postingAPhotoLogsInFirstThenUploadsItToTheProfile() throws Exception {
        UploadActivity.start(app, editedPhoto().getAbsolutePath(), true);
        UploadActivity upload = open(nextStarted());
        // a photo: no cover pick, but saving to the album
        assertEquals(View.INVISIBLE, upload.findViewById(R.id.upload_select_cover).getVisibility());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.upload_save_switch_root).getVisibility());
        EditText title = upload.findViewById(R.id.upload_edit_view);
        title.setText(TITLE_60);
        String kept = TITLE_60.substring(0, 50);
        assertEquals(kept, title.getText().toString());
        assertEquals("50/50", ((TextView) upload.findViewById(R.id.upload_edit_num)).getText());

        // logged out: the post waits for the login
        upload.findViewById(R.id.upload_submit_btn).performClick();
        loginWithGoogle("poster-1");
        assertTrue(upload.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        runUploadService();
        await(() -> events.contains("EVENT_UPLOAD_FILE_SUCCESS"));

        assertEquals("EVENT_UPLOAD_FILE_BEGIN", events.get(0));
        assertEquals(100f, progress.get(progress.size() - 1), 0.01f);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
        String me = LoginManager.SingletonHolder.getInstance().getUserId2();
        assertEquals(List.of(kept), profilePostTitles(me));
        assertEquals(1, UploadCache.getCachedCount());
        assertFalse(UploadService.isUploading());
        assertFalse(UploadService.hasErrorCache());
    }

    @Test
    public void failedUploadsEndAndASendTheBackendMissedIsRetried() throws Exception {
        // no editor state: the upload ends at once, and the next one may start
        LoginManager.runIfLoggedIn(0, null);
        loginWithGoogle("poster-2");
        UploadService.startUpload(app, png("cover.png", Color.RED).getAbsolutePath(), "lost", true);
        runUploadService();
        assertTrue(events.contains("EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY"));
        assertFalse(UploadService.isUploading());

        // the backend is away while the photo is sent: the send is kept for a retry
        editedPhoto();
        int port = java.net.URI.create(System.getProperty(BackendServer.BASE_URL_PROPERTY)).getPort();
        BackendServer.stop();
        System.setProperty(BackendServer.BASE_URL_PROPERTY, "http://127.0.0.1:" + port + "/");
        UploadService.startUpload(app, png("cover2.png", Color.BLUE).getAbsolutePath(), "River at night", true);
        runUploadService();
        await(() -> events.contains("EVENT_UPLOAD_FILE_FAILURE"));
        assertTrue(UploadService.hasErrorCache());
        assertFalse(UploadService.isUploading());

        // back again (a new session on the new backend), the retry sends the kept photo
        BackendServer.start(port);
        LoginManager.SingletonHolder.getInstance().clearLoginInfo();
        LoginManager.runIfLoggedIn(0, null);
        loginWithGoogle("poster-2");
        UploadService.retryUpload(app);
        runUploadService();
        await(() -> events.contains("EVENT_UPLOAD_FILE_SUCCESS"));
        assertEquals(List.of("River at night"), profilePostTitles(LoginManager.SingletonHolder.getInstance().getUserId2()));
        assertFalse(UploadService.hasErrorCache());
    }
}

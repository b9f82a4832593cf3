/*
 * Exercises posting from UploadActivity and the UploadService it starts, end to end against the
 * test backend, and reads uploads back through the profile's own posts API. The editors are
 * simulated by putting a prepared PreviewController in MemoryStorage, and logins go through the
 * Google button on the login screen. The started upload service is built and run by hand, because
 * Robolectric only records started services and does not run them. A recorder is registered for
 * the upload events in setUp and removed in tearDown; it keeps the event names and progress ratios
 * the tests wait on.
 */
package xyz.fenverio.lolita.business.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.fenverio.lolita.business.AccountScreensEnv.await;
import static xyz.fenverio.lolita.business.AccountScreensEnv.nextStarted;
import static xyz.fenverio.lolita.business.AccountScreensEnv.open;
import static xyz.fenverio.lolita.business.AccountScreensEnv.requested;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.kwai.android.foundation.crop.PreviewContainerView;
import com.kwai.android.foundation.crop.editor.PreviewController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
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
import org.robolectric.shadows.ShadowToast;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.AccountScreensEnv;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.EditTestSupport;
import xyz.fenverio.lolita.business.edit.video.panels.cover.EditCoverActivity;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.EncodeConfig;
import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.main.pick.encodeconfig.EncodeConfigLoader;
import xyz.fenverio.lolita.business.main.profile.feed.apis.IProfileFeedService;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.business.upload.service.FloatHolder;
import xyz.fenverio.lolita.business.upload.service.UploadService;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadActivityTest {
    /**
     * A 60-character title, ten over what the title field keeps, used to check truncation to 50
     * characters and the 50/50 counter.
     */
    private static final String TITLE_60 = "Sunset over the Nile, the best evening of the whole summer!!";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    /**
     * Synchronized lists, since the events may be posted from a thread other than the test's while
     * the test polls the lists in await.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<Float> progress = Collections.synchronizedList(new ArrayList<>());
    /**
     * Records every registered event's name in arrival order, and for progress payloads of type
     * FloatHolder also records the ratio.
     */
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
        // Any failed send the service kept is cleared, so one test's failure cannot be retried in
        // the next.
        UploadService.clearErrorCache();
        // the preference stays in this process's stores from an earlier test; a device has its DCIM folder
        SharedStorage.getInstance().remove("upload_save_to_album");
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
    }

    @After
    public void tearDown() {
        EventPublish.unRegister(recorder);
        GoogleSignIn.setLastSignedInAccount(null);
    }

    /**
     * Writes a solid-colour 120 by 160 PNG into the per-test temporary folder and returns it; the
     * tests use it for photos, thumbnails and covers.
     */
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
        // The controller is prepared on a green PNG and attached to a preview measured at exactly
        // the image's 120 by 160, so the preview has a size. The upload later reads the controller
        // from memory storage under CACHE_EDIT_SDK_CONTROLLER.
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

    /**
     * Precondition: the login screen must already have been started, since this method takes it
     * from the started queue. The tests start it by submitting while logged out, or with
     * LoginManager.runIfLoggedIn(0, null). The id token also forms the account id and the email
     * address. Waiting on loginBean means the session exists before anything is uploaded.
     */
    private void loginWithGoogle(String idToken) throws Exception {
        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount("g-" + idToken, idToken + "@example.com", idToken));
        LoginActivity login = open(nextStarted());
        login.findViewById(R.id.login_google_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open(nextStarted());
        await(() -> LoginManager.SingletonHolder.getInstance().loginBean != null);
    }

    /** What the picker loads before a video is edited, and what the video editor leaves. */
    private PreviewController editedVideo(String name) throws Exception {
        // The encode configuration is loaded and awaited first. Only then is the controller
        // prepared on a generated clip and stored where the upload reads it. The controller is
        // returned so a test can change its time range.
        AtomicReference<EncodeConfig> config = new AtomicReference<>();
        EncodeConfigLoader.loadEncodeConfig(app, new IRpcService.CallbackAdapter<EncodeConfig>() {
            @Override
            public void onSuccess(EncodeConfig data) {
                config.set(data);
            }
        });
        await(() -> config.get() != null);
        PreviewController controller = new PreviewController(app);
        assertTrue(controller.prepare(EditTestSupport.video(name, 6_000).getAbsolutePath(), true, "edit"));
        MemoryStorage.getInstance();
        MemoryStorage.put("CACHE_EDIT_SDK_CONTROLLER", controller);
        return controller;
    }

    /** The started upload service, run as the system would. */
    private void runUploadService() {
        // Started services are drained until the UploadService intent turns up, and any other
        // services are discarded. The service is then created and given one start command with
        // flags 0 and start id 1.
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service != null && !UploadService.class.getName().equals(service.getComponent().getClassName()));
        assertTrue(service != null);
        Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
    }

    /** The user's posts, as the app's own profile loads them (rest/n/posts/mainProfileUserPosts). */
    private List<Feed> profilePosts() throws Exception {
        // Reads back the logged-in user's posts through the app's profile service, waiting for the
        // callback; only the page returned by this single call is seen.
        AtomicReference<FeedListBean> reply = new AtomicReference<>();
        RpcServiceHelper.createService(app, IProfileFeedService.class).fetchMainUserPosts("", 20,
                new IRpcService.CallbackAdapter<FeedListBean>() {
                    @Override
                    public void onSuccess(FeedListBean data) {
                        reply.set(data);
                    }
                });
        await(() -> reply.get() != null);
        return reply.get().getFeeds();
    }

    private List<String> profilePostTitles() throws Exception {
        List<String> titles = new ArrayList<>();
        profilePosts().forEach(feed -> titles.add(feed.getPhoto().title));
        return titles;
    }

    @Test
    public void postingAPhotoLogsInFirstThenUploadsItToTheProfile() throws Exception {
        // The true flag starts the screen for a photo. The video test passes false, which shows
        // the cover picker and hides the save switch.
        UploadActivity.start(app, editedPhoto().getAbsolutePath(), true);
        UploadActivity upload = open(nextStarted());
        // a photo: no cover pick, but saving to the album
        assertEquals(View.INVISIBLE, upload.findViewById(R.id.upload_select_cover).getVisibility());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.upload_save_switch_root).getVisibility());
        EditText title = upload.findViewById(R.id.upload_edit_view);
        title.setText(TITLE_60);
        // Of the 60 characters set, only the first 50 are kept, and the counter reads 50/50.
        String kept = TITLE_60.substring(0, 50);
        assertEquals(kept, title.getText().toString());
        assertEquals("50/50", ((TextView) upload.findViewById(R.id.upload_edit_num)).getText());
        // setUp removed any stored album preference, so this click starts from the default state
        // of the switch.
        upload.findViewById(R.id.upload_save_switch).performClick();

        // no network: the post stays on the screen
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored after the offline attempt. With no
        // active network the submit only shows the network-error toast and starts nothing.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        upload.findViewById(R.id.upload_submit_btn).performClick();
        assertEquals(upload.getString(R.string.toast_net_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // logged out: the post waits for the login
        upload.findViewById(R.id.upload_submit_btn).performClick();
        loginWithGoogle("poster-1");
        assertTrue(upload.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        runUploadService();
        await(() -> events.contains("EVENT_UPLOAD_FILE_SUCCESS"));

        // The events start with BEGIN, the last progress ratio is 100 (a percentage, not a
        // fraction), and the ratios never go down.
        assertEquals("EVENT_UPLOAD_FILE_BEGIN", events.get(0));
        assertEquals(100f, progress.get(progress.size() - 1), 0.01f);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
        assertEquals(List.of(kept), profilePostTitles());
        // and a watermarked copy is kept in the album
        await(() -> CacheDirs.getDcimImagesDir().list().length == 1);
        assertEquals(1, UploadCache.getCachedCount());
        assertFalse(UploadService.isUploading());
        assertFalse(UploadService.hasErrorCache());
    }

    @Test
    public void failedUploadsEndAndASendTheBackendMissedIsRetried() throws Exception {
        // no editor state: the upload ends at once, and the next one may start
        LoginManager.runIfLoggedIn(0, null);
        loginWithGoogle("poster-2");
        // No controller has been stored in this test yet, so the service ends with the failure
        // that is not retried. That is checked straight after the start command, without waiting.
        UploadService.startUpload(app, png("cover.png", Color.RED).getAbsolutePath(), "lost", true);
        runUploadService();
        assertTrue(events.contains("EVENT_UPLOAD_FILE_FAILURE_NOT_RETRY"));
        assertFalse(UploadService.isUploading());

        // the backend is away while the photo is sent: the send is kept for a retry
        editedPhoto();
        // The port is saved and the base URL pinned to it, so the app keeps aiming at the stopped
        // address; a later start on the same port brings the backend back there.
        int port = java.net.URI.create(System.getProperty(BackendServer.BASE_URL_PROPERTY)).getPort();
        BackendServer.stop();
        System.setProperty(BackendServer.BASE_URL_PROPERTY, "http://127.0.0.1:" + port + "/");
        UploadService.startUpload(app, png("cover2.png", Color.BLUE).getAbsolutePath(), "River at night", true);
        runUploadService();
        // With the backend away, the failure is the retryable kind: the send is kept in the error
        // cache and the service stops.
        await(() -> events.contains("EVENT_UPLOAD_FILE_FAILURE"));
        assertTrue(UploadService.hasErrorCache());
        assertFalse(UploadService.isUploading());

        // back again (a new session on the new backend), the retry sends the kept photo
        BackendServer.start(port);
        // clearLoginInfo drops the old local session so that runIfLoggedIn starts the login screen
        // again. retryUpload then resends the kept photo, and the error cache is empty after the
        // success.
        LoginManager.SingletonHolder.getInstance().clearLoginInfo();
        LoginManager.runIfLoggedIn(0, null);
        loginWithGoogle("poster-2");
        UploadService.retryUpload(app);
        runUploadService();
        await(() -> events.contains("EVENT_UPLOAD_FILE_SUCCESS"));
        assertEquals(List.of("River at night"), profilePostTitles());
        assertFalse(UploadService.hasErrorCache());
    }

    @Test
    public void aVideoGoesUpWithTheCoverPickedForIt() throws Exception {
        LoginManager.runIfLoggedIn(0, null);
        loginWithGoogle("poster-3");
        editedVideo("clip.mp4");

        // The screen is started as a video with the first-frame PNG. The check at the end compares
        // the thumbnail the backend serves, byte for byte, with the red frame picked below.
        UploadActivity.start(app, png("first-frame.png", Color.GREEN).getAbsolutePath(), false);
        UploadActivity upload = open(nextStarted());
        // a video: a cover to pick, no saving to the album
        assertEquals(View.VISIBLE, upload.findViewById(R.id.upload_select_cover).getVisibility());
        assertEquals(View.GONE, upload.findViewById(R.id.upload_save_switch_root).getVisibility());
        upload.findViewById(R.id.upload_select_cover).performClick();
        // The cover picker is started for a result. Answering it with RESULT_OK, a cover path and
        // an x offset of 40 simulates the user choosing a frame.
        Intent pick = requested(shadowOf(upload), EditCoverActivity.class.getName()).intent;
        File picked = png("picked-frame.png", Color.RED);
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_COVER_PATH", picked.getAbsolutePath()).putExtra("EXTRA_OFFSET_X", 40f));

        ((EditText) upload.findViewById(R.id.upload_edit_view)).setText("Cat video");
        upload.findViewById(R.id.upload_submit_btn).performClick();
        runUploadService();
        await(() -> events.contains("EVENT_UPLOAD_FILE_SUCCESS"));

        Feed post = profilePosts().get(0);
        assertEquals("Cat video", post.getPhoto().title);
        // The post type is compared by the ordinal of Feed.Photo.Type.VIDEO.
        assertEquals(Feed.Photo.Type.VIDEO.ordinal(), post.getPhoto().type);
        try (Response cover = new OkHttpClient().newCall(new Request.Builder()
                .url(post.getPhoto().thumbnail.get(0).url).build()).execute()) {
            assertArrayEquals(Files.readAllBytes(picked.toPath()), cover.body().bytes());
        }
    }

    @Test
    public void aSecondEncodeConfigLoadWhileOneIsRunningIsAnsweredToo() throws Exception {
        // The stored export configuration is removed so both loads must go to the backend. The two
        // loads are started back to back and both callbacks must arrive, but only the first is
        // required to succeed.
        SharedStorage.getApplyPrefs("encode_config").remove("export_config");
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        for (String caller : new String[] {"first", "second"}) {
            EncodeConfigLoader.loadEncodeConfig(app, new IRpcService.CallbackAdapter<EncodeConfig>() {
                @Override
                public void onComplete(boolean success) {
                    answers.add(caller + " " + success);
                }
            });
        }
        await(() -> answers.size() == 2);
        assertTrue(answers.contains("first true"));
    }

    @Test
    public void aVideoWithItsClipRangeClearedStillGoesUp() throws Exception {
        LoginManager.runIfLoggedIn(0, null);
        loginWithGoogle("poster-4");
        // The clip's time range is cleared through the controller's range editor before the
        // upload, and the video must still go up under its title.
        editedVideo("whole.mp4").getTimeRangeEditor().clearRange().getResult();

        UploadService.startUpload(app, png("frame.png", Color.GREEN).getAbsolutePath(), "Whole video", false);
        runUploadService();
        await(() -> events.contains("EVENT_UPLOAD_FILE_SUCCESS"));
        assertEquals(List.of("Whole video"), profilePostTitles());
    }
}

/*
 * Tests the Following tab, reached as tab 1, after a fresh install and a start as a given user.
 * Its list holds Feed items for followed users' posts, or UserFeed items recommending creators
 * when there are none; the items and titles helpers read them straight from the adapter. The
 * upload tests leave in the "upload_data" prefs what a failed post would leave there, then run
 * UploadService by hand through Robolectric's service controller, because started services do not
 * run by themselves there. The tearDown clears the upload error cache, so a failed post does not
 * come back in the next test.
 */
package xyz.fenverio.lolita.business.main.home.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.google.gson.Gson;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;
import backend.ScreenSeed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.ScreenTests;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.main.HomeStart;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.UserFeed;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.upload.service.UploadService;

/** The Following tab (-2) of the home screen against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class FollowFeedTest {

    @Before
    public void setUp() {
        HomeStart.freshInstall();
    }

    @After
    public void tearDown() {
        ScreenTests.closeAll();
        ScreenTests.logout();
        UploadService.clearErrorCache();
        BackendServer.stop();
    }

    private static RecyclerView list(HomeActivity home) {
        return home.findViewById(R.id.feed_follow_recycler_list);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> items(HomeActivity home) {
        RecyclerView.Adapter<?> adapter = list(home).getAdapter();
        // The adapter is null before the first data arrives, so this returns an empty list and the
        // pollers can call it early.
        return adapter == null ? List.of() : ((KwaiRecyclerAdapter) adapter).getInnerItemDataList();
    }

    private static List<String> titles(HomeActivity home) {
        // Only Feed items have a photo title, so the other item types are filtered out.
        return items(home).stream().filter(o -> o instanceof Feed).map(o -> ((Feed) o).getPhoto().title)
                .collect(Collectors.toList());
    }

    @Test
    public void followedUsersPostsComeTwentyAPageAndTheNextAtTheEnd() {
        // Mia follows Leo, who has 3 posts and 22 more
        for (int i = 0; i < 22; i++) {
            // Added on top of 1002's three seeded posts, which makes 25 in all: a first page of
            // 20, then 5 more at the end.
            ScreenSeed.addPost("1002", 2, "img_blue.png", null, 64, 64);
        }
        HomeActivity home = HomeStart.open("1001").get();
        HomeStart.tab(home, 1);
        ScreenTests.waitFor(() -> items(home).size() == 20);
        assertEquals(20, items(home).size());
        // Every item is a post by 1002, the only user 1001 follows.
        assertTrue(items(home).stream().allMatch(o -> ((Feed) o).getUser().getId().equals("1002")));

        HomeStart.scrollToEnd(home, list(home));
        assertTrue(ScreenTests.waitFor(() -> items(home).size() == 25));
        // The last of the 25 is one of the posts the seed already had, which shows that the second
        // page continues the first one.
        assertEquals("blink", titles(home).get(24));
    }

    @Test
    public void withNoFollowedPostsTheRecommendedCreatorsShowAndAThumbnailOpensItsDetail() {
        // Kai follows nobody: the creators with 3 posts are recommended
        HomeActivity home = HomeStart.open("1004").get();
        // User 1004 follows nobody, so the tab fills with UserFeed items.
        HomeStart.tab(home, 1);
        // a list cached before is shown until the reply comes
        assertTrue(ScreenTests.waitFor(() -> !items(home).isEmpty() && items(home).stream().allMatch(o -> o instanceof UserFeed)));
        // Laid out so that the list has child views to search.
        ScreenTests.layout(home);
        List<String> names = items(home).stream().map(o -> ((UserFeed) o).getUser().getName()).collect(Collectors.toList());
        assertEquals(List.of("Mia", "Leo", "Zoe"), names);
        View first = null;
        // The loop takes the first child that has a name view and skips children without one.
        for (int i = 0; first == null; i++) {
            first = list(home).getChildAt(i).findViewById(R.id.user_feed_item_name) != null ? list(home).getChildAt(i) : null;
        }
        assertEquals("Mia", ((TextView) first.findViewById(R.id.user_feed_item_name)).getText().toString());

        // layout_1 is the card's second thumbnail slot, which matches feeds index 1 in the check
        // below.
        first.findViewById(R.id.user_feed_feed_layout_1).findViewById(R.id.feed_item_thumbnail_iv).performClick();
        // The detail screen is started for a result, so it is read from the for-result queue.
        ShadowActivity.IntentForResult detail = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        Feed opened = new Gson().fromJson(detail.intent.getStringExtra("BUNDLE_KEY_FEED"), Feed.class);
        assertEquals(((UserFeed) items(home).get(0)).getFeeds().get(1).getPhoto().photoId, opened.getPhoto().photoId);
        assertEquals("1001", opened.getUser().getId());
        assertEquals("user_feed", detail.intent.getStringExtra("BUNDLE_KEY_SOURCE"));
    }

    @Test
    public void withTheBackendDownTheErrorViewShowsAndItsRetryLoadsTheFeed() throws Exception {
        HomeActivity home = HomeStart.open("1001").get();
        // The seed stops after the start but before the tab opens, so the tab's first request
        // fails.
        int port = backend.HomeSeed.stop();
        HomeStart.tab(home, 1);
        View error = home.findViewById(R.id.feed_follow_network_error);
        assertTrue(ScreenTests.waitFor(() -> error.getVisibility() == View.VISIBLE));

        backend.HomeSeed.restart(port);
        error.findViewById(R.id.network_error_retry_btn).performClick();
        // After the retry the tab shows the three posts of the user 1001 follows.
        assertTrue(ScreenTests.waitFor(() -> items(home).size() == 3));
        assertEquals(View.GONE, error.getVisibility());
    }

    private static File png() throws IOException {
        // A 60 by 80 picture, the same size failedUpload records as the failed post's width and
        // height.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.MAGENTA);
        File file = new File(ScreenTests.app().getCacheDir(), "failed_post.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What a post that failed to send leaves for the retry. */
    private static void failedUpload(File photo) {
        // The file, title, cover and size under the error keys are what the upload bar reads to
        // offer a retry.
        SharedStorage.getApplyPrefs("upload_data").putString2("upload_error_file_path", photo.getPath());
        SharedStorage.getApplyPrefs("upload_data").putString2("upload_error_file_title", "second try");
        SharedStorage.getApplyPrefs("upload_data").putString2("upload_error_cover_path", photo.getPath());
        SharedStorage.getApplyPrefs("upload_data").putInt2("upload_error_data_width", 60);
        SharedStorage.getApplyPrefs("upload_data").putInt2("upload_error_data_height", 80);
    }

    @Test
    public void theUploadBarOffersRetryAndCloseAfterAFailureAndShowsTheRetriedPost() throws Exception {
        File photo = png();
        failedUpload(photo);
        // The controller is kept so the activity can be paused and resumed later in the test.
        ActivityController<HomeActivity> controller = HomeStart.open("1001");
        HomeActivity home = controller.get();
        HomeStart.tab(home, 1);
        ScreenTests.waitFor(() -> items(home).size() == 3);
        View bar = home.findViewById(R.id.feed_uploading_item);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.uploading_error_root).getVisibility());

        // close: the failed post is dropped
        home.findViewById(R.id.uploading_error_close_btn).performClick();
        // Closing hides the bar and clears the stored error, so no retry is offered any more.
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(UploadService.hasErrorCache());

        // another failed post, seen when the user comes back to the app; retry sends it
        failedUpload(photo);
        // The resume makes the screen notice the newly stored failure, as when the user comes back
        // to the app.
        controller.pause().resume();
        ScreenTests.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.uploading_error_root).getVisibility());
        home.findViewById(R.id.uploading_error_retry_btn).performClick();
        // The retry only starts the service, so the service has to be run here before the bar can
        // show progress.
        runUploadService();
        assertEquals(View.VISIBLE, home.findViewById(R.id.uploading_progress_root).getVisibility());
        assertTrue(((TextView) home.findViewById(R.id.uploading_progress_text)).getText().toString().contains("0%"));

        // Both are polled because the upload and the refreshed list arrive in the background; the
        // retried post comes first.
        assertTrue(ScreenTests.waitFor(() -> home.findViewById(R.id.uploading_success_root).getVisibility() == View.VISIBLE));
        assertTrue(ScreenTests.waitFor(() -> items(home).size() == 4));
        assertEquals("second try", titles(home).get(0));
        // After the success row shows, the bar hides by itself within the 3.5 s idle.
        ScreenTests.idleFor(3500);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void anUploadThatCannotBeSentTakesTheUploadBarAway() throws Exception {
        HomeActivity home = HomeStart.open("1001").get();
        HomeStart.tab(home, 1);
        ScreenTests.waitFor(() -> items(home).size() == 3);
        View bar = home.findViewById(R.id.feed_uploading_item);
        assertEquals(View.GONE, bar.getVisibility());

        // a photo post with nothing left by the editor: it ends at once, with no retry
        UploadService.startUpload(ScreenTests.app(), png().getAbsolutePath(), "lost", true);
        // The service has to be run here; it ends at once, so the bar never shows.
        runUploadService();
        ScreenTests.idle();
        assertFalse(UploadService.isUploading());
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** The started upload service, run as the system would. */
    private static void runUploadService() {
        Intent service;
        do {
            // Started services queue up like activities; the loop drops everything until it
            // reaches UploadService.
            service = shadowOf(ScreenTests.app()).getNextStartedService();
        } while (service != null && !UploadService.class.getName().equals(service.getComponent().getClassName()));
        // startCommand(0, 1) delivers the intent with no flags and start id 1, the same way the
        // system would after create.
        Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
    }
}

/*
 * Exercises the profile tab of the home screen against the backend server. Each test starts from a
 * fresh install, opens home as a user, or as nobody when the id is null, and switches to the
 * profile tab. It then reads the header texts, the posts list's adapter data and the downloads
 * list. Seed data comes from ScreenSeed, and every check on loaded data polls with
 * ScreenTests.waitFor because loads are asynchronous. tearDown closes screens, logs out and stops
 * the server so the next test starts clean. The downloads test swaps the server for a silent
 * socket on the same port and restarts it afterwards.
 */
package xyz.fenverio.lolita.business.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;
import backend.ScreenSeed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.ScreenTests;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.main.HomeStart;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.main.profile.download.model.MediaType;
import xyz.fenverio.lolita.business.preview.PreviewActivity;
import xyz.fenverio.lolita.business.setting.SettingActivity;
import xyz.fenverio.lolita.framework.image.download.DownloadState;

/** The own profile page of the home screen (bottom bar) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class ProfileTest {

    @Before
    public void setUp() {
        // Runs before every test, so no login or stored data carries over from an earlier one.
        HomeStart.freshInstall();
    }

    @After
    public void tearDown() {
        // Screens close first, then the login is cleared and the server stopped, leaving nothing
        // for the next test's fresh install.
        ScreenTests.closeAll();
        ScreenTests.logout();
        BackendServer.stop();
    }

    /**
     * A null id opens home logged out, the case where the profile shows its not-logged-in view.
     */
    private static HomeActivity openProfile(String userId) {
        HomeActivity home = HomeStart.open(userId).get();
        // once the feed page is up
        ScreenTests.waitFor(() -> home.findViewById(R.id.feed_hot_refresh_view) != null);
        home.findViewById(R.id.home_activity_switch_tab_profile).performClick();
        ScreenTests.waitFor(() -> home.findViewById(R.id.profile_refresh_view) != null);
        // Laying home out gives the profile's views sizes, so clicks and findViewByPosition work
        // on them.
        ScreenTests.layout(home);
        return home;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView posts(HomeActivity home) {
        return home.findViewById(R.id.profile_feed_recycler_list);
    }

    private static List<String> titles(HomeActivity home) {
        @SuppressWarnings("unchecked")
        List<Object> items = ((KwaiRecyclerAdapter) posts(home).getAdapter()).getInnerItemDataList();
        // The inner data list holds only the posts, without header items, and each is mapped to
        // its photo title.
        return items.stream().map(o -> ((Feed) o).getPhoto().title).collect(Collectors.toList());
    }

    /** The card of the post, scrolled into view. */
    private static View card(HomeActivity home, String title) {
        // The adapter position is the post's index in the inner list plus the header count; with
        // one header, the third post sits at position 3.
        int at = titles(home).indexOf(title) + ((KwaiRecyclerAdapter) posts(home).getAdapter()).getHeaderDataList().size();
        posts(home).scrollToPosition(at);
        ScreenTests.idle();
        ScreenTests.layout(home);
        // findViewByPosition yields null for an unlaid position, hence the scroll, idle and layout
        // first.
        return posts(home).getLayoutManager().findViewByPosition(at);
    }

    @Test
    public void loggedOutItAsksToLogInAndTheTopBarOpensTheSettings() {
        HomeActivity home = openProfile(null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.profile_not_login).getVisibility());
        home.findViewById(R.id.not_login_to_login_btn).performClick();
        ScreenTests.idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ViewGroup topBar = home.findViewById(R.id.profile_topbar_view);
        topBar.findViewById(R.id.top_bar_start_btn_view_id).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(ScreenTests.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUserInfoAndTheOwnPostsComeTwentyAPageThenTheNextAtTheEnd() {
        // These 22 posts come on top of the user's three seeded ones, 25 in all: a first page of
        // 20 and a second of 5.
        for (int i = 0; i < 22; i++) {
            ScreenSeed.addPost("1001", 2, "img_red.png", null, 64, 64);
        }
        HomeActivity home = openProfile("1001");
        // The post count text appears only once the user info has loaded, so this wait also covers
        // the name, id and description checked below.
        assertTrue(ScreenTests.waitFor(() -> "25".equals(text(home, R.id.profile_user_post_count_tv))));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.profile_not_login).getVisibility());
        assertEquals("Mia", text(home, R.id.profile_user_name_tv));
        assertEquals("ID: 1001", text(home, R.id.profile_user_id_tv));
        assertEquals("memes all day", text(home, R.id.profile_user_desc_tv));
        assertTrue(ScreenTests.waitFor(() -> titles(home).size() == 20));

        HomeStart.scrollToEnd(home, posts(home));
        assertTrue(ScreenTests.waitFor(() -> titles(home).size() == 25));
        // The seeded "red mood" stays last while the added posts come ahead of it.
        assertEquals("red mood", titles(home).get(24));
        // the last page came: no more is asked for
        HomeStart.scrollToEnd(home, posts(home));
        // Gives any further page request a second to land; the count must still be 25.
        ScreenTests.idleFor(1000);
        assertEquals(25, titles(home).size());
    }

    @Test
    public void aCardLikesDeletesTheOwnPostAndTakesBackWhatTheDetailChanged() {
        HomeActivity home = openProfile("1001");
        // The user's seeded posts, listed in this order.
        assertTrue(ScreenTests.waitFor(() -> titles(home).equals(List.of("cyan flash", "moving on", "red mood"))));

        View moving = card(home, "moving on");
        moving.findViewById(R.id.feed_item_like_btn).performClick();
        // The like goes to the backend; "5007" is the seed's id of the "moving on" post.
        assertTrue(ScreenTests.waitFor(() -> ScreenSeed.photoLikedBy("5007", "1001")));
        assertEquals("1", ((TextView) moving.findViewById(R.id.feed_item_like_num)).getText().toString());

        card(home, "cyan flash").findViewById(R.id.feed_item_more).performClick();
        // The first item of the more menu deletes the post, which the backend records and the list
        // drops.
        menu(home, 0);
        assertTrue(ScreenTests.waitFor(() -> ScreenSeed.photoDeleted("5011")));
        assertTrue(ScreenTests.waitFor(() -> titles(home).equals(List.of("moving on", "red mood"))));

        // the detail page likes the post; back, the card shows it
        card(home, "red mood").findViewById(R.id.feed_item_title).performClick();
        // The title tap starts the detail for a result. The test builds that activity from the
        // same intent and later feeds its result back through receiveResult, or home would never
        // see it.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        DetailActivity detail = ScreenTests.show(DetailActivity.class, started.intent).get();
        ScreenTests.waitFor(() -> detail.findViewById(R.id.detail_like_btn) != null);
        ScreenTests.layout(detail);
        detail.findViewById(R.id.detail_like_btn).performClick();
        assertTrue(ScreenTests.waitFor(() -> ScreenSeed.photoLikedBy("5001", "1001")));
        detail.onBackPressed();
        shadowOf(home).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        ScreenTests.idle();
        // The count of 3 shows the card took the detail's result without reloading the list.
        assertEquals("3", ((TextView) card(home, "red mood").findViewById(R.id.feed_item_like_num)).getText().toString());
    }

    /** Taps the item of the more menu just asked for. */
    private static void menu(HomeActivity home, int index) {
        // Executing pending transactions attaches the "more_dialog" fragment, so its list item can
        // be clicked at once.
        home.getSupportFragmentManager().executePendingTransactions();
        ScreenTests.clickListItem(home, "more_dialog", index);
    }

    @SuppressWarnings("unchecked")
    private static List<MediaType> downloads(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.profile_download_recycler_list);
        // Empty until the downloads tab has given the list an adapter.
        return list.getAdapter() == null ? List.of() : ((KwaiRecyclerAdapter) list.getAdapter()).getInnerItemDataList();
    }

    private static View download(HomeActivity home, int index) {
        ScreenTests.layout(home);
        RecyclerView list = home.findViewById(R.id.profile_download_recycler_list);
        return list.getLayoutManager().findViewByPosition(index);
    }

    private static void profileTab(HomeActivity home, int index) {
        // The tab layout's first child is the strip holding one view per tab; index 1 is the
        // downloads tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.profile_tab_layout)).getChildAt(0);
        strip.getChildAt(index).performClick();
        ScreenTests.idle();
    }

    @Test
    public void downloadsPauseResumeDeleteAndOpenThePreview() throws Exception {
        // the DCIM folder a device has
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        HomeActivity home = openProfile("1001");
        assertTrue(ScreenTests.waitFor(() -> titles(home).size() == 3));
        // the network stalls: the server takes the requests and sends nothing
        int port = URI.create(System.getProperty(BackendServer.BASE_URL_PROPERTY)).getPort();
        BackendServer.stop();
        // The operating system queues connections to this socket, but nothing reads or answers
        // them, so both downloads stay in progress inside the block.
        try (ServerSocket stalled = new ServerSocket(port)) {
            card(home, "cyan flash").findViewById(R.id.feed_item_download_btn).performClick();
            card(home, "red mood").findViewById(R.id.feed_item_download_btn).performClick();
            profileTab(home, 1);
            assertTrue(ScreenTests.waitFor(() -> downloads(home).size() == 2));
            assertEquals(ScreenTests.app().getString(R.string.download_state_downloading),
                    ((TextView) download(home, 0).findViewById(R.id.textDownloadStatus)).getText().toString());

            // tap pauses
            download(home, 0).performClick();
            assertTrue(ScreenTests.waitFor(() -> ScreenTests.app().getString(R.string.download_state_suspend).equals(
                    ((TextView) download(home, 0).findViewById(R.id.textDownloadStatus)).getText().toString())));
            // long press deletes
            String kept = ((MediaType.Downloading) downloads(home).get(1)).getUrl();
            download(home, 0).performLongClick();
            menu(home, 0);
            assertTrue(ScreenTests.waitFor(() -> downloads(home).size() == 1));
            assertEquals(kept, ((MediaType.Downloading) downloads(home).get(0)).getUrl());
            // Pausing the remaining download before the server returns keeps it from finishing
            // until the tap below resumes it.
            download(home, 0).performClick();
            assertTrue(ScreenTests.waitFor(() -> ((MediaType.Downloading) downloads(home).get(0)).state == DownloadState.Paused));
        }
        // Closing the try block freed the port, so the backend restarts on the same address the
        // downloads use.
        BackendServer.start(port);
        // tap resumes: the file is saved and listed
        download(home, 0).performClick();
        // Completion replaces the downloading entry, so the list still holds one item, now a
        // Completed one.
        assertTrue(ScreenTests.waitFor(() -> downloads(home).size() == 1 && downloads(home).get(0) instanceof MediaType.Completed));
        download(home, 0).performClick();
        Intent preview = shadowOf(ScreenTests.app()).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the path of the saved file, which must exist on disk.
        assertTrue(new File(preview.getStringExtra("PREVIEW_PHOTO_PATH")).isFile());
    }
}

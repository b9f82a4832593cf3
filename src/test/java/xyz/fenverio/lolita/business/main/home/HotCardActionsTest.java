/*
 * Drives the hot list on the home screen under Robolectric: each test clicks a view on a card,
 * picked by adapter index, and checks the result through started intents, toast text, the card's
 * own views, the feed beans behind the list and the records the backend seed keeps. Every test
 * opens a fresh home screen through HomeScreens.open. The tearDown releases the shared player,
 * closes the screens, logs out and stops the backend, so nothing carries over into the next test.
 * The started helper drains Robolectric's queue of started activities, so one call uses up every
 * intent up to its match, and a second search needs a new click. The abGroup helper rewrites the
 * stored AB config and makes the library read it again, which lets a test switch an experiment
 * partway through.
 */
package xyz.fenverio.lolita.business.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.google.gson.Gson;

import java.lang.reflect.Method;

import backend.BackendServer;
import backend.ScreenSeed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.ScreenTests;
import xyz.fenverio.lolita.business.TestImages;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.main.profile.ProfileFragment;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

/**
 * The hot feed's cards against the backend replacement: like (login rule, AB switch), follow,
 * author, the more menu, detail and the results coming back, download and share.
 * First page: 5012 image (1004), 5011 GIF (1001), 5010 image (1003), 5009 video (1002), ...
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class HotCardActionsTest {

    @After
    public void tearDown() {
        // The player comes from a static getInstance, so it lives on after the screens close;
        // releasing it keeps one test's current photo id out of the next test's checks.
        xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager.getInstance().releasePlayer();
        ScreenTests.closeAll();
        ScreenTests.logout();
        BackendServer.stop();
    }

    private static View view(HomeActivity home, int index, int id) {
        // The card is looked up again on every call because the list changes under the test: after
        // a deletion or dislike, index 0 is a different photo, so a held view would point at a
        // stale card.
        return HomeScreens.card(home, HomeScreens.hotList(home, 0), index).findViewById(id);
    }

    /** The next started activity of the type, skipping others; null when there is none. */
    private static Intent started(Class<? extends Activity> type) {
        // Each getNextStartedActivity removes the intent it returns, so intents of other types
        // that come before the match are thrown away; the queue returns null once it is empty,
        // which ends the loop.
        for (Intent next = shadowOf(ScreenTests.app()).getNextStartedActivity(); next != null;
                next = shadowOf(ScreenTests.app()).getNextStartedActivity()) {
            // Intents without a component, such as a share chooser, are skipped rather than
            // compared.
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The AB config an earlier start stored, with the experiment in the group. */
    private static void abGroup(String name, int group) throws Exception {
        // The stored JSON holds a single experiment with the given name and group, effective now
        // and with empty params; each call overwrites the same key, so a second call switches the
        // group instead of adding a second experiment.
        SharedStorage.getApplyPrefs("ab_test_file").putString("ab_test_json_data", "{\"result\":1,\"experiments\":[{\"name\":\""
                + name + "\",\"group\":" + group + ",\"effective_type\":\"now\",\"params\":{}}]}");
        // prepareReader is private and is called with a null target, so it is static; calling it
        // makes the library read the config just written instead of whatever it read at startup.
        Method prepare = com.android.kwai.foundation.ab.KwaiAB.class.getDeclaredMethod("prepareReader");
        prepare.setAccessible(true);
        prepare.invoke(null);
    }

    @Test
    public void aLikeNeedsLoginUnlessTheAbSwitchRemovesTheRule() throws Exception {
        // Group 0 keeps the login rule; no one is logged in here, and card 0 is photo 5012, which
        // starts with one like.
        abGroup("remove_login_restrict_for_like", 0);
        HomeActivity home = HomeScreens.open();
        TextView count = (TextView) view(home, 0, R.id.feed_item_like_num);
        assertEquals("1", count.getText().toString());
        // Without a login the click starts LoginActivity and leaves the count at "1".
        view(home, 0, R.id.feed_item_like_btn).performClick();
        assertNotNull(started(LoginActivity.class));
        assertEquals("1", count.getText().toString());

        // the switch on: liked without login (the server's refusal is not waited for)
        abGroup("remove_login_restrict_for_like", 1);
        // In group 1 the same click likes at once: the count goes from 1 to 2 and the bean in the
        // list is marked liked. The server's answer is never awaited.
        view(home, 0, R.id.feed_item_like_btn).performClick();
        assertEquals("2", count.getText().toString());
        assertTrue(HomeScreens.feeds(HomeScreens.hotList(home, 0)).get(0).getPhoto().isLiked);
    }

    @Test
    public void aSignedInLikeAndFollowReachTheServer() {
        // User 1003 likes 5012, which 1004 posted; the seed is polled because the request runs off
        // the main thread.
        ScreenTests.login("1003");
        HomeActivity home = HomeScreens.open();
        view(home, 0, R.id.feed_item_like_btn).performClick();
        assertTrue(ScreenTests.waitFor(() -> ScreenSeed.photoLikedBy("5012", "1003")));
        assertEquals("2", ((TextView) view(home, 0, R.id.feed_item_like_num)).getText().toString());

        TextView follow = (TextView) view(home, 0, R.id.feed_item_follow_btn_tv);
        follow.performClick();
        assertTrue(ScreenTests.waitFor(() -> ScreenSeed.follows("1003", "1004")));
        // The label changes only after the server's reply, so it is polled as well rather than
        // checked right after the click.
        assertTrue(ScreenTests.waitFor(() -> home.getString(R.string.feed_item_following_btn_text).contentEquals(follow.getText())));
    }

    @Test
    public void aRefusedFollowShowsTheServersMessageAndTheButtonWorksAgain() {
        ScreenTests.login("1003");
        HomeActivity home = HomeScreens.open();
        // The block is seeded after the list has loaded, so only the follow request meets it.
        backend.HomeSeed.block("1004", "1003");
        TextView follow = (TextView) view(home, 0, R.id.feed_item_follow_btn_tv);
        follow.performClick();
        // The app's toasts carry a custom view, so the text is read from its widget_toast_text;
        // getLatestToast stays null until some toast is shown, hence the null check inside the
        // poll.
        assertTrue(ScreenTests.waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
                && "This user is not available".contentEquals(((TextView) org.robolectric.shadows.ShadowToast.getLatestToast()
                .getView().findViewById(R.id.widget_toast_text)).getText())));
        // After the refusal the button is clickable again, shows the "+" follow label again, and
        // the bean stays not following.
        assertTrue(follow.isClickable());
        assertEquals("+" + home.getString(R.string.feed_item_follow_btn_text), follow.getText().toString());
        assertFalse(HomeScreens.feeds(HomeScreens.hotList(home, 0)).get(0).getUser().isFollowing());
    }

    @Test
    public void theAuthorOpensTheirProfileOrTheOwnPage() {
        // User 1001 is the author of the GIF 5011 at index 1; the avatar on card 0 belongs to
        // 1004.
        ScreenTests.login("1001");
        HomeActivity home = HomeScreens.open();
        view(home, 0, R.id.feed_item_avatar).performClick();
        Intent guest = started(GuestProfileActivity.class);
        assertEquals("1004", guest.getStringExtra("EXTRA_KEY_USERID"));

        // Tapping one's own name opens the profile tab inside the same activity instead of
        // starting a guest profile; the 200 ms idle lets the fragment switch run before the lookup
        // by the "page_profile" tag.
        view(home, 1, R.id.feed_item_name).performClick();
        ScreenTests.idleFor(200);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("page_profile") instanceof ProfileFragment);
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("page_profile").isHidden());
        // the profile page's own replies arrive before it closes
        ScreenTests.idleFor(1000);
    }

    /** The item of the card's more menu. */
    private static void more(HomeActivity home, int index, int item) {
        // Pending transactions are run so that the dialog tagged "more_dialog" exists before
        // clickListItem looks for it; item 0 deletes an own post or dislikes another's, and item 1
        // reports.
        view(home, index, R.id.feed_item_more).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        ScreenTests.clickListItem(home, "more_dialog", item);
    }

    @Test
    public void theMoreMenuDeletesOwnPostsDislikesAndReportsOthers() {
        ScreenTests.login("1001");
        HomeActivity home = HomeScreens.open();
        RecyclerView list = HomeScreens.hotList(home, 0);
        // own GIF 5011: delete
        more(home, 1, 0);
        // The deletion is polled twice, once in the seed and once in the list, because neither
        // happens within the click.
        assertTrue(ScreenTests.waitFor(() -> ScreenSeed.photoDeleted("5011")));
        assertTrue(ScreenTests.waitFor(() -> !HomeScreens.ids(list).contains("5011")));

        // another's 5012: not liked, gone from the list only
        more(home, 0, 0);
        // The dislike removes 5012 from the list straight away, which leaves 5010 first, while the
        // server still has the photo.
        assertEquals("5010", HomeScreens.ids(list).get(0));
        assertFalse(ScreenSeed.photoDeleted("5012"));

        // report: the report page for the photo
        more(home, 0, 1);
        // The report page is a web activity; the bundle's string form is searched because the
        // photo id sits somewhere inside its extras.
        Intent report = started(KwaiWebViewActivity.class);
        assertTrue(String.valueOf(report.getExtras()).contains("photo_id=5010"));
    }

    @Test
    public void detailOpensFromTheCardAndItsResultsUpdateTheList() {
        // No login here, so the avatar later opens a guest profile rather than the own page.
        HomeActivity home = HomeScreens.open();
        RecyclerView list = HomeScreens.hotList(home, 0);
        view(home, 0, R.id.feed_item_img).performClick();
        Intent detail = started(DetailActivity.class);
        assertNotNull(detail);

        // back from detail with more comments: the card's counts follow
        Feed changed = new Gson().fromJson(new Gson().toJson(HomeScreens.feeds(list).get(0)), Feed.class);
        // changed is a Gson round-trip copy of the first bean, so setting 7 leaves the list's bean
        // at its old count; the asserts below pass only if the result is really applied.
        changed.getCount().commentCount = 7;
        // receiveResult delivers the result to the activity against the intent it started; tab id
        // 1 addresses the hot list checked here, and index 0 names the card to update.
        shadowOf(home).receiveResult(detail, Activity.RESULT_OK, new Intent()
                .putExtra("RESULT_EXTRA_KEY_FEED", new Gson().toJson(changed))
                .putExtra("RESULT_EXTRA_KEY_FEED_INDEX", 0)
                .putExtra("RESULT_EXTRA_KEY_TAB_ID", 1));
        // Handling the result posts work to the main looper, so the list is read only after
        // idling.
        ScreenTests.idle();
        assertEquals(7, HomeScreens.feeds(list).get(0).getCount().commentCount);
        assertEquals("7", ((TextView) view(home, 0, R.id.feed_item_comment_num)).getText().toString());

        // deleted in detail: gone from the list
        view(home, 0, R.id.feed_item_img).performClick();
        detail = started(DetailActivity.class);
        // The same extras with the delete flag set remove the card at index 0 rather than update
        // it.
        shadowOf(home).receiveResult(detail, Activity.RESULT_OK, new Intent()
                .putExtra("RESULT_EXTRA_KEY_FEED", new Gson().toJson(changed))
                .putExtra("RESULT_EXTRA_KEY_FEED_INDEX", 0)
                .putExtra("RESULT_EXTRA_KEY_TAB_ID", 1)
                .putExtra("RESULT_EXTRA_KEY_DELETE_FLAG", true));
        ScreenTests.idle();
        assertFalse(HomeScreens.ids(list).contains("5012"));

        // back from the author's profile (1001): the card at the position is replaced
        view(home, 0, R.id.feed_item_avatar).performClick();
        Intent guest = started(GuestProfileActivity.class);
        Feed followed = new Gson().fromJson(new Gson().toJson(HomeScreens.feeds(list).get(0)), Feed.class);
        followed.getUser().setFollowing(true);
        // The profile's result names the card with RESULT_EXTRA_KEY_POSITION, not the detail
        // screen's FEED_INDEX key, and the bean at that position is replaced with the one sent.
        shadowOf(home).receiveResult(guest, Activity.RESULT_OK, new Intent()
                .putExtra("RESULT_EXTRA_KEY_FEED", new Gson().toJson(followed))
                .putExtra("RESULT_EXTRA_KEY_POSITION", 0)
                .putExtra("RESULT_EXTRA_KEY_TAB_ID", 1));
        ScreenTests.idle();
        assertTrue(HomeScreens.feeds(list).get(0).getUser().isFollowing());
    }

    /**
     * Native graphics mode makes Bitmap and Canvas work on real pixels instead of Robolectric's
     * legacy stubs.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void downloadQueuesTheMediaAndShareHandsItToTheSystem() {
        // Storage permissions are granted beforehand, so the download goes straight to its
        // "downloading" toast.
        shadowOf(ScreenTests.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = HomeScreens.open();
        view(home, 0, R.id.feed_item_download_btn).performClick();
        ScreenTests.idle();
        assertEquals(home.getString(R.string.toast_downloading), ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast()
                .getView().findViewById(R.id.widget_toast_text)).getText().toString());

        view(home, 0, R.id.feed_item_share_btn).performClick();
        // A one-element array lets the lambda hand the intent back, because locals a lambda
        // captures must be effectively final.
        Intent[] share = new Intent[1];
        assertTrue(ScreenTests.waitFor(() -> {
            // Each poll takes one started activity; anything that is not a chooser is dropped, and
            // the first chooser is kept.
            Intent next = shadowOf(ScreenTests.app()).getNextStartedActivity();
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                share[0] = next;
            }
            return share[0] != null;
        }));
        // The chooser wraps the actual send intent in EXTRA_INTENT, so the action is read from
        // there.
        Intent send = share[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void aVideoCardPlaysInTheSharedPlayer() {
        // Scrolling to position 3 binds the video card, so its views exist for the lookup below.
        HomeActivity home = HomeScreens.open();
        RecyclerView list = HomeScreens.hotList(home, 0);
        // the video 5009: its play button plays it in the shared player
        list.scrollToPosition(3);
        // the platform player (shadowed here) plays the feed's video as a 3 s clip
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                ScreenTests.app(), android.net.Uri.parse(String.valueOf(xyz.fenverio.lolita.framework.data.ImageUrls.getUri(
                        HomeScreens.feeds(list).get(3))))), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 100));
        // Robolectric's ShadowMediaPlayer plays only data sources registered through addMediaInfo,
        // so the media info above, 3000 ms long with a 100 ms preparation delay, is added before
        // the play button is touched.
        View player = view(home, 3, R.id.feed_item_video_view);
        player.findViewById(R.id.video_play_btn).performClick();
        ScreenTests.idle();
        // The shared player reports the photo it is now playing, which proves that the card handed
        // its video to it.
        assertEquals("5009", xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager.getInstance().getCurrentPhotoId());
    }

    @Test
    public void aGifCardsTapStartsAndStopsItsAnimation() {
        // animated GIFs as a device decodes them (the library's native GIF support is not on the JVM)
        TestImages.withAnimatedGifs(ScreenTests.app());
        // The finally block restores the default image setup even when an assertion fails, so
        // later tests never see animated GIFs.
        try {
            HomeActivity home = HomeScreens.open();
            // the GIF 5011: its play control shows once the still cover is shown
            View play = view(home, 1, R.id.feed_item_play_ctl);
            com.kwai.android.image.KwaiImageView cover = (com.kwai.android.image.KwaiImageView) view(home, 1, R.id.feed_item_img);
            // the host's window stays GONE to its views, which keeps a card's drawable hidden and its
            // image not asked for (a device shows it with the window): shown as on screen, again after
            // each layout that attaches the card anew (as the play control's showing asks for)
            assertTrue(ScreenTests.waitFor(() -> {
                // A single poll can find the cover not yet drawn, so the visibility is pushed
                // again on every poll until the play control shows and the controller has an
                // animatable.
                cover.onVisibilityAggregated(cover.isShown());
                return play.getVisibility() == View.VISIBLE && cover.getController().getAnimatable() != null;
            }));
            // The animatable is captured once, so both taps below are checked against the same
            // animation.
            android.graphics.drawable.Animatable animation = cover.getController().getAnimatable();
            assertFalse(animation.isRunning());

            // A tap toggles the animation: starting it hides the play control, and a second tap
            // stops it and shows the control again.
            cover.performClick();
            assertTrue(animation.isRunning());
            assertEquals(View.INVISIBLE, play.getVisibility());
            cover.performClick();
            assertFalse(animation.isRunning());
            assertEquals(View.VISIBLE, play.getVisibility());
        } finally {
            TestImages.asTheAppStartsThem(ScreenTests.app());
        }
    }
}

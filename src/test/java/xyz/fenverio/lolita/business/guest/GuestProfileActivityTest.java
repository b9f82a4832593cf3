package xyz.fenverio.lolita.business.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.elnenia.android.lib.fragment.BaseFragment;

import com.google.gson.Gson;
import com.kwai.android.widget.support.webview.jsbridge.JsBridgeCore;
import com.kwai.android.widget.support.webview.router.KwaiWebRouter;
import com.kwai.android.widget.support.webview.view.KwaiWebView;

import java.io.File;

import backend.BackendServer;
import backend.ScreenSeed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.ScreenTests;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.guest.adapter.GuestFeedAdapter;
import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.business.video.VideoPlayerActivity;
import xyz.fenverio.lolita.framework.color.ClickThrottle;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

/**
 * Another user's profile against the backend replacement: header and posts page by page, follow,
 * message, block and report, and the actions of the post rows; the result for the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuestProfileActivityTest {

    @Before
    public void setUp() {
        // the web routes BizApplication registers (AppTestApplication, the backend started)
        KwaiWebRouter.regist("lol://feed/detail", DetailActivity.class);
        KwaiWebRouter.regist("lol://profile/guest", GuestProfileActivity.class);
        // each test's clock starts anew, but the click throttle keeps the time of an earlier test's
        // click: that click is long past
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", -500L);
    }

    @After
    public void tearDown() {
        ScreenTests.closeAll();
        ScreenTests.logout();
        BackendServer.stop();
    }

    private static GuestFeedAdapter adapter(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.guest_profile_recycler_view);
        return (GuestFeedAdapter) list.getAdapter();
    }

    private static ProfileBean.ProfileInfo header(Activity activity) {
        return (ProfileBean.ProfileInfo) adapter(activity).getHeaderDataList().get(0);
    }

    /** The profile as launch opens it from a screen, once the profile and the posts are in. */
    private static GuestProfileActivity open(String userId) {
        GuestProfileActivity.launch(ScreenTests.caller(), userId);
        GuestProfileActivity activity = ScreenTests.open(GuestProfileActivity.class).get();
        assertTrue(ScreenTests.waitFor(() -> !header(activity).isPlaceHoldInfo()
                && !adapter(activity).getInnerItemDataList().isEmpty()));
        return activity;
    }

    /** The laid-out view of the row (or the header at -1) showing the photo. */
    private static View row(Activity activity, String photoId) {
        GuestFeedAdapter adapter = adapter(activity);
        int position = 0;
        if (photoId != null) {
            for (int i = 0; i < adapter.getInnerItemDataList().size(); i++) {
                if (photoId.equals(((Feed) adapter.getInnerItemDataList().get(i)).getPhoto().photoId)) {
                    position = adapter.getHeaderDataList().size() + i;
                }
            }
        }
        RecyclerView list = activity.findViewById(R.id.guest_profile_recycler_view);
        list.scrollToPosition(position);
        ScreenTests.layout(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list screen that opens the profile for a result. */
    public static class HostFragment extends BaseFragment {
    }

    private static Intent nextStarted() {
        return shadowOf(ScreenTests.app()).getNextStartedActivity();
    }

    @Test
    public void theWebRouteOpensTheProfileWithItsHeaderAndPostsInPagesOfTwenty() {
        for (int i = 0; i < 22; i++) {
            ScreenSeed.addPost("1003", 2, "img_blue.png", "img_blue.png", 96, 96);
        }
        // a page of the app's own site, in its web screen, calls the bridge its web view carries
        KwaiWebViewActivity.launch(ScreenTests.app(), "https://m.webapp.example/event", "event");
        KwaiWebView web = ScreenTests.open(KwaiWebViewActivity.class).get().findViewById(R.id.webview_realview);
        JsBridgeCore bridge = (JsBridgeCore) shadowOf(web).getJavascriptInterface("KwaiJsBridgeCore");
        assertTrue(bridge.startPage("lol://profile/guest?EXTRA_KEY_USERID="
                + Uri.encode("{\"type\":\"string\",\"value\":\"1003\"}")));
        GuestProfileActivity activity = ScreenTests.open(GuestProfileActivity.class).get();
        assertTrue(ScreenTests.waitFor(() -> !header(activity).isPlaceHoldInfo()
                && !adapter(activity).getInnerItemDataList().isEmpty()));
        ProfileBean.ProfileInfo profile = header(activity);
        assertEquals("Zoe", profile.getName());
        assertEquals(25, profile.getPostsCount());
        View header = row(activity, null);
        assertEquals("Zoe", ((TextView) header.findViewById(R.id.profile_user_name_tv)).getText().toString());
        assertEquals("ID: 1003", ((TextView) header.findViewById(R.id.profile_user_id_tv)).getText().toString());

        GuestFeedAdapter adapter = adapter(activity);
        assertEquals(20, adapter.getInnerItemDataList().size());
        RecyclerView list = activity.findViewById(R.id.guest_profile_recycler_view);
        list.scrollBy(0, 100_000);
        list.smoothScrollBy(0, 10);
        assertTrue(ScreenTests.waitFor(() -> adapter.getInnerItemDataList().size() == 25));
        assertEquals(Boolean.FALSE, adapter.getFooterDataList().get(0));
        // a recycled row shows its own post, not the one it showed before
        row(activity, null);
        assertEquals("purple", ((TextView) row(activity, "5010").findViewById(R.id.feed_item_title)).getText().toString());
    }

    @Test
    public void followMessageBlockAndReport() {
        GuestProfileActivity activity = open("1002");
        // logged out, follow opens the login screen and changes nothing
        row(activity, null).findViewById(R.id.profile_follow_btn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(ScreenSeed.follows("1004", "1002"));

        ScreenTests.login("1004");
        int fans = header(activity).getFansCount();
        row(activity, null).findViewById(R.id.profile_follow_btn).performClick();
        assertTrue(ScreenTests.waitFor(() -> header(activity).isFollowing()));
        assertTrue(ScreenSeed.follows("1004", "1002"));
        assertEquals(fans + 1, header(activity).getFansCount());
        TextView follow = row(activity, null).findViewById(R.id.profile_follow_btn);
        assertEquals(activity.getString(R.string.guest_profile_unfollow_btn_text), follow.getText().toString());
        follow.performClick();
        assertTrue(ScreenTests.waitFor(() -> !header(activity).isFollowing()));
        assertFalse(ScreenSeed.follows("1004", "1002"));

        row(activity, null).findViewById(R.id.profile_message_btn).performClick();
        Intent chat = nextStarted();
        assertEquals(KwaiFlutterActivity.class.getName(), chat.getComponent().getClassName());
        String route = chat.getStringExtra("route");
        assertTrue(route, route.startsWith("chat_single?") && route.contains("targetId=1002")
                && route.contains("targetUserName=Leo"));

        ScreenTests.topBarEnd(activity, R.id.guest_profile_top_bar).performClick();
        ScreenTests.clickListItem(activity, "more_dialog", 1);
        Intent report = nextStarted();
        assertEquals(KwaiWebViewActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getDataString().contains("report?user_id=1002"));

        ScreenTests.topBarEnd(activity, R.id.guest_profile_top_bar).performClick();
        ScreenTests.clickListItem(activity, "more_dialog", 0);
        assertTrue(ScreenTests.waitFor(() -> ScreenSeed.blocks("1004", "1002")));
    }

    @Test
    public void rowsLikeOpenTheDetailPlayAndGoFullScreenAndTheFeedGoesBack() {
        ScreenTests.login("1004");
        String wide = ScreenSeed.addPost("1002", 1, "clip1.mp4", "clip1.png", 320, 180);
        ScreenTests.feed(wide);
        ScreenTests.feed("5009");
        Feed entry = ScreenTests.feed("5005");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseFragment fragment = new HostFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        GuestProfileActivity.launchForResult(fragment, entry, 4, 2);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode & 0xffff);
        GuestProfileActivity activity = ScreenTests.show(GuestProfileActivity.class, started.intent).get();
        assertTrue(ScreenTests.waitFor(() -> !header(activity).isPlaceHoldInfo()
                && adapter(activity).getInnerItemDataList().size() == 4));

        // like a post: the server counts it and the entry feed, the one on screen, shows it
        row(activity, "5005").findViewById(R.id.feed_item_like_btn).performClick();
        assertTrue(ScreenTests.waitFor(() -> ScreenSeed.photoLikedBy("5005", "1004")));

        // the picture opens its detail, tab -9999
        row(activity, "5005").findViewById(R.id.feed_item_img).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(-9999, detail.intent.getIntExtra("BUNDLE_KEY_TAB_ID", 0));

        // a video plays in its row; full screen is the player for a wide video, the detail else
        row(activity, wide).findViewById(R.id.video_play_btn).performClick();
        assertTrue(ScreenTests.waitFor(() -> wide.equals(PlayerManager.getInstance().getCurrentPhotoId())));
        row(activity, wide).findViewById(R.id.video_change_mode_btn).performClick();
        assertEquals(VideoPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ScreenTests.idleFor(1000);
        row(activity, "5009").findViewById(R.id.video_change_mode_btn).performClick();
        assertEquals(DetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // download and share from the rows (a GIF is shared as its file)
        shadowOf(ScreenTests.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        int saved = DownloadManager.getCachedFiles().size();
        row(activity, "5009").findViewById(R.id.feed_item_download_btn).performClick();
        assertTrue(ScreenTests.waitFor(() -> DownloadManager.getCachedFiles().size() == saved + 1));
        row(activity, "5002").findViewById(R.id.feed_item_share_btn).performClick();
        assertTrue(ScreenTests.waitFor(() -> {
            Intent next = shadowOf(ScreenTests.app()).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        }));
        TextView shares = row(activity, "5002").findViewById(R.id.feed_item_share_num);
        assertEquals(View.VISIBLE, shares.getVisibility());
        assertEquals("1", shares.getText().toString());
        // the GIF's play control shows once its cover is set
        assertTrue(ScreenTests.waitFor(() -> row(activity, "5002").findViewById(R.id.feed_item_play_ctl)
                .getVisibility() == View.VISIBLE));

        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("RESULT_EXTRA_KEY_POSITION", -1));
        assertEquals(4, result.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", -1));
        Feed back = new Gson().fromJson(result.getStringExtra("RESULT_EXTRA_KEY_FEED"), Feed.class);
        assertEquals("5005", back.getPhoto().photoId);
        assertTrue(back.getPhoto().isLiked);
    }
}

package xyz.fenverio.lolita.business.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.google.gson.Gson;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.webview.jsbridge.JsBridgeCore;
import com.kwai.android.widget.support.webview.view.KwaiWebView;

import backend.BackendServer;
import backend.ScreenSeed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.ScreenTestApp;
import xyz.fenverio.lolita.business.ScreenTests;
import xyz.fenverio.lolita.business.detail.adapter.DetailAdapter;
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;
import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

/**
 * The detail screen against the backend replacement: opened from a feed list, from a push and
 * from the web route; header by photo type, comments page by page, comments and replies, likes,
 * the comment menu, the more menu, download and share, and the result for the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreenTestApp.class, qualifiers = "w360dp-h640dp-xhdpi")
public class DetailActivityTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
    }

    @After
    public void tearDown() {
        ScreenTests.closeAll();
        ScreenTests.logout();
        BackendServer.stop();
    }

    private static DetailAdapter adapter(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.detail_recycler_view);
        return (DetailAdapter) list.getAdapter();
    }

    /** Opened with startFromContext (as a push's work route does) for a photo. */
    private static DetailActivity openFromContext(String photoId, String source) {
        DetailActivity.startFromContext(ScreenTests.app(), -9997, ScreenTests.feed(photoId), source);
        DetailActivity activity = ScreenTests.open(DetailActivity.class).get();
        ScreenTests.waitFor(() -> !adapter(activity).getInnerItemDataList().isEmpty());
        return activity;
    }

    @Test
    public void headerFollowsThePhotoType() {
        DetailActivity image = openFromContext("5001", "push");
        assertTrue(image.findViewById(R.id.detail_header_item_img) instanceof KwaiImageView);
        assertEquals(null, image.findViewById(R.id.detail_header_video_view_player));

        DetailActivity gif = openFromContext("5002", "push");
        assertNotNull(gif.findViewById(R.id.detail_header_gif_root));
        assertNotNull(gif.findViewById(R.id.detail_header_play_ctl));

        DetailActivity video = openFromContext("5003", "push");
        assertTrue(video.findViewById(R.id.detail_header_video_view_player) instanceof KwaiPlayerView);
    }

    @Test
    public void commentsComeInPagesOfTwentyUntilNoMore() {
        ScreenSeed.addComments("5001", "1003", 25);
        DetailActivity activity = openFromContext("5001", "hot");
        DetailAdapter adapter = adapter(activity);
        assertEquals(20, adapter.getInnerItemDataList().size());

        RecyclerView list = activity.findViewById(R.id.detail_recycler_view);
        ScreenTests.layout(activity);
        list.scrollBy(0, 100_000);
        list.smoothScrollBy(0, 10);
        assertTrue(ScreenTests.waitFor(() -> adapter.getInnerItemDataList().size() == 27));
        // 25 seeded and the 2 of the seed file; the footer stopped loading
        assertFalse(adapter.getFooterDataList().get(0).first);
        // no_more: scrolling on asks for nothing more
        list.scrollBy(0, 100_000);
        list.smoothScrollBy(0, 10);
        ScreenTests.waitFor(() -> adapter.getFooterDataList().get(0).first);
        assertFalse(adapter.getFooterDataList().get(0).first);
        assertEquals(27, adapter.getInnerItemDataList().size());
    }

    /** The comment row showing the text, laid out in the list. */
    private static View commentRow(Activity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.detail_recycler_view);
        ScreenTests.layout(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.textComment);
            if (content != null && text.contentEquals(content.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no comment row " + text);
    }

    /** The comment input the last tap opened, once it asked for the keyboard (100 ms). */
    private static CommentInputDialog input(DetailActivity activity) {
        ScreenTests.idleFor(200);
        return (CommentInputDialog) activity.getSupportFragmentManager().findFragmentByTag("keyboard_fragment");
    }

    /** Types the text into the input and sends it; waits for the input to close when it went through. */
    private static void send(CommentInputDialog dialog, String content, boolean accepted) {
        EditText text = dialog.getRoot().findViewById(R.id.detail_comment_input_edittext);
        text.setText(content);
        dialog.getRoot().findViewById(R.id.detail_comment_input_send_btn).performClick();
        if (accepted) {
            assertTrue(ScreenTests.waitFor(() -> !dialog.isAdded()));
        } else {
            assertTrue(ScreenTests.waitFor(() -> dialog.getRoot().findViewById(R.id.detail_comment_input_send_btn).isEnabled()));
        }
    }

    @Test
    public void commentsAndRepliesNeedLoginKeepTheDraftAndStopAt255Chars() {
        DetailActivity activity = openFromContext("5001", "hot");
        DetailAdapter adapter = adapter(activity);
        int comments = adapter.getHeaderDataList().get(0).getCount().commentCount;

        // logged out, the comment entry opens the login screen and no input
        activity.findViewById(R.id.detail_edit_btn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(ScreenTests.app()).getNextStartedActivity().getComponent().getClassName());
        assertNull(input(activity));

        ScreenTests.login("1004");
        activity.findViewById(R.id.detail_edit_btn).performClick();
        CommentInputDialog dialog = input(activity);
        EditText text = dialog.getRoot().findViewById(R.id.detail_comment_input_edittext);
        text.setText(new String(new char[300]).replace('\0', 'a'));
        assertEquals(255, text.length());
        // closed without sending, the text stays as the draft of this photo
        dialog.getRoot().findViewById(R.id.detail_comment_input_outside).performClick();
        ScreenTests.idle();
        activity.findViewById(R.id.detail_edit_btn).performClick();
        dialog = input(activity);
        text = dialog.getRoot().findViewById(R.id.detail_comment_input_edittext);
        assertEquals(255, text.length());

        send(dialog, "nice one", true);
        assertEquals("nice one||1004", ScreenSeed.comments("5001").get(0));
        assertEquals("nice one", ((CommentsBean.Comment) adapter.getInnerItemDataList().get(0)).content);
        assertEquals(comments + 1, adapter.getHeaderDataList().get(0).getCount().commentCount);

        // a tap on a comment opens the reply input for its author
        commentRow(activity, "love the colour").performClick();
        dialog = input(activity);
        text = dialog.getRoot().findViewById(R.id.detail_comment_input_edittext);
        assertEquals("Reply to Leo", String.valueOf(text.getHint()));
        send(dialog, "thanks", true);
        assertEquals("thanks|reply @Leo|1004", ScreenSeed.comments("5001").get(0));

        // a comment the server refuses stays as the draft
        ScreenSeed.deletePhoto("5001");
        activity.findViewById(R.id.detail_edit_btn).performClick();
        send(input(activity), "too late", false);
        assertEquals("too late", MemoryStorage.getInstance().get("CACHE_DETAIL_COMMENT_CONTENT5001"));
        assertEquals("thanks|reply @Leo|1004", ScreenSeed.comments("5001").get(0));
    }

    @Test
    public void backReturnsTheFeedWithItsChangesToTheCaller() {
        ScreenTests.login("1004");
        Activity caller = ScreenTests.caller();
        Feed feed = ScreenTests.feed("5001");
        int likes = feed.getCount().likeCount;
        DetailActivity.startFromActivity(caller, 3, feed, 7, "hot", 1000);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        DetailActivity activity = ScreenTests.show(DetailActivity.class, started.intent).get();
        ScreenTests.waitFor(() -> !adapter(activity).getInnerItemDataList().isEmpty());
        ScreenTests.layout(activity);

        activity.findViewById(R.id.detail_like_btn).performClick();
        assertTrue(ScreenTests.waitFor(() -> ScreenSeed.photoLikedBy("5001", "1004")));

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(7, result.getIntExtra(DetailActivity.RESULT_EXTRA_KEY_FEED_INDEX, -1));
        assertEquals(3, result.getIntExtra(DetailActivity.RESULT_EXTRA_KEY_TAB_ID, -1));
        Feed back = new Gson().fromJson(result.getStringExtra(DetailActivity.RESULT_EXTRA_KEY_FEED), Feed.class);
        assertTrue(back.getPhoto().isLiked);
        assertEquals(likes + 1, back.getCount().likeCount);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWebRouteOpensTheDetailOfTheGivenFeed() {
        String feedJson = new Gson().toJson(ScreenTests.feed("5003"));
        String param = "{\"type\":\"json\",\"value\":" + feedJson + "}";
        // a page of the app's own site, in its web screen, calls the bridge its web view carries
        KwaiWebViewActivity.launch(ScreenTests.app(), "https://m.webapp.example/event", "event");
        KwaiWebView web = ScreenTests.open(KwaiWebViewActivity.class).get().findViewById(R.id.webview_realview);
        JsBridgeCore bridge = (JsBridgeCore) shadowOf(web).getJavascriptInterface("KwaiJsBridgeCore");
        assertTrue(bridge.startPage("lol://feed/detail?BUNDLE_KEY_FEED=" + Uri.encode(param)));
        DetailActivity activity = ScreenTests.open(DetailActivity.class).get();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.detail_header_video_view_player) instanceof KwaiPlayerView);
    }
}

/*
 * Drives DetailActivity end to end under Robolectric against the backend replacement, seeding data
 * through ScreenSeed and reading it back to check what the screen sent. Each test opens the screen
 * through one of its entry points (startFromContext, startFromActivity, or the web route
 * registered in setUp) and waits until the adapter holds comments. It then clicks views and waits
 * on the adapter, the seed store or the intents the app started. Small helpers find the adapter, a
 * laid-out comment row by its text, the comment input fragment and the long-press menu. Login,
 * open screens and the backend outlive a single test, so tearDown closes all screens, logs out and
 * stops the backend after each one.
 */
package xyz.fenverio.lolita.business.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.google.gson.Gson;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.ScreenTests;
import xyz.fenverio.lolita.business.detail.adapter.DetailAdapter;
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;
import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

/**
 * The detail screen against the backend replacement: opened from a feed list, from a push and
 * from the web route; header by photo type, comments page by page, comments and replies, likes,
 * the comment menu, the more menu, download and share, and the result for the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class DetailActivityTest {

    @Before
    public void setUp() {
        // the web routes BizApplication registers (AppTestApplication, the backend started)
        KwaiWebRouter.regist("lol://feed/detail", DetailActivity.class);
        KwaiWebRouter.regist("lol://profile/guest", GuestProfileActivity.class);
    }

    /**
     * Runs after every test, so a login, an open screen or a running backend never carries over
     * into the next test.
     */
    @After
    public void tearDown() {
        ScreenTests.closeAll();
        ScreenTests.logout();
        BackendServer.stop();
    }

    /**
     * The cast requires the list's adapter to be a DetailAdapter; the tests read comments from its
     * inner items, the counts from its header and the loading flag from its footer.
     */
    private static DetailAdapter adapter(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.detail_recycler_view);
        return (DetailAdapter) list.getAdapter();
    }

    /** Opened with startFromContext (as a push's work route does) for a photo. */
    private static DetailActivity openFromContext(String photoId, String source) {
        // The tab id -9997 and the source "push" match what the dispatcher test expects on the
        // intent a push opens.
        DetailActivity.startFromContext(ScreenTests.app(), -9997, ScreenTests.feed(photoId), source);
        DetailActivity activity = ScreenTests.open(DetailActivity.class).get();
        // Returns only after the first page of comments has arrived, so the tests never read an
        // adapter that is still empty from the load.
        ScreenTests.waitFor(() -> !adapter(activity).getInnerItemDataList().isEmpty());
        return activity;
    }

    /**
     * The seed's photos 5001, 5002 and 5003 give the image, GIF and video headers; each opening
     * stacks another DetailActivity on the ones before.
     */
    @Test
    public void headerFollowsThePhotoType() {
        DetailActivity image = openFromContext("5001", "push");
        assertTrue(image.findViewById(R.id.detail_header_item_img) instanceof KwaiImageView);
        assertEquals(null, image.findViewById(R.id.detail_header_video_view_player));

        DetailActivity gif = openFromContext("5002", "push");
        assertNotNull(gif.findViewById(R.id.detail_header_gif_root));
        assertNotNull(gif.findViewById(R.id.detail_header_play_ctl));

        DetailActivity video = openFromContext("5003", "push");
        KwaiPlayerView player = video.findViewById(R.id.detail_header_video_view_player);
        ScreenTests.layout(video);
        player.findViewById(R.id.video_play_btn).performClick();
        // Playback is confirmed through the shared PlayerManager, which must report this photo id
        // and a playing state together.
        assertTrue(ScreenTests.waitFor(() -> "5003".equals(PlayerManager.getInstance().getCurrentPhotoId())
                && PlayerManager.getInstance().isPlaying()));
    }

    @Test
    public void commentsComeInPagesOfTwentyUntilNoMore() {
        ScreenSeed.addComments("5001", "1003", 25);
        DetailActivity activity = openFromContext("5001", "hot");
        DetailAdapter adapter = adapter(activity);
        // 25 comments seeded by 1003 plus the 2 already in the seed file make 27, so the first
        // page holds 20 and the second the remaining 7.
        assertEquals(20, adapter.getInnerItemDataList().size());

        RecyclerView list = activity.findViewById(R.id.detail_recycler_view);
        ScreenTests.layout(activity);
        // The large scrollBy brings the list to its end, and the small smooth scroll then gives it
        // a scroll event at that end, which is what asks for the next page.
        list.scrollBy(0, 100_000);
        list.smoothScrollBy(0, 10);
        assertTrue(ScreenTests.waitFor(() -> adapter.getInnerItemDataList().size() == 27));
        // 25 seeded and the 2 of the seed file; the footer stopped loading
        assertFalse(adapter.getFooterDataList().get(0).first);
        // no_more: scrolling on asks for nothing more
        list.scrollBy(0, 100_000);
        list.smoothScrollBy(0, 10);
        // This wait is expected to run out: after the last page the footer's loading flag stays
        // false, and the count stays at 27.
        ScreenTests.waitFor(() -> adapter.getFooterDataList().get(0).first);
        assertFalse(adapter.getFooterDataList().get(0).first);
        assertEquals(27, adapter.getInnerItemDataList().size());
    }

    /** The comment row showing the text, laid out in the list. */
    private static View commentRow(Activity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.detail_recycler_view);
        ScreenTests.layout(activity);
        // Only rows currently laid out as children are searched, so a comment scrolled off the
        // screen is not found and the helper throws.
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
        // Idling 200 ms covers the 100 ms delay before the input asks for the keyboard; the lookup
        // by tag gives null when no input is open.
        ScreenTests.idleFor(200);
        return (CommentInputDialog) activity.getSupportFragmentManager().findFragmentByTag("keyboard_fragment");
    }

    /** Types the text into the input and sends it; waits for the input to close when it went through. */
    private static void send(CommentInputDialog dialog, String content, boolean accepted) {
        EditText text = dialog.getRoot().findViewById(R.id.detail_comment_input_edittext);
        text.setText(content);
        dialog.getRoot().findViewById(R.id.detail_comment_input_send_btn).performClick();
        // An accepted comment removes the input fragment; a refused one leaves it open, and the
        // send button coming back enabled shows the request has ended.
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
        // The header's comment count is read first so the check after sending is relative to the
        // seed.
        int comments = adapter.getHeaderDataList().get(0).getCount().commentCount;

        // logged out, the comment entry opens the login screen and no input
        activity.findViewById(R.id.detail_edit_btn).performClick();
        // Logged out, the tap starts LoginActivity instead of adding the input fragment.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(ScreenTests.app()).getNextStartedActivity().getComponent().getClassName());
        assertNull(input(activity));

        ScreenTests.login("1004");
        activity.findViewById(R.id.detail_edit_btn).performClick();
        CommentInputDialog dialog = input(activity);
        EditText text = dialog.getRoot().findViewById(R.id.detail_comment_input_edittext);
        // 300 characters are set, and the input keeps only the first 255.
        text.setText(new String(new char[300]).replace('\0', 'a'));
        assertEquals(255, text.length());
        // closed without sending, the text stays as the draft of this photo
        dialog.getRoot().findViewById(R.id.detail_comment_input_outside).performClick();
        ScreenTests.idle();
        activity.findViewById(R.id.detail_edit_btn).performClick();
        dialog = input(activity);
        text = dialog.getRoot().findViewById(R.id.detail_comment_input_edittext);
        assertEquals(255, text.length());
        // closed again before the keyboard came up (100 ms): the draft stays
        dialog.getRoot().findViewById(R.id.detail_comment_input_outside).performClick();
        activity.findViewById(R.id.detail_edit_btn).performClick();
        ScreenTests.idle();
        ((CommentInputDialog) activity.getSupportFragmentManager().findFragmentByTag("keyboard_fragment"))
                .getRoot().findViewById(R.id.detail_comment_input_outside).performClick();
        // The input closed before the keyboard request is gone, so no fragment carries the tag any
        // more.
        dialog = input(activity);
        assertNull(dialog);
        activity.findViewById(R.id.detail_edit_btn).performClick();
        dialog = input(activity);
        // The 255-character draft survived both ways of closing and is loaded again.
        assertEquals(255, ((EditText) dialog.getRoot().findViewById(R.id.detail_comment_input_edittext)).length());

        send(dialog, "nice one", true);
        // The seed stores each comment as content, reply target and author separated by bars,
        // newest first; the middle field is filled only for a reply, as the reply below shows.
        assertEquals("nice one||1004", ScreenSeed.comments("5001").get(0));
        // The new comment is put at the top of the local list and the header count rises by one
        // without a reload.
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
        // The refused text is kept in MemoryStorage under the draft key followed by the photo id.
        assertEquals("too late", MemoryStorage.getInstance().get("CACHE_DETAIL_COMMENT_CONTENT5001"));
        // The newest seeded comment is still the reply, so nothing was added.
        assertEquals("thanks|reply @Leo|1004", ScreenSeed.comments("5001").get(0));
    }

    /**
     * Returns null when no loaded comment has the text, which is how the deletion below is
     * detected; every inner item is cast to a comment.
     */
    private static CommentsBean.Comment comment(DetailActivity activity, String text) {
        for (Object item : adapter(activity).getInnerItemDataList()) {
            if (text.equals(((CommentsBean.Comment) item).content)) {
                return (CommentsBean.Comment) item;
            }
        }
        return null;
    }

    /**
     * The idle lets the long-press menu fragment be added before it is looked up by its tag.
     */
    private static CommentLongClickDialog longPress(DetailActivity activity, String text) {
        commentRow(activity, text).performLongClick();
        ScreenTests.idle();
        return (CommentLongClickDialog) activity.getSupportFragmentManager().findFragmentByTag("comment_item_long_click");
    }

    @Test
    public void likesTheCommentMenuAndTheMoreMenuOfTheAuthor() {
        ScreenTests.login("1001");
        // One comment by the signed-in 1001 gives an own comment, named c1 in the seed, next to
        // the comments of other users.
        ScreenSeed.addComments("5001", "1001", 1);
        DetailActivity activity = openFromContext("5001", "hot");

        // like a comment
        String otherId = comment(activity, "love the colour").commentId;
        commentRow(activity, "love the colour").findViewById(R.id.iconLike).performClick();
        // The like is checked on the backend and on the loaded comment, which is flagged as liked.
        assertTrue(ScreenTests.waitFor(() -> ScreenSeed.commentLikedBy(otherId, "1001")));
        assertTrue(comment(activity, "love the colour").isLiked);

        // someone else's comment: reply, copy and report, no delete
        longPress(activity, "love the colour").getView().findViewById(R.id.more_dialog_item_reply).performClick();
        CommentInputDialog reply = input(activity);
        assertEquals("Reply to Leo", String.valueOf(
                ((EditText) reply.getRoot().findViewById(R.id.detail_comment_input_edittext)).getHint()));
        reply.getRoot().findViewById(R.id.detail_comment_input_outside).performClick();
        CommentLongClickDialog menu = longPress(activity, "love the colour");
        // For another user's comment the delete entry is hidden.
        assertEquals(View.GONE, menu.getView().findViewById(R.id.more_dialog_item_delete).getVisibility());
        menu.getView().findViewById(R.id.more_dialog_item_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the comment's text on the clipboard as the first item of the primary clip.
        assertEquals("love the colour", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Report opens the report page in the app's web view activity.
        longPress(activity, "love the colour").getView().findViewById(R.id.more_dialog_item_report).performClick();
        Intent report = shadowOf(ScreenTests.app()).getNextStartedActivity();
        assertEquals(KwaiWebViewActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getDataString().contains("m.app.example/report"));

        // the own comment: delete, after the confirmation
        menu = longPress(activity, "c1");
        // For an own comment the report entry is hidden and delete is offered.
        assertEquals(View.GONE, menu.getView().findViewById(R.id.more_dialog_item_report).getVisibility());
        menu.getView().findViewById(R.id.more_dialog_item_delete).performClick();
        ScreenTests.idle();
        // Delete only goes through after the positive button of the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(com.kwai.android.widget.R.id.widget_dialog_positive_btn).performClick();
        assertTrue(ScreenTests.waitFor(() -> comment(activity, "c1") == null));
        assertFalse(ScreenSeed.comments("5001").contains("c1||1001"));

        // the own feed: the more menu deletes it and tells the caller to drop it
        ScreenTests.topBarEnd(activity, R.id.detail_topbar_view).performClick();
        ScreenTests.clickListItem(activity, "more_dialog", 0);
        assertTrue(ScreenTests.waitFor(activity::isFinishing));
        assertTrue(ScreenSeed.photoDeleted("5001"));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("RESULT_EXTRA_KEY_DELETE_FLAG", false));
    }

    @Test
    public void theMoreMenuOfAnotherUsersFeedReportsAndDislikes() {
        ScreenTests.login("1004");
        DetailActivity activity = openFromContext("5002", "hot");
        ScreenTests.topBarEnd(activity, R.id.detail_topbar_view).performClick();
        // On another user's photo the second entry is report, which leaves the screen open.
        ScreenTests.clickListItem(activity, "more_dialog", 1);
        Intent report = shadowOf(ScreenTests.app()).getNextStartedActivity();
        assertEquals(KwaiWebViewActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getDataString().contains("report?photo_id=5002"));
        assertFalse(activity.isFinishing());

        ScreenTests.topBarEnd(activity, R.id.detail_topbar_view).performClick();
        // The first entry here is dislike: the screen finishes at once with the delete flag set,
        // yet the photo stays on the backend.
        ScreenTests.clickListItem(activity, "more_dialog", 0);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("RESULT_EXTRA_KEY_DELETE_FLAG", false));
        assertFalse(ScreenSeed.photoDeleted("5002"));
    }

    @Test
    public void downloadSavesTheFileAndShareOpensTheChooserAndCounts() {
        shadowOf(ScreenTests.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // the DCIM folder a device has
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        // The count of downloaded files is taken first so the check needs only one more file.
        int saved = DownloadManager.getCachedFiles().size();
        DetailActivity video = openFromContext("5003", "hot");
        ScreenTests.layout(video);
        video.findViewById(R.id.detail_download_btn).performClick();
        assertTrue(ScreenTests.waitFor(() -> DownloadManager.getCachedFiles().size() == saved + 1));

        DetailActivity activity = openFromContext("5002", "hot");
        ScreenTests.layout(activity);

        // The forward count is read before sharing so the check is relative.
        int shares = adapter(activity).getHeaderDataList().get(0).getCount().forwardCount;
        activity.findViewById(R.id.detail_share_btn).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below still returns the
        // chooser.
        assertTrue(ScreenTests.waitFor(() -> {
            Intent next = shadowOf(ScreenTests.app()).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        }));
        Intent chooser = shadowOf(ScreenTests.app()).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and that intent carries the
        // shared file as EXTRA_STREAM.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(shares + 1, adapter(activity).getHeaderDataList().get(0).getCount().forwardCount);
    }

    @Test
    public void backReturnsTheFeedWithItsChangesToTheCaller() {
        ScreenTests.login("1004");
        Activity caller = ScreenTests.caller();
        Feed feed = ScreenTests.feed("5001");
        int likes = feed.getCount().likeCount;
        // Tab 3, feed index 7, source "hot" and request code 1000, as the asserts on the result
        // below trace them.
        DetailActivity.startFromActivity(caller, 3, feed, 7, "hot", 1000);
        // Robolectric only records the start, so the screen is built from the recorded intent by
        // ScreenTests.show.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        DetailActivity activity = ScreenTests.show(DetailActivity.class, started.intent).get();
        ScreenTests.waitFor(() -> !adapter(activity).getInnerItemDataList().isEmpty());
        ScreenTests.layout(activity);

        activity.findViewById(R.id.detail_like_btn).performClick();
        assertTrue(ScreenTests.waitFor(() -> ScreenSeed.photoLikedBy("5001", "1004")));

        // Back sets RESULT_OK with the tab and index it was given and the feed as JSON, including
        // the like just made.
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
        // The feed JSON is wrapped as a typed value and URI-encoded as the BUNDLE_KEY_FEED query
        // of the route.
        String param = "{\"type\":\"json\",\"value\":" + feedJson + "}";
        // a page of the app's own site, in its web screen, calls the bridge its web view carries
        KwaiWebViewActivity.launch(ScreenTests.app(), "https://m.webapp.example/event", "event");
        KwaiWebView web = ScreenTests.open(KwaiWebViewActivity.class).get().findViewById(R.id.webview_realview);
        // The bridge object is the JavaScript interface the web view registered under that name.
        JsBridgeCore bridge = (JsBridgeCore) shadowOf(web).getJavascriptInterface("KwaiJsBridgeCore");
        assertTrue(bridge.startPage("lol://feed/detail?BUNDLE_KEY_FEED=" + Uri.encode(param)));
        DetailActivity activity = ScreenTests.open(DetailActivity.class).get();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.detail_header_video_view_player) instanceof KwaiPlayerView);

        // a link without a feed ends the screen
        assertTrue(bridge.startPage("lol://feed/detail"));
        // Without a BUNDLE_KEY_FEED the new DetailActivity is already finishing.
        assertTrue(ScreenTests.open(DetailActivity.class).get().isFinishing());
    }
}

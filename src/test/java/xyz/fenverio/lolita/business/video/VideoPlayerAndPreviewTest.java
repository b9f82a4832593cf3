/*
 * Opens screens inside the test application through the shared ScreenTests helpers, on a 360 by
 * 640 dp xhdpi screen so layouts measure 720 pixels wide. Native graphics are used so real bitmaps
 * are drawn and decoded. The player test seeds a post on the backend, starts the full-screen
 * player for a result, and follows play, pause and the mode button back to the result intent. The
 * preview tests write a picture or a video into the DCIM download folders, drive the preview with
 * touches or playback, and delete the file through the top bar's more menu. Every screen is closed
 * and the backend stopped after each test.
 */
package xyz.fenverio.lolita.business.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.BackendServer;
import backend.ScreenSeed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.ScreenTests;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.preview.PreviewActivity;
import xyz.fenverio.lolita.business.preview.VideoPreviewActivity;
import xyz.fenverio.lolita.framework.file.CacheDirs;

/**
 * The full-screen player (and back with the result) and the previews of downloaded files: the
 * picture dragged, pinched and deleted, the video played and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerAndPreviewTest {

    @Before
    public void setUp() {
        // the DCIM folder a device has, where downloads go (AppTestApplication started the backend)
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
    }

    @After
    public void tearDown() {
        ScreenTests.closeAll();
        BackendServer.stop();
    }

    @Test
    public void theFullScreenPlayerPlaysAndGoesBackWithTheResult() {
        // The seeded post's id is kept to match against the player's current photo and the feed in
        // the result.
        String wide = ScreenSeed.addPost("1002", 1, "clip1.mp4", "clip1.png", 320, 180);
        Feed feed = ScreenTests.feed(wide);
        Activity caller = ScreenTests.caller();
        // Index 3 goes into the player's start, and the same index is expected back in the result;
        // 1010 is the request code the player is started with.
        VideoPlayerActivity.startFromActivity(caller, feed, 3, "fullscreen");
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1010, started.requestCode);
        VideoPlayerActivity activity = ScreenTests.show(VideoPlayerActivity.class, started.intent).get();
        // Full screen is checked by testing the FULLSCREEN bit among the decor view's system UI
        // flags.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        KwaiPlayerView player = activity.findViewById(R.id.video_player_view);
        player.findViewById(R.id.video_play_btn).performClick();
        // Playback starts asynchronously, so the shared PlayerManager is polled until it is
        // playing this post.
        assertTrue(ScreenTests.waitFor(() -> wide.equals(PlayerManager.getInstance().getCurrentPhotoId())
                && PlayerManager.getInstance().isPlaying()));
        player.findViewById(R.id.video_pause_btn).performClick();
        assertTrue(ScreenTests.waitFor(() -> !PlayerManager.getInstance().isPlaying()));

        // the mode button leaves full screen as back does
        player.findViewById(R.id.video_change_mode_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries the index passed in, a tab id of -9999 and the feed as JSON, which is
        // parsed back here to compare its photo id.
        assertEquals(3, result.getIntExtra("RESULT_EXTRA_KEY_FEED_INDEX", -1));
        assertEquals(-9999, result.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0));
        assertEquals(wide, new Gson().fromJson(result.getStringExtra("RESULT_EXTRA_KEY_FEED"), Feed.class)
                .getPhoto().photoId);
    }

    /**
     * Builds a MotionEvent from x,y pairs, one pointer per pair with ids 0, 1 and so on, so a
     * trailing odd value is ignored. Both the down time and the event time are the current uptime,
     * the precisions are 1, and the meta, button, device, edge, source and flags fields are 0.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void thePicturePreviewDragsPinchesAndDeletes() throws IOException {
        // A 400 by 300 blue JPEG is written into the folder that downloaded pictures go to.
        File file = new File(CacheDirs.getDcimImagesDir(), "1002_5005.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PreviewActivity.start(ScreenTests.app(), file.getPath());
        PreviewActivity activity = ScreenTests.open(PreviewActivity.class).get();
        KwaiImageView image = activity.findViewById(R.id.preview_activity_img);
        // full width, the picture's proportions: 720 wide gives 540 high
        assertEquals(540, image.getLayoutParams().height, 1);

        // A one-finger drag from (100, 100) to (150, 180) moves the picture by the finger's
        // offset: 50 across and 80 down.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 180));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 180));
        assertEquals(50f, image.getTranslationX(), 0.01f);
        assertEquals(80f, image.getTranslationY(), 0.01f);

        // The second finger goes down as pointer index 1, shifted into the action's pointer-index
        // bits. Spreading the fingers from 100 to 150 apart gives a scale of 150 / 100 = 1.5.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 100, 200, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 250, 100));
        assertEquals(1.5f, image.getScaleX(), 0.01f);
        // beyond twice the size the scale stays
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 400, 100));
        assertEquals(1.5f, image.getScaleX(), 0.01f);
        // At 300 apart the ratio would be 3, yet the scale stays 1.5, and lifting both fingers
        // does not close the preview.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100, 400, 100));
        assertFalse(activity.isFinishing());

        // The first item of the more dialog, opened from the top bar's end button, deletes the
        // file and finishes the preview; the video test follows the same path.
        ScreenTests.topBarEnd(activity, R.id.preview_activity_topbar).performClick();
        ScreenTests.clickListItem(activity, "more_dialog", 0);
        assertTrue(activity.isFinishing());
        assertFalse(file.exists());
    }

    @Test
    public void theVideoPreviewPlaysAndDeletes() throws IOException {
        File file = new File(CacheDirs.getDcimVideosDir(), "1002_5009.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // The file only needs to exist; its playback comes from the media info registered with
        // ShadowMediaPlayer for the same path, with a 3000 ms duration and a 100 ms preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ScreenTests.app(), Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
        VideoPreviewActivity.start(ScreenTests.app(), file.getPath());
        VideoPreviewActivity activity = ScreenTests.open(VideoPreviewActivity.class).get();
        KwaiPlayerView player = activity.findViewById(R.id.preview_video_player_view);
        // The player is polled until its state is CLEAR before the file is deleted through the
        // menu.
        assertTrue(ScreenTests.waitFor(() -> player.getState() == State.CLEAR));


        ScreenTests.topBarEnd(activity, R.id.preview_activity_topbar).performClick();
        ScreenTests.clickListItem(activity, "more_dialog", 0);
        assertTrue(activity.isFinishing());
        assertFalse(file.exists());
    }
}

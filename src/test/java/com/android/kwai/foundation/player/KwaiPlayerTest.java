/*
 * Plays media through KwaiPlayer on top of Robolectric's ShadowMediaPlayer and checks the listener
 * events and player state. setUp registers a 3000 ms clip for URL; other tests register a clip
 * with a scheduled error, or a source whose setup throws. Tests move the main looper's clock by
 * hand through idle, so each expected event list matches exactly the simulated milliseconds that
 * have passed.
 */
package com.android.kwai.foundation.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.kwai.cache.AwesomeCache;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KwaiPlayerTest {
    /**
     * Never actually fetched: ShadowMediaPlayer matches the data source against the MediaInfo
     * registered for it.
     */
    private static final String URL = "https://cdn.app.example/video/1.mp4";
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // MediaInfo(3000, 100) means 3000 ms of duration and 100 ms to prepare, so idle(100) lets
        // prepareAsync finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(URL)),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
    }

    /**
     * Each event is recorded as a short tag; onError keeps only the what code.
     */
    private KwaiPlayer.Listener recorder() {
        return new KwaiPlayer.Listener() {
            @Override
            public void onRenderingStart(String dataSource) {
                events.add("renderingStart " + dataSource);
            }

            @Override
            public void onError(String dataSource, int what, int extra) {
                events.add("error " + what);
            }

            @Override
            public void onProgress(String dataSource, long progress, long playable) {
                events.add("progress " + progress + "/" + playable);
            }

            @Override
            public void onSeekComplete(String dataSource) {
                events.add("seekComplete");
            }

            @Override
            public void onCompletion(String dataSource) {
                events.add("completion");
            }

            @Override
            public void onBufferingStart(String dataSource) {
                events.add("bufferingStart");
            }

            @Override
            public void onBufferingEnd(String dataSource) {
                events.add("bufferingEnd");
            }

            @Override
            public void onPrepared(String dataSource) {
                events.add("prepared " + dataSource);
            }

            @Override
            public void onRelease(String dataSource) {
                events.add("release " + dataSource);
            }
        };
    }

    private static void idle(long millis) {
        // idleFor advances the simulated clock and runs every task that falls due along the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsThroughListenerEvents() {
        // The provider is set up before any player is built, and the assert that follows requires
        // the cache to be enabled by then.
        Robolectric.setupContentProvider(KwaiPlayerContentProvider.class);
        assertTrue(AwesomeCache.isCacheEnabled());

        KwaiPlayer player = new KwaiPlayer.Builder(RuntimeEnvironment.getApplication(), "feed-1")
                .setUrl(URL).build();
        // The listener is a field that is set directly after build.
        player.callback = recorder();

        player.prepareAsync();
        idle(100);
        assertEquals(List.of("prepared feed-1"), events);
        assertTrue(player.isAvailable());

        player.start();
        idle(1000);
        // Progress is reported when playback starts and then each second. For example, 1000 ms of
        // play gives "progress 0/3000" and then "progress 1000/3000".
        assertEquals(List.of("prepared feed-1", "renderingStart feed-1", "progress 0/3000",
                "progress 1000/3000"), events);

        events.clear();
        player.seekTo(2000);
        // The seek completes without any time passing. Rendering restarts and progress reports the
        // new position, 2000.
        idle(0);
        assertEquals(List.of("seekComplete", "renderingStart feed-1", "progress 2000/3000"), events);

        events.clear();
        idle(1000);
        // Another 1000 ms from 2000 reaches the 3000 ms end. Only the last two events are checked:
        // the final progress report, then completion.
        assertEquals("progress 3000/3000", events.get(events.size() - 2));
        assertEquals("completion", events.get(events.size() - 1));
        assertTrue(player.isEnded());

        events.clear();
        player.release();
        assertEquals(List.of("release feed-1"), events);
        assertTrue(player.isReleased());
    }

    @Test
    public void errorStopsControlCalls() {
        Application app = RuntimeEnvironment.getApplication();
        String broken = "https://cdn.app.example/video/broken.mp4";
        // A prepare delay of 0 means idle(0) is enough to prepare. The error is scheduled 500 ms
        // into playback with what 1, so idle(600) reaches it.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
        info.scheduleErrorAtOffset(500, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(broken)), info);
        KwaiPlayer player = new KwaiPlayer.Builder(app, "feed-2").setUrl(broken).build();
        player.callback = recorder();

        player.prepareAsync();
        idle(0);
        player.start();
        idle(600);
        assertTrue(events.contains("error 1"));

        // pause after an error leaves the state at ERROR instead of moving on.
        player.pause();
        assertEquals(KwaiPlayer.State.ERROR, player.state);
    }

    @Test
    public void sourceThatFailsAtOnceReportsAnError() {
        Application app = RuntimeEnvironment.getApplication();
        String missing = "https://cdn.app.example/video/missing.mp4";
        // addException makes the data source fail at once. The player reports this as onError with
        // what 1, with no prepared event, and goes to ERROR.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(missing)),
                new IOException("no source"));
        KwaiPlayer player = new KwaiPlayer.Builder(app, "feed-3").setUrl(missing).build();
        player.callback = recorder();

        player.prepareAsync();
        idle(100);
        assertEquals(List.of("error 1"), events);
        assertEquals(KwaiPlayer.State.ERROR, player.state);
    }
}

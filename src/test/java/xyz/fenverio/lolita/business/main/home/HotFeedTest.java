/*
 * Tests the hot list's first page, which is shown and kept both in the "feed" prefs and as an
 * in-memory prefetch of the next page, along with load more, pull to refresh and the offline
 * paths. FIRST and SECOND hold the photo ids of the backend's two pages in list order. The pull
 * helper calls the refresh layout's own listener, and scrollToEnd lays the list out and jumps it
 * to its end, so both reach the list the same way a user's gesture would. The prefetch entry in
 * MemoryStorage is what lets a refresh or a load more finish without waiting for the network.
 */
package xyz.fenverio.lolita.business.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import java.lang.reflect.Field;
import java.util.List;

import backend.BackendServer;
import backend.HomeSeed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.ScreenTests;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;

/**
 * The hot feed against the backend replacement: the first page (memory, prefs, network), pull to
 * refresh, load more with the prefetched page, and the error view with its retry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class HotFeedTest {
    private static final List<String> FIRST = List.of("5012", "5011", "5010", "5009", "5008", "5007");
    private static final List<String> SECOND = List.of("5006", "5005", "5004", "5003", "5002", "5001");

    @After
    public void tearDown() {
        ScreenTests.closeAll();
        BackendServer.stop();
    }

    /** A pull on the list, as the refresh layout hands it on. */
    private static void pull(HomeActivity home) throws Exception {
        SwipeRefreshLayout layout = home.findViewById(R.id.feed_hot_refresh_view);
        // mListener is the layout's private refresh listener, reached by reflection so the pull
        // runs exactly the code a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The layout is set to refreshing first, as a real pull leaves it, so the tests can see
        // whether the refresh turns it off.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Scrolls the list down to its end, as a fling would. */
    private static void scrollToEnd(HomeActivity home, RecyclerView list) {
        // The list needs laid-out children before it can scroll; the huge scrollBy reaches the
        // end, and the short smooth scroll plus the idle let whatever that end sets off run.
        ScreenTests.layout(home);
        list.scrollBy(0, 100_000);
        list.smoothScrollBy(0, 10);
        ScreenTests.idleFor(500);
    }

    private static String toast() {
        // The result is null until some toast is shown; the text comes from the toast's custom
        // view.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.widget_toast_text)).getText().toString();
    }

    @Test
    public void firstPageComesFromTheNetworkAndTheNextPageIsPrefetchedForLoadMore() {
        HomeActivity home = HomeScreens.open();
        RecyclerView list = HomeScreens.hotList(home, 0);
        assertEquals(FIRST, HomeScreens.ids(list));
        // kept for the next start, and the next page fetched ahead
        assertTrue(SharedStorage.getApplyPrefs("feed").getString("feed_cache_key_1").contains("\"5012\""));
        // Polled because the next page is fetched in the background after the first page is shown.
        assertTrue(ScreenTests.waitFor(() -> MemoryStorage.contains("CACHE_PREFETCH_FEED_DATA_LIST1")));

        // near the end: the prefetched page is appended, the one after it is fetched ahead
        scrollToEnd(home, list);
        // Load more appends the prefetched six to the first six, which gives 12, with the second
        // page at positions 6 to 11.
        assertTrue(ScreenTests.waitFor(() -> HomeScreens.ids(list).size() == 12));
        assertEquals(SECOND, HomeScreens.ids(list).subList(6, 12));
        // The entry shows up again, which means a newer page was fetched ahead after the last one
        // was used.
        assertTrue(ScreenTests.waitFor(() -> MemoryStorage.contains("CACHE_PREFETCH_FEED_DATA_LIST1")));
    }

    @Test
    public void pullToRefreshShowsThePrefetchedPageOrTheNetworksNext() throws Exception {
        HomeActivity home = HomeScreens.open();
        RecyclerView list = HomeScreens.hotList(home, 0);
        // The pull waits for the prefetch, so the first refresh takes the prefetched path.
        assertTrue(ScreenTests.waitFor(() -> MemoryStorage.contains("CACHE_PREFETCH_FEED_DATA_LIST1")));

        pull(home);
        ScreenTests.waitFor(() -> HomeScreens.ids(list).equals(SECOND));
        // The refresh replaces the list with the prefetched page instead of appending it, and the
        // spinner stops with no network wait.
        assertEquals(SECOND, HomeScreens.ids(list));
        SwipeRefreshLayout layout = home.findViewById(R.id.feed_hot_refresh_view);
        assertFalse(layout.isRefreshing());
        // the prefetch is used once: with none, a pull waits for the network's next batch
        assertTrue(ScreenTests.waitFor(() -> MemoryStorage.contains("CACHE_PREFETCH_FEED_DATA_LIST1")));
        // Removing the entry forces the next pull onto the network path.
        MemoryStorage.remove("CACHE_PREFETCH_FEED_DATA_LIST1");
        pull(home);
        // Without a prefetch the spinner stays on right after the pull, until the network's page
        // arrives with its six items.
        assertTrue(layout.isRefreshing());
        assertTrue(ScreenTests.waitFor(() -> !layout.isRefreshing()));
        assertEquals(6, HomeScreens.ids(list).size());
    }

    @Test
    public void offlineTheStoredPageShowsAndWithoutOneTheErrorViewRetries() throws Exception {
        // a page stored by an earlier start: shown while the network fails, no error view
        HomeActivity home = HomeScreens.open();
        // The first open stores FIRST in prefs; the seed is stopped after the screens close, and
        // its port is kept so it can come back at the same address.
        ScreenTests.closeAll();
        int port = HomeSeed.stop();
        // Opened without the helper waiting for a load, since the network is down.
        HomeActivity offline = HomeScreens.openWithoutWaiting().get();
        assertTrue(ScreenTests.waitFor(() -> HomeScreens.ids(HomeScreens.hotList(offline, 0)).equals(FIRST)));
        assertTrue(ScreenTests.waitFor(() -> ScreenTests.app().getString(R.string.toast_net_error).equals(toast())));
        // The error view stays hidden while the stored page is shown, and the failure only
        // produces a toast.
        assertEquals(View.GONE, offline.findViewById(R.id.feed_hot_network_error).getVisibility());
        ScreenTests.closeAll();

        // nothing stored: the error view, whose retry loads the feed once the network is back
        SharedStorage.getApplyPrefs("feed").remove("feed_cache_key_1");
        HomeActivity empty = HomeScreens.openWithoutWaiting().get();
        // The error view is not there right after the start, so it is awaited before being held.
        ScreenTests.waitFor(() -> empty.findViewById(R.id.feed_hot_network_error) != null);
        View error = empty.findViewById(R.id.feed_hot_network_error);
        assertTrue(ScreenTests.waitFor(() -> error.getVisibility() == View.VISIBLE));
        // The seed comes back on the same port, so the retry reaches it at the address the app
        // already uses.
        HomeSeed.restart(port);
        error.findViewById(R.id.network_error_retry_btn).performClick();
        assertTrue(ScreenTests.waitFor(() -> HomeScreens.feeds(HomeScreens.hotList(empty, 0)).size() == 6));
        assertEquals(View.GONE, error.getVisibility());
        home.hashCode();
    }
}

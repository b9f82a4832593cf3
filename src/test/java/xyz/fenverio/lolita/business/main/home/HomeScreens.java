/*
 * Opens Home the way the launcher does and reads its feed lists for the home tests. prepare clears
 * in-memory caches and pauses frames; openWithoutWaiting runs the splash screen and shows the Home
 * intent it starts. openController also removes stored feed pages, so the hot list's first page
 * comes from the network, and waits until that list has items. hotList finds a pager page by the
 * tag FragmentPagerAdapter gives it, and feeds and ids read the adapter's items, returning empty
 * while a list does not exist yet so callers can poll on size.
 */
package xyz.fenverio.lolita.business.main.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.ScreenTests;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.hot.cards.HotFeedAdapter;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.splash.SplashActivity;

/** Opening Home as the app does (the splash screen, then the Home it starts) and reading its feed lists. */
final class HomeScreens {
    private HomeScreens() {
    }

    /** The device's state before a start: frames as the clock moves, no memory left by another test. */
    static void prepare() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // These keys live in process memory, so without this the values an earlier test left would
        // be seen by the next Home.
        for (String key : new String[] {"CACHE_NOTIFY_COUNT_INFO", "CACHE_CURRENT_TAB_ID", "CACHE_LLSID_CACHE"}) {
            MemoryStorage.remove(key);
        }
        // Tab ids -2 to 3 cover the tabs the backend serves, Following being -2; the loop also
        // clears ids -1 and 0.
        for (int tab = -2; tab <= 3; tab++) {
            MemoryStorage.remove("CACHE_REFRESH_FEED_DATA_LIST" + tab);
            MemoryStorage.remove("CACHE_PREFETCH_FEED_DATA_LIST" + tab);
        }
    }

    /** The launcher's splash screen, then the Home it opens, with the hot feed's first page shown. */
    static HomeActivity open() {
        return openController().get();
    }

    static ActivityController<HomeActivity> openController() {
        // no feed page stored by this process's earlier tests: the first page comes from the network
        for (int tab = -2; tab <= 3; tab++) {
            com.android.kwai.foundation.lib_storage.prefs.SharedStorage.getApplyPrefs("feed").remove("feed_cache_key_" + tab);
        }
        ActivityController<HomeActivity> controller = openWithoutWaiting();
        HomeActivity home = controller.get();
        // The waitFor result is not checked here, so after a timeout the caller's own assertions
        // are what fail.
        ScreenTests.waitFor(() -> feeds(hotList(home, 0)).size() > 0);
        ScreenTests.layout(home);
        return controller;
    }

    /** As {@link #open}, not waiting for the hot feed. */
    static ActivityController<HomeActivity> openWithoutWaiting() {
        prepare();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // Polls until the splash screen has started an activity; that intent is the one shown as
        // Home.
        ScreenTests.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        ActivityController<HomeActivity> controller = ScreenTests.show(HomeActivity.class, next[0]);
        // the first frames (frames come as the clock moves): the window attaches, the presenters start
        ScreenTests.idleFor(200);
        return controller;
    }

    static ViewPager pager(HomeActivity home) {
        return home.findViewById(R.id.launcher_fragment_viewpager);
    }

    /** The hot list of the page at the position (its fragment's view); null until the pager made it. */
    static RecyclerView hotList(HomeActivity home, int position) {
        android.support.v4.app.Fragment launcher = home.getSupportFragmentManager().findFragmentByTag("page_feed");
        if (launcher == null) {
            return null;
        }
        android.support.v4.app.Fragment page = launcher.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.launcher_fragment_viewpager + ":" + position);
        // Null while the page or its view has not been created, which callers must allow for.
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.feed_hot_recycler_list);
    }

    /** The photo ids of the list's feeds, in order. */
    static List<String> ids(RecyclerView list) {
        List<String> ids = new java.util.ArrayList<>();
        for (Feed feed : feeds(list)) {
            ids.add(feed.getPhoto().photoId);
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    static List<Feed> feeds(RecyclerView list) {
        // A null list or another adapter gives an empty list, letting waitFor conditions test the
        // size without null checks.
        if (list == null || !(list.getAdapter() instanceof HotFeedAdapter)) {
            return java.util.Collections.emptyList();
        }
        return (List<Feed>) ((HotFeedAdapter) list.getAdapter()).getInnerItemDataList();
    }

    /** The card view of the feed at the index, laid out in the list. */
    static View card(HomeActivity home, RecyclerView list, int index) {
        // Lays out first so the holder for the index exists when the item is on screen; an item
        // off screen gives null.
        ScreenTests.layout(home);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        return holder == null ? null : holder.itemView;
    }
}

/*
 * Each test opens Home through HomeScreens, which runs the splash screen first and shows the Home
 * intent it starts, then checks one behaviour. Views are read directly, and asynchronous replies
 * are awaited with ScreenTests.waitFor or given time with idleFor, because frames only come as the
 * clock moves. tearDown closes screens, logs out and stops the backend, so no session or server
 * carries into the next test. The last test serves its own cold-start reply from a local
 * HttpServer by pointing the base URL property at it.
 */
package xyz.fenverio.lolita.business.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elnenia.android.lib.event.EventPublish;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.HomeSeed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.ScreenTests;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.launcher.LauncherFragment;
import xyz.fenverio.lolita.business.main.home.launcher.coldstart.ColdStartCache;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.main.profile.ProfileFragment;
import xyz.fenverio.lolita.business.splash.SplashActivity;

/**
 * Home against the backend replacement: the bottom bar and its pages, the notice dot (the notify
 * count on each resume), the channel tabs and switching them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivityTest {

    @After
    public void tearDown() {
        // Screens are closed first, then the session and the server, so the next test starts with
        // none of them.
        ScreenTests.closeAll();
        ScreenTests.logout();
        BackendServer.stop();
    }

    private static List<String> tabTitles(HomeActivity home) {
        ViewGroup tabs = home.findViewById(R.id.tab_container_id);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each tab child is cast to TextView; a tab view of another type would throw
            // ClassCastException here.
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static View dot(HomeActivity home) {
        return home.findViewById(R.id.launcher_fragment_chat_notification);
    }

    @Test
    public void opensOnTheHotFeedWithBarTabsAndTheNoticeDotOfEachResume() {
        ScreenTests.login("1001");
        ActivityController<HomeActivity> controller = HomeScreens.openController();
        HomeActivity home = controller.get();

        assertTrue(home.findViewById(R.id.home_activity_switch_tab_main).isSelected());
        assertFalse(home.findViewById(R.id.home_activity_switch_tab_profile).isSelected());
        assertTrue(home.findViewById(R.id.home_activity_switch_tab_create).isShown());
        assertEquals(List.of("Hot", "Following", "Funny", "Clips"), tabTitles(home));
        // the first page of the hot tab (id 1), newest first
        List<Feed> feeds = HomeScreens.feeds(HomeScreens.hotList(home, 0));
        // Six feeds with photo 5012 first is what the seeded backend returns for the hot tab's
        // first page.
        assertEquals(6, feeds.size());
        assertEquals("5012", feeds.get(0).getPhoto().photoId);
        assertEquals(View.INVISIBLE, dot(home).getVisibility());

        // someone liked a post of the user: the next resume asks for the count again
        HomeSeed.notice("1001", "1002");
        controller.pause().resume();
        // The dot follows the count request sent on resume, which answers after a backend round
        // trip, so it is polled rather than checked at once.
        assertTrue(ScreenTests.waitFor(() -> dot(home).getVisibility() == View.VISIBLE));
    }

    private static boolean shown(HomeActivity home, String tag, Class<? extends Fragment> type) {
        Fragment page = home.getSupportFragmentManager().findFragmentByTag(tag);
        // isInstance also rejects null, so a missing fragment counts as not shown; an added but
        // hidden page does not count either.
        return type.isInstance(page) && page.isAdded() && !page.isHidden();
    }

    private static int firstVisible(RecyclerView list) {
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void barButtonsAndSwitchRequestsChangePagesAndTheFeedButtonScrollsBackToTop() {
        HomeActivity home = HomeScreens.open();
        home.findViewById(R.id.home_activity_switch_tab_profile).performClick();
        ScreenTests.idle();
        assertTrue(shown(home, "page_profile", ProfileFragment.class));
        assertFalse(shown(home, "page_feed", LauncherFragment.class));
        assertTrue(home.findViewById(R.id.home_activity_switch_tab_profile).isSelected());

        // A page-switch event must select the bar button the same way a click would.
        EventPublish.publish("EVENT_REQUEST_PAGE_SWITCH", "page_feed");
        ScreenTests.idle();
        assertTrue(shown(home, "page_feed", LauncherFragment.class));
        assertFalse(shown(home, "page_profile", ProfileFragment.class));
        assertTrue(home.findViewById(R.id.home_activity_switch_tab_main).isSelected());

        // the feed button on the feed page: back to the top of the current tab
        RecyclerView list = HomeScreens.hotList(home, 0);
        // scrollToPosition takes effect only on the next layout, hence the layout before the first
        // visible row is read.
        list.scrollToPosition(4);
        ScreenTests.layout(home);
        assertTrue(firstVisible(list) > 0);
        // A click on the feed button while the feed page is shown scrolls the current tab's list
        // to position 0 instead of switching pages.
        home.findViewById(R.id.home_activity_switch_tab_main).performClick();
        ScreenTests.layout(home);
        assertEquals(0, firstVisible(list));
    }

    @Test
    public void aSwitchRequestedWhileHomeIsBehindAnotherScreenIsAppliedOnReturn() {
        ActivityController<HomeActivity> controller = HomeScreens.openController();
        HomeActivity home = controller.get();
        home.findViewById(R.id.home_activity_switch_tab_profile).performClick();
        // the profile page set up, its replies in
        ScreenTests.idleFor(1000);
        // the upload screen on top posts and asks for the feed page
        controller.pause().stop();
        // While Home is stopped, the requested switch is held: the profile page is still shown 300
        // ms later.
        EventPublish.publish("EVENT_REQUEST_PAGE_SWITCH", "page_feed");
        ScreenTests.idleFor(300);
        assertTrue(shown(home, "page_profile", ProfileFragment.class));
        // Returning through restart, start and resume applies the held request.
        controller.restart().start().resume();
        ScreenTests.idleFor(300);
        assertTrue(shown(home, "page_feed", LauncherFragment.class));
        assertFalse(shown(home, "page_profile", ProfileFragment.class));
        assertTrue(home.findViewById(R.id.home_activity_switch_tab_main).isSelected());
    }

    /** Lets the pager's smooth scroll run to its end, frame by frame (its draws drive it). */
    private static void settle(ViewPager pager) {
        // 60 rounds of 16 ms give about 960 ms of clock; each computeScroll steps the pager's
        // scroller as a draw would.
        for (int i = 0; i < 60; i++) {
            pager.computeScroll();
            ScreenTests.idleFor(16);
        }
    }

    @Test
    public void feedTabsSwitchByTapAndSwipeAndATapOnTheCurrentTabScrollsToTop() {
        HomeActivity home = HomeScreens.open();
        ViewGroup tabs = home.findViewById(R.id.tab_container_id);
        ViewPager pager = HomeScreens.pager(home);

        // tap "Funny" (id 2): its page loads the tab's feed
        tabs.getChildAt(2).performClick();
        settle(pager);
        // The Funny page loads its feed only after it is shown, so the test waits for a non-empty
        // list before checking the ids.
        ScreenTests.waitFor(() -> HomeScreens.feeds(HomeScreens.hotList(home, 2)).size() > 0);
        assertEquals(2, pager.getCurrentItem());
        // The in-memory current tab id follows the pager: tab id 2 sits at position 2 here.
        assertEquals(Integer.valueOf(2), MemoryStorage.get("CACHE_CURRENT_TAB_ID"));
        for (Feed feed : HomeScreens.feeds(HomeScreens.hotList(home, 2))) {
            // Only photo ids the backend assigns to the Funny tab may appear in its list.
            assertTrue(List.of("5001", "5002", "5005", "5006", "5008", "5011").contains(feed.getPhoto().photoId));
        }

        // swipe left to "Clips" (id 3): videos only
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            // Ten steps of -60 px drag 600 px to the left in all, on a screen 720 px wide (360dp
            // at xhdpi), with a frame between steps, so the pager settles on the next page.
            pager.fakeDragBy(-60);
            ScreenTests.idleFor(16);
        }
        pager.endFakeDrag();
        settle(pager);
        ScreenTests.waitFor(() -> HomeScreens.feeds(HomeScreens.hotList(home, 3)).size() > 0);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(Integer.valueOf(3), MemoryStorage.get("CACHE_CURRENT_TAB_ID"));
        for (Feed feed : HomeScreens.feeds(HomeScreens.hotList(home, 3))) {
            assertEquals(Feed.Photo.Type.VIDEO.ordinal(), feed.getPhoto().type);
        }

        // tapping "Clips" again scrolls its list back to the top
        RecyclerView clips = HomeScreens.hotList(home, 3);
        clips.scrollToPosition(3);
        ScreenTests.layout(home);
        assertTrue(firstVisible(clips) > 0);
        // A tap on the current tab scrolls its list back to the top, and the pager stays at
        // position 3.
        tabs.getChildAt(3).performClick();
        ScreenTests.layout(home);
        assertEquals(0, firstVisible(clips));
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void withNoStoredTabsTheColdStartReplyIsOnlyStoredForTheNextStart() {
        HomeScreens.prepare();
        // With no stored tabs and no cold-start file, Home has nothing to build its tabs from at
        // start.
        SharedStorage.getApplyPrefs("sliding_tab").remove("sliding_tab_cache");
        ColdStartCache.delete();
        HomeActivity.start(ScreenTests.caller(), false);
        HomeActivity home = ScreenTests.open(HomeActivity.class).get();
        assertTrue(ScreenTests.waitFor(() -> ColdStartCache.load() != null));
        // Home fetched the cold-start reply and stored its tab list for the next start, but shows
        // no tabs and an empty pager this time.
        assertEquals("[{\"id\":1,\"name\":\"Hot\"},{\"id\":-2,\"name\":\"Following\"},{\"id\":2,\"name\":\"Funny\"},"
                + "{\"id\":3,\"name\":\"Clips\"}]", SharedStorage.getApplyPrefs("sliding_tab").getString("sliding_tab_cache"));
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.tab_container_id)).getChildCount());
        assertEquals(0, HomeScreens.pager(home).getAdapter().getCount());
    }

    @Test
    public void aColdStartReplyWithNullStickerTabsOpensHomeAndIsStored() throws Exception {
        byte[] reply = "{\"result\":1,\"feed_tabs\":[{\"id\":1,\"name\":\"Hot\"}],\"default_tab_id\":1,\"sticker_tabs\":null}"
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free loopback port; the reply sets sticker_tabs to null to
        // check that Home still opens with it.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rest/n/config/coldStart", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // The base URL property sends the app's requests to this server; the finally block stops
        // it and clears the property so later tests reach BackendServer again.
        System.setProperty(BackendServer.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            HomeScreens.prepare();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent[] next = new Intent[1];
            // The assignment inside the lambda records the started intent through the array while
            // waitFor polls.
            assertTrue(ScreenTests.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
            assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
            // Home asks again and keeps the reply for the next start
            assertTrue(ScreenTests.waitFor(() -> ColdStartCache.load() != null));
            // Deleting the file the splash screen stored shows that Home, once shown, asks again
            // and stores the reply itself.
            ColdStartCache.delete();
            ScreenTests.show(HomeActivity.class, next[0]);
            assertTrue(ScreenTests.waitFor(() -> ColdStartCache.load() != null));
        } finally {
            server.stop(0);
            System.clearProperty(BackendServer.BASE_URL_PROPERTY);
        }
    }
}

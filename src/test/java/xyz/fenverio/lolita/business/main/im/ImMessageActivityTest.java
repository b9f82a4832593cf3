/*
 * Runs ImMessageActivity under Robolectric against a running IM server and HTTP backend, with user
 * 1001 stored as the app's logged-in user in setUp and logged out of IM in tearDown. Each test
 * opens the screen the way the app does: launch, take the started intent, build the activity from
 * it, then measure and lay out the window at 720x1280. The test then polls the list until
 * asynchronous loads have drawn or redrawn a row. rowText reads views of the first row, swipe
 * hands a finished swipe straight to the list's ItemTouchHelper callback, and recommended counts
 * the adapter's data items. open() stores the last built controller in a field, so a later pause
 * and resume acts on the most recently opened screen.
 */
package xyz.fenverio.lolita.business.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.topbarview.TopBarView;
import com.google.gson.Gson;
import com.kwai.imsdk.ImTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;
import io.flutter.view.FlutterNativeView;
import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.launcher.apis.bean.NotifyCountBean;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;

/**
 * The messages screen as the app opens it, against the IM server and the backend replacements:
 * user 1001 (Mia) is logged in to both; the seeded users of the backend are the IM server's too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class ImMessageActivityTest {
    /**
     * Returned by ImTestSupport.start; its shadow records the activities that launch() and row
     * taps start, which the tests take one by one.
     */
    private Application app;
    /**
     * Overwritten by every open() call, so pause().resume() in a test affects only the screen
     * built last.
     */
    private ActivityController<ImMessageActivity> controller;

    @Before
    public void setUp() {
        // Must run before the storage writes and the login below, since they go to the application
        // that start returns.
        app = ImTestSupport.start();
        // Built from JSON in the same shape the login answer has, so Gson fills the token, the
        // type and the nested userInfo with id "1001".
        LoginBean me = new Gson().fromJson(
                "{\"token\":\"t-1001\",\"type\":1,\"userInfo\":{\"user_id\":\"1001\",\"name\":\"Mia\"}}", LoginBean.class);
        // The stored login type 1 matches the bean's type of 1.
        SharedStorage.getInstance().putInt("login_type_key", 1);
        LoginManager.SingletonHolder.getInstance().saveLoginBean(me);
    }

    @After
    public void tearDown() {
        // Ends the IM session so no login or connection carries over into the next test.
        ImTestSupport.logout();
    }

    @Test
    public void conversationsShowTheBackendsUserInfoATapOpensTheChatAndASwipeDeletes() throws Exception {
        // The text from 1002 is queued on the server before 1001 logs in, so the conversation
        // reaches the SDK through the login rather than over a live connection.
        ImTestSupport.receiveTexts(1002, 1001, "hello Mia");
        ImTestSupport.login(1001);
        // Waits on the SDK's own conversation list, so the screen opens with the conversation
        // already present instead of racing its arrival.
        ImTestSupport.waitFor(() -> ImTestSupport.conversations().size() == 1);
        // With IM_EVER_SEND_FLAG set in the i_message prefs, the screen shows the conversation
        // list; the third test leaves it unset and gets the recommendation list instead.
        SharedStorage.getApplyPrefs("i_message").putBoolean("IM_EVER_SEND_FLAG", true);

        ImMessageActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.im_conversation_list);
        // the cached-info pass comes first, the backend's user info redraws the row
        AppTestApplication.waitFor(() -> rowText(list, R.id.im_message_conversation_target_username).equals("Leo"));
        // The latest content is the received text, and the unread count is "1" because one message
        // arrived and none has been read.
        assertEquals("hello Mia", rowText(list, R.id.im_message_conversation_latest_content));
        assertEquals("1", rowText(list, R.id.im_message_conversation_unread_count));

        // clicks are throttled process-wide (500 ms): this one comes a while after any other
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tap goes to the container view inside the row, not to the row's itemView itself.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_message_conversation_container).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so the launch intent
        // from open() has already been taken and this one is the chat.
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(KwaiFlutterActivity.class.getName(), chat.getComponent().getClassName());
        // The route extra is a URI string: its path names the chat screen and its query carries
        // the target's id, name and avatar.
        Uri route = Uri.parse(chat.getStringExtra("route"));
        assertEquals("chat_single", route.getPath());
        assertEquals("1002", route.getQueryParameter("targetId"));
        assertEquals("Leo", route.getQueryParameter("targetUserName"));
        // Only the avatar URL's ending is checked, not its full address.
        assertTrue(route.getQueryParameter("targetUserAvatar").endsWith("/media/head_u2.png"));

        swipe(list, 0);
        AppTestApplication.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        ImTestSupport.waitFor(() -> ImTestSupport.conversations().isEmpty());
    }

    @Test
    public void aMessageFromTheChatShowsTheConversationsWhoseUserInfoIsCachedForTheBackendDown() throws Exception {
        ImTestSupport.login(1001);
        ImMessageActivity activity = open();
        // Before anything is sent, the screen has no conversation list at all, so findViewById
        // returns null.
        assertNull(activity.findViewById(R.id.im_conversation_list));

        // Mia writes to Leo from the chat; back from it, the messages screen shows the conversation
        KwaiFlutterActivity.openRoute(app, "chat_single");
        // setup() runs the Flutter activity's lifecycle so its FlutterView exists; the native view
        // is what plugin channel calls are sent through.
        FlutterNativeView dart = Robolectric.buildActivity(KwaiFlutterActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get().getFlutterView().getFlutterNativeView();
        // Uses the same channel helpers as ImPluginChannelTest, so the message goes through the
        // im_plugin sendMessage path, as a chat screen sends it.
        AtomicReference<Object> sent = ImPluginChannelTest.call(dart, "sendMessage", ImPluginChannelTest.text("1002", "hi Leo"));
        ImTestSupport.waitFor(() -> sent.get() != null);
        // The first screen only picks up the sent conversation when it resumes, so it is paused
        // and resumed after the send has been answered.
        controller.pause().resume();
        // Runs the main-looper tasks that onResume posted, before the list is looked up again.
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up again here, since the list did not exist when the screen first opened.
        RecyclerView first = activity.findViewById(R.id.im_conversation_list);
        AppTestApplication.waitFor(() -> rowText(first, R.id.im_message_conversation_target_username).equals("Leo"));

        // With the backend stopped, the second screen can only get the row's user info from what
        // the first screen cached.
        BackendServer.stop();
        RecyclerView list = open().findViewById(R.id.im_conversation_list);
        // Waits on the content rather than the name, so the name assertion that follows shows the
        // name was present as soon as the row appeared, without a later redraw from the backend.
        AppTestApplication.waitFor(() -> !rowText(list, R.id.im_message_conversation_latest_content).isEmpty());
        assertEquals("Leo", rowText(list, R.id.im_message_conversation_target_username));
        assertEquals("hi Leo", rowText(list, R.id.im_message_conversation_latest_content));
    }

    @Test
    public void withNothingEverSentRecommendationsShowAndLoadMoreAndTheNoticeCountOpensTheNotices() throws Exception {
        // 4 seeded users, 8 more and me: 12 to recommend, 10 a page
        for (int i = 0; i < 8; i++) {
            // Each distinct access token registers one more backend user, so eight calls add the
            // eight users counted in the comment above.
            facebookLogin("friend-" + i);
        }
        // Replaces setUp's login of 1001 with a new user, who is the one excluded from the
        // recommendations: 4 seeded plus 8 new is the 12 expected.
        LoginManager.SingletonHolder.getInstance().saveLoginBean(facebookLogin("me"));
        // A cached count of 120 is set in memory before the screen opens, so the top bar's badge
        // is drawn from it.
        MemoryStorage.getInstance().put("CACHE_NOTIFY_COUNT_INFO", new Gson().fromJson("{\"count\":120}", NotifyCountBean.class));

        ImMessageActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.im_recommend_recommend_list);
        // The first page holds 10 of the 12.
        AppTestApplication.waitFor(() -> recommended(list) == 10);
        assertEquals(10, recommended(list));
        // Scrolling to the end and a little further brings the list to its last item, which loads
        // the second page with the remaining 2.
        list.scrollBy(0, 100000);
        list.smoothScrollBy(0, 10);
        AppTestApplication.waitFor(() -> recommended(list) == 12);
        assertEquals(12, recommended(list));
        // pulling to refresh starts over with the first page
        SwipeRefreshLayout refresh = activity.findViewById(R.id.im_recommend_refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling it by
        // reflection does what a pull does, without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        AppTestApplication.waitFor(() -> !refresh.isRefreshing());
        // The refresh replaced the 12 loaded items with a first page of 10.
        assertEquals(10, recommended(list));

        TopBarView topBar = activity.findViewById(R.id.im_message_topbar_view);
        // The notice control is the top bar's end view; its child at index 1 is the badge text.
        ViewGroup notices = (ViewGroup) topBar.getEndView();
        // A count of 120 is shown capped as "99+".
        assertEquals("99+", ((TextView) notices.getChildAt(1)).getText().toString());
        notices.performClick();
        assertEquals("notify", shadowOf(activity).getNextStartedActivity().getStringExtra("route"));
        // Opening the notices also resets the cached count to 0.
        assertEquals(0, ((NotifyCountBean) MemoryStorage.get("CACHE_NOTIFY_COUNT_INFO")).getCount());
    }

    /** Registers (or logs in) a Facebook user on the backend replacement; the answer's login. */
    private static LoginBean facebookLogin(String accessToken) throws Exception {
        // The path is appended directly, so the lolita.base.url property must end with a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty("lolita.base.url") + "rest/n/user/thirdPlatformLogin").openConnection();
        // Turning on output makes the connection send a POST with the form body written below.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("platform=facebook&access_token=" + accessToken).getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException on an HTTP error status, so a failed login fails
        // the test instead of returning an empty bean.
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, LoginBean.class);
        }
    }

    /** The recommended users the list holds, after laying it out. */
    private static int recommended(RecyclerView list) {
        // Measuring and laying out at 720x1000 makes the list bind rows, which is what drives its
        // loading; the count itself comes from the adapter's data items.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        return ((KwaiRecyclerAdapter) list.getAdapter()).getInnerItemDataList().size();
    }

    private ImMessageActivity open() throws Exception {
        // Goes through the screen's own launch, so the intent carries whatever the app puts in it.
        ImMessageActivity.launch(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(ImMessageActivity.class, intent).setup();
        // An explicit measure and layout at 720x1280 gives the views real sizes, so the
        // RecyclerViews create rows for the data.
        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return controller.get();
    }

    /** The text of a view in the first row, laying the list out first; "" while there is no row. */
    private static String rowText(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        // findViewHolderForAdapterPosition is null until a layout has bound position 0, which the
        // function returns as "".
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // String.valueOf turns any CharSequence the TextView holds into a String, so equals and
        // isEmpty work on it.
        return row == null ? "" : String.valueOf(((TextView) row.itemView.findViewById(id)).getText());
    }

    /** What a finished swipe of the row hands to the list's ItemTouchHelper callback. */
    private static void swipe(RecyclerView list, int position) throws Exception {
        // ItemTouchHelper attaches itself to a RecyclerView as an item decoration, so the list's
        // decorations are searched to find it.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // The helper keeps its callback in the private field mCallback; reflection reaches
                // it.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.START);
                return;
            }
        }
        // Reached only when no decoration is an ItemTouchHelper.
        throw new AssertionError("the list has no swipe helper");
    }
}

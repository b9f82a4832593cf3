/*
 * Drives the chat photo picker under Robolectric. Each test fills TestMediaStore with JPEGs under
 * the app's external DCIM/Camera folder and opens the picker on its album tab. It then waits until
 * the photo list holds the expected rows, taps cells and presses the first view of the top bar's
 * end area. Every tap goes through tap, which settles the main looper and lays the list out at a
 * fixed 720x1280 so view holders exist. open sets the shared controller and tearDown destroys it,
 * so each test must call open exactly once.
 */
package xyz.fenverio.lolita.business.main.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.topbarview.TopBarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.List;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;

/**
 * The chat's photo picker, as the chat screen starts it for a result: a tapped photo is selected,
 * Send compresses it and hands back both paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickChatActivityTest {
    /**
     * Set only by open; tearDown dereferences it, so a test that never opens the picker would fail
     * in tearDown.
     */
    private ActivityController<PickChatActivity> controller;

    @After
    public void tearDown() {
        // gone, as the finished screen is on a device, so it no longer hears the pickers' events
        controller.pause().stop().destroy();
    }

    @Test
    public void sendIsOnWhileAPhotoIsSelectedAndReturnsItAndItsCompressedCopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File camera = new File(app.getExternalFilesDir(null), "DCIM/Camera");
        // The store lists the newest addition first, so small.jpg sits at position 0 and big.jpg
        // at position 1, the cell tapped below.
        File big = TestMediaStore.addPhoto(camera, "big.jpg", 2400, 2400, TestMediaStore.color(4));
        TestMediaStore.addPhoto(camera, "small.jpg", 300, 300, TestMediaStore.color(5));

        PickChatActivity activity = open(app);
        // The adapter fills asynchronously; itemCount yields -1 until the list and its adapter
        // exist, so this one wait covers both attachment and loading.
        AppTestApplication.waitFor(() -> itemCount(activity.findViewById(R.id.album_photo_recyclerview)) == 2);
        RecyclerView photos = activity.findViewById(R.id.album_photo_recyclerview);
        // Send is the first child of the top bar's end view and starts disabled because nothing is
        // selected yet.
        View send = ((ViewGroup) ((TopBarView) activity.findViewById(R.id.pick_top_bar_view)).getEndView()).getChildAt(0);
        assertFalse(send.isEnabled());

        // Tapping the same cell toggles its selection, and Send's enabled state follows it each
        // time: on, off, on again.
        tap(photos, 1);
        assertTrue(send.isEnabled());
        tap(photos, 1);
        assertFalse(send.isEnabled());
        tap(photos, 1);
        assertTrue(send.isEnabled());

        // The result is only set once the activity is finishing, so the test waits for that before
        // reading the shadow's result code and intent.
        send.performClick();
        AppTestApplication.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(big.getAbsolutePath(), result.getStringExtra("SELECTED_PHOTO_PATH"));
        File compressed = new File(result.getStringExtra("SELECTED_COMPRESSED_PHOTO_PATH"));
        // The compressed copy keeps the source file's name, though it is a different file from
        // big.jpg.
        assertEquals("big.jpg", compressed.getName());
        // With inJustDecodeBounds only the header is read, giving the size without decoding
        // pixels; 2400 halved is 1200, still at least 1000, while a quarter would give 600, so the
        // step is 2.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getAbsolutePath(), size);
        // sampled down to the smallest power-of-two step still covering 1000x1000
        assertEquals(1200, size.outWidth);
        assertEquals(1200, size.outHeight);
    }

    @Test
    public void whileAPhotoIsSelectedTheOthersIgnoreTapsUntilItIsUnselected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File camera = new File(app.getExternalFilesDir(null), "DCIM/Camera");
        // Added first, older.jpg is listed at position 1 and newer.jpg at 0.
        File older = TestMediaStore.addPhoto(camera, "older.jpg", 300, 300, TestMediaStore.color(6));
        TestMediaStore.addPhoto(camera, "newer.jpg", 300, 300, TestMediaStore.color(7));

        PickChatActivity activity = open(app);
        AppTestApplication.waitFor(() -> itemCount(activity.findViewById(R.id.album_photo_recyclerview)) == 2);
        RecyclerView photos = activity.findViewById(R.id.album_photo_recyclerview);
        View send = ((ViewGroup) ((TopBarView) activity.findViewById(R.id.pick_top_bar_view)).getEndView()).getChildAt(0);

        // Position 0 is selected, so the tap on 1 is ignored; tapping 0 again unselects it,
        // leaving nothing selected and Send off.
        tap(photos, 0);
        tap(photos, 1);
        tap(photos, 0);
        assertFalse(send.isEnabled());
        // With nothing selected, this tap now selects position 1, and the result below must be
        // older.jpg.
        tap(photos, 1);
        send.performClick();
        AppTestApplication.waitFor(activity::isFinishing);
        assertEquals(older.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("SELECTED_PHOTO_PATH"));
    }

    @Test
    public void photosTheMediaStoreListsButWhoseFileIsGoneAreLeftOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File camera = new File(app.getExternalFilesDir(null), "DCIM/Camera");
        File kept = TestMediaStore.addPhoto(camera, "kept.jpg", 300, 300, TestMediaStore.color(8));
        // The row stays listed in the store while its file no longer exists on disk.
        assertTrue(TestMediaStore.addPhoto(camera, "deleted.jpg", 300, 300, TestMediaStore.color(9)).delete());

        PickChatActivity activity = open(app);
        // Any count above zero means loading has finished; the assertion below then requires
        // exactly the one surviving photo.
        AppTestApplication.waitFor(() -> itemCount(activity.findViewById(R.id.album_photo_recyclerview)) > 0);
        List<Object> photos = ((KwaiRecyclerAdapter) ((RecyclerView) activity.findViewById(R.id.album_photo_recyclerview))
                .getAdapter()).getInnerItemDataList();
        assertEquals(1, photos.size());
        assertEquals(kept.getAbsolutePath(), ((PickPhotoItemBean) photos.get(0)).getImagePath());
    }

    /** As the chat screen starts it, on the album. */
    private PickChatActivity open(Application app) {
        // The tab extra selects the album tab, the one whose photo list the tests read.
        Intent intent = new Intent(app, PickChatActivity.class).putExtra(PickChatActivity.EXTRA_PICKED_TAB, "ALBUM");
        // setup takes the activity through create, start, resume and visible, so its views exist
        // on return.
        controller = Robolectric.buildActivity(PickChatActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Returns -1 while the list or its adapter is missing, so waits keep polling instead of
     * failing. Each poll also lays the list out, so bound views exist once the count matches.
     */
    private static int itemCount(RecyclerView list) {
        if (list == null || list.getAdapter() == null) {
            return -1;
        }
        layout(list);
        return ((KwaiRecyclerAdapter) list.getAdapter()).getInnerItemDataList().size();
    }

    private static void tap(RecyclerView list, int position) {
        // Runs main-looper work due within the next second first, so earlier taps and loads have
        // settled before this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout(list);
        // findViewHolderForAdapterPosition yields null for positions that are not laid out; at
        // 720x1280 the first rows are.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs what the click posted, so the Send state read afterwards reflects this tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fixed exact measure specs give the view a definite 720x1280 size even when it has never been
     * attached to a window.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }
}

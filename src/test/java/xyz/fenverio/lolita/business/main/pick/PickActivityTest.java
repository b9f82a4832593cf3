/*
 * Tests PickActivity against TestMediaStore, installed in setUp, which serves the videos and
 * photos that tests add under the app's external files directory. Each test opens the picker
 * through its start method, lays it out at 720x1280 and waits until a list's adapter holds the
 * expected number of items. Items are tapped by data position, shifted past the adapter's header
 * items. Each tap is checked through the EditPhotoActivity intent it queues: peekEditor looks at
 * it without taking it, and nextEditor takes it. Native graphics mode gives the test real image
 * decoding for the photos it creates.
 */
package xyz.fenverio.lolita.business.main.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomParamWrapper;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomTool;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;

/**
 * The media picker as the create button opens it: videos, album photos with the folder
 * navigator, and the backend's library, each leading to the editor (whose start is checked here,
 * not the editor itself).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickActivityTest {
    /**
     * The shadow of this application records the picker's launch and the editor starts that the
     * tests take.
     */
    private Application app;
    /**
     * The default folder for added media; other folders are placed beside it or one level up.
     */
    private File camera;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Installed before any open(), so the picker's media queries see the files that tests add.
        TestMediaStore.install();
        camera = new File(app.getExternalFilesDir(null), "DCIM/Camera");
    }

    @Test
    public void videosFrom3To300SecondsOpenTheEditorLargeOnesTranscodedFirst() throws Exception {
        // Durations are in milliseconds: 10 s, 90 s and 2 s, with only the 2 s clip under the 3 s
        // minimum.
        File small = TestMediaStore.addVideo(camera, "small.mp4", 640, 360, 10_000);
        File large = TestMediaStore.addVideo(camera, "large.mp4", 1920, 1080, 90_000);
        TestMediaStore.addVideo(camera, "short.mp4", 640, 360, 2_000);

        PickActivity activity = open();
        RecyclerView videos = activity.findViewById(R.id.video_photo_recyclerview);
        waitFor(() -> itemCount(videos) == 3);

        // Items appear newest first: 0 is short.mp4 (added last), 1 is large.mp4 and 2 is
        // small.mp4.
        click(videos, 0);
        // The too-short clip shows a toast and starts no editor.
        assertEquals(app.getString(R.string.toast_pick_video_time_out_of_range), latestToast());
        assertNull(nextEditor());

        click(videos, 2);
        waitFor(() -> peekEditor() != null);
        Intent edit = nextEditor();
        assertEquals(small.getAbsolutePath(), edit.getStringExtra(EditPhotoActivity.EXTRA_PHOTO_PATH));
        // A 640x360, 10 s clip opens with its own path and the Root tool.
        assertEquals(BottomTool.Root, ((BottomParamWrapper) edit.getParcelableExtra(EditPhotoActivity.EXTRA_BOTTOM_PARAM)).tool);

        // over 1280 px: transcoded through the editor SDK first; over a minute: the editor opens on trimming
        click(videos, 1);
        waitFor(() -> peekEditor() != null);
        edit = nextEditor();
        File transcoded = new File(edit.getStringExtra(EditPhotoActivity.EXTRA_PHOTO_PATH));
        // The 1920 px clip opens a copy named finish_ex_trans_codec_, a hex part and the source
        // name; its length is checked against the source file.
        assertTrue(transcoded.getName().matches("finish_ex_trans_codec_[0-9a-f]+_large\\.mp4"));
        assertEquals(large.length(), transcoded.length());
        // The 90 s clip is over a minute, so the editor opens on CropTime.
        assertEquals(BottomTool.CropTime, ((BottomParamWrapper) edit.getParcelableExtra(EditPhotoActivity.EXTRA_BOTTOM_PARAM)).tool);
    }

    @Test
    public void largeVideosOfTheSameNameInTwoFoldersEachOpenTheirOwnTranscodedCopy() throws Exception {
        TestMediaStore.addVideo(camera, "clip.mp4", 1920, 1080, 10_000);
        // Movies sits beside Camera under DCIM, so both files are named clip.mp4 but have
        // different paths.
        TestMediaStore.addVideo(new File(camera.getParentFile(), "Movies"), "clip.mp4", 1920, 1080, 10_000);

        PickActivity activity = open();
        RecyclerView videos = activity.findViewById(R.id.video_photo_recyclerview);
        waitFor(() -> itemCount(videos) == 2);

        click(videos, 0);
        waitFor(() -> peekEditor() != null);
        String first = nextEditor().getStringExtra(EditPhotoActivity.EXTRA_PHOTO_PATH);
        click(videos, 1);
        waitFor(() -> peekEditor() != null);
        String second = nextEditor().getStringExtra(EditPhotoActivity.EXTRA_PHOTO_PATH);
        // Two same-named sources must give two distinct copies that both exist.
        assertNotEquals(first, second);
        assertTrue(new File(first).exists() && new File(second).exists());
    }

    @Test
    public void largeVideoWithoutAnExtensionOpensTheEditorTranscoded() throws Exception {
        File large = TestMediaStore.addVideo(camera, "recording", 1920, 1080, 10_000);

        PickActivity activity = open();
        RecyclerView videos = activity.findViewById(R.id.video_photo_recyclerview);
        waitFor(() -> itemCount(videos) == 1);

        click(videos, 0);
        waitFor(() -> peekEditor() != null);
        File transcoded = new File(nextEditor().getStringExtra(EditPhotoActivity.EXTRA_PHOTO_PATH));
        // With no extension in the source name, only the prefix of the copy's name is checked.
        assertTrue(transcoded.getName().startsWith("finish_ex_trans_codec_"));
        assertEquals(large.length(), transcoded.length());
    }

    @Test
    public void albumPhotosOpenTheEditorVeryWideOnesOnCropAndTheNavigatorPicksAFolder() throws Exception {
        File square = TestMediaStore.addPhoto(camera, "square.jpg", 400, 400, TestMediaStore.color(1));
        File wide = TestMediaStore.addPhoto(camera, "wide.jpg", 900, 300, TestMediaStore.color(2));
        // Screenshots sits beside DCIM, under the external files directory; color(n) gives each
        // photo its own fill.
        File shot = TestMediaStore.addPhoto(new File(camera.getParentFile().getParentFile(), "Screenshots"), "shot.jpg",
                300, 500, TestMediaStore.color(3));

        PickActivity activity = open();
        activity.findViewById(R.id.pick_bottom_album_btn).performClick();
        waitFor(() -> itemCount(activity.findViewById(R.id.album_photo_recyclerview)) == 3);
        RecyclerView photos = activity.findViewById(R.id.album_photo_recyclerview);

        // Newest first again: 0 is shot.jpg, 1 is wide.jpg and 2 is the 400x400 square.jpg.
        click(photos, 2);
        waitFor(() -> peekEditor() != null);
        Intent edit = nextEditor();
        assertEquals(square.getAbsolutePath(), edit.getStringExtra(EditPhotoActivity.EXTRA_PHOTO_PATH));
        // A square photo opens the editor with no bottom parameter.
        assertNull(edit.getParcelableExtra(EditPhotoActivity.EXTRA_BOTTOM_PARAM));

        click(photos, 1);
        waitFor(() -> peekEditor() != null);
        edit = nextEditor();
        assertEquals(wide.getAbsolutePath(), edit.getStringExtra(EditPhotoActivity.EXTRA_PHOTO_PATH));
        BottomParamWrapper crop = edit.getParcelableExtra(EditPhotoActivity.EXTRA_BOTTOM_PARAM);
        // The 900x300 photo opens on the Crop tool, with its path also in the tool's bundle under
        // file_path.
        assertEquals(BottomTool.Crop, crop.tool);
        assertEquals(wide.getAbsolutePath(), crop.bundle.getString("file_path"));

        // the title opens the folders; one of them shows its photos alone
        TextView title = titleOf(activity);
        assertEquals(app.getString(R.string.album_top_bar_all_title), title.getText().toString());
        ((View) title.getParent()).performClick();
        // Waits until the navigator shows 3 folder rows.
        waitFor(() -> itemCount(activity.findViewById(R.id.navigator_recycler_view)) == 3);
        RecyclerView folders = activity.findViewById(R.id.navigator_recycler_view);
        // One second of main-looper time separates the row tap from the earlier title tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The folder is found by its name rather than its position, so the folder order does not
        // matter.
        for (int i = 0; i < 3; i++) {
            View row = folders.findViewHolderForAdapterPosition(i).itemView;
            if ("Screenshots".equals(((TextView) row.findViewById(R.id.navigator_image_name)).getText().toString())) {
                row.performClick();
            }
        }
        // The shared photo list now holds only the Screenshots photo, and the title names that
        // folder.
        waitFor(() -> itemCount(photos) == 1);
        assertEquals("Screenshots", titleOf(activity).getText().toString());
        click(photos, 0);
        waitFor(() -> peekEditor() != null);
        assertEquals(shot.getAbsolutePath(), nextEditor().getStringExtra(EditPhotoActivity.EXTRA_PHOTO_PATH));
    }

    @Test
    public void libraryShowsTheBackendsPhotosAndThePickedOneIsDownloadedForTheEditor() throws Exception {
        PickActivity activity = open();
        // the library's folders come from the backend when the picker opens
        waitFor(() -> SharedStorage.getApplyPrefs("pick_photo_cache").contains("pick_library_navigator_data"));
        activity.findViewById(R.id.pick_bottom_library_btn).performClick();
        waitFor(() -> itemCount(activity.findViewById(R.id.library_photo_recyclerview)) > 0);
        RecyclerView photos = activity.findViewById(R.id.library_photo_recyclerview);
        // The first item's bean is taken before the tap, so the saved file can be matched to its
        // id.
        PickPhotoItemBean first = (PickPhotoItemBean) ((KwaiRecyclerAdapter) photos.getAdapter()).getInnerItemDataList().get(0);

        click(photos, 0);
        waitFor(() -> peekEditor() != null);
        File saved = new File(nextEditor().getStringExtra(EditPhotoActivity.EXTRA_PHOTO_PATH));
        // The picked photo is saved as <id>.jpg in a folder named library, and a non-empty file
        // shows it was downloaded.
        assertEquals(first.getId() + ".jpg", saved.getName());
        assertEquals("library", saved.getParentFile().getName());
        assertTrue(saved.length() > 0);
    }

    /** The title text of the picker's top bar. */
    private static TextView titleOf(PickActivity activity) {
        // The title is the first child of a LinearLayout inside the top bar; the other children
        // are skipped.
        ViewGroup topBar = activity.findViewById(R.id.pick_top_bar_view);
        for (int i = 0; i < topBar.getChildCount(); i++) {
            View child = topBar.getChildAt(i);
            if (child instanceof LinearLayout && ((LinearLayout) child).getChildAt(0) instanceof TextView) {
                return (TextView) ((LinearLayout) child).getChildAt(0);
            }
        }
        throw new AssertionError("no title in the top bar");
    }

    private PickActivity open() {
        PickActivity.start(app);
        // Takes the intent that start() queued and builds the activity from it, so the picker gets
        // the extras the app gives it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        PickActivity activity = Robolectric.buildActivity(PickActivity.class, intent).setup().get();
        layout(activity.getWindow().getDecorView());
        return activity;
    }

    private static void layout(View view) {
        // An explicit measure and layout gives the views real sizes, so RecyclerViews bind rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /** The list's items, after laying it out; -1 while the list or its adapter is not there yet. */
    private static int itemCount(RecyclerView list) {
        // -1 keeps waitFor polling while the list or its adapter is missing, kept apart from a
        // real count of 0.
        if (list == null || list.getAdapter() == null) {
            return -1;
        }
        layout(list);
        return ((KwaiRecyclerAdapter) list.getAdapter()).getInnerItemDataList().size();
    }

    /** Taps the item at the position of the list's items, a while after any earlier tap. */
    private static void click(RecyclerView list, int position) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Adapter positions count the header items first, so a data position of 0 in a list with
        // one header is adapter position 1.
        int at = ((KwaiRecyclerAdapter) list.getAdapter()).getHeaderDataList().size() + position;
        // a list whose data just changed has its rows again at the next layout
        waitFor(() -> {
            layout(list);
            // Re-lays out on each poll until the row at that position is bound.
            return list.findViewHolderForAdapterPosition(at) != null;
        });
        list.findViewHolderForAdapterPosition(at).itemView.performClick();
        // Runs the work the tap posted, so a synchronous editor start is queued before peekEditor
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent peekEditor() {
        // Peeking leaves the intent in the queue, so waitFor can poll without losing it.
        Intent next = shadowOf(app).peekNextStartedActivity();
        return next != null && EditPhotoActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
    }

    private Intent nextEditor() {
        Intent next = peekEditor();
        if (next != null) {
            // Only an editor intent is taken from the queue; any other start stays at its head.
            shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown, and otherwise reads the text from the toast's
        // own view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.widget_toast_text)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        AppTestApplication.waitFor(condition);
        // Checking again after the wait fails the test at this point if the condition still
        // doesn't hold.
        assertTrue(condition.getAsBoolean());
    }
}

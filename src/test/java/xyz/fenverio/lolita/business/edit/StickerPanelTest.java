/*
 * Drives the photo editor's sticker board against the local backend. Before each test, the
 * cold-start config is fetched and its sticker tabs are stored where the board expects them. Then
 * openBoard starts the editor on a fresh picture and taps the sticker tool. The tests cover three
 * things: the first tab's grid (a search cell followed by two stickers) and how a tapped sticker
 * is cached, placed and exported; the cap of five selected stickers; and the search screen's
 * paging. items and swipeUp read and scroll the grid and the search results; the cold-start step
 * must run before openBoard, since the tabs are already cached when the board opens.
 */
package xyz.fenverio.lolita.business.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.fenverio.lolita.business.edit.EditTestSupport.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import backend.BackendServer;
import backend.EditStickerSeed;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.google.gson.Gson;
import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;

import java.io.File;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.SearchActivity;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerViewState;
import xyz.fenverio.lolita.business.edit.photo.view.ScalableView;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.ColdStartBean;
import xyz.fenverio.lolita.framework.file.CacheDirs;

/** The sticker board: tabs from the cold-start config, stickers from the backend, and search. */
public class StickerPanelTest extends EditTestBase {

    /** What the splash screen keeps of the cold-start reply for the sticker board. */
    @Before
    public void coldStart() throws Exception {
        // The base URL comes from the system property BackendServer publishes, so the call reaches
        // the local backend. An empty byte body is given because OkHttp refuses a POST without a
        // request body.
        Request request = new Request.Builder().url(System.getProperty(BackendServer.BASE_URL_PROPERTY) + "rest/n/config/coldStart")
                .post(RequestBody.create(null, new byte[0])).build();
        // try-with-resources closes the response and frees its connection once the body string has
        // been read; the body can be read only once.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ColdStartBean bean = new Gson().fromJson(response.body().string(), ColdStartBean.class);
            // The tabs are serialised back to JSON under the "sticker" prefs key
            // sticker_sliding_tab_cache, so the board opens with these tabs already stored.
            SharedStorage.getApplyPrefs("sticker")
                    .putString("sticker_sliding_tab_cache", new Gson().toJson(bean.getStickerTabs()));
        }
    }

    /**
     * The editor is started through its real start entry point, then laid out. The sticker tool is
     * tapped, pending work is settled, and the editor is laid out again: the board's grid appears
     * only after the click and needs a second layout before tests can read its children.
     */
    private ActivityController<EditPhotoActivity> openBoard() throws Exception {
        ActivityController<EditPhotoActivity> c = open(EditPhotoActivity.class,
                () -> EditPhotoActivity.start(app(), uncheckedPicture("sticker.jpg")));
        layout(c.get());
        click(c.get(), R.id.edit_tools_bar_sticker);
        settle();
        layout(c.get());
        return c;
    }

    /**
     * Turns picture()'s checked exception into an AssertionError, so the path can be built inside
     * the start lambda in openBoard and any failure still fails the test.
     */
    private static String uncheckedPicture(String name) {
        try {
            return picture(name).getAbsolutePath();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A finger drag from the bottom of the list to its top, repeated until it stops moving. */
    private static void swipeUp(RecyclerView list) {
        float x = list.getWidth() / 2f;
        // Stops as soon as the list cannot scroll further down, and after at most ten drags, so a
        // list that never reaches its end cannot hang the test.
        for (int i = 0; i < 10 && list.canScrollVertically(1); i++) {
            list.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, x, list.getHeight() - 10));
            // The drag moves up in 40px steps while y stays above 10: with a height of 800 the
            // moves go 790, 750 … 30, which is twenty moves, and the UP ends at 10.
            for (int y = list.getHeight() - 10; y > 10; y -= 40) {
                list.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_MOVE, x, y));
            }
            list.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_UP, x, 10));
            // Settling after each drag lets the fling and any page load finish before
            // canScrollVertically is checked again.
            settle();
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Giphy> items(RecyclerView list) {
        // The cast assumes the grid's adapter is a KwaiRecyclerAdapter. Its inner data list holds
        // only the stickers, not the search cell, and may be null before the first load, which is
        // why callers check for null.
        return ((KwaiRecyclerAdapter) list.getAdapter()).getInnerItemDataList();
    }

    @Test
    public void aStickerOfTheFirstTabIsSavedPlacedOnThePictureAndExported() throws Exception {
        ActivityController<EditPhotoActivity> c = openBoard();
        KwaiRecyclerView grid = c.get().findViewById(R.id.sticker_board_recycler_list);
        // waitFor returns whether the condition came true, so assertTrue fails the test if the
        // first tab's stickers never arrive.
        assertTrue(waitFor(() -> items(grid) != null && !items(grid).isEmpty()));
        // Two stickers in the data list against three adapter items below shows that the search
        // cell is counted only by the adapter.
        assertEquals(2, items(grid).size());
        assertEquals("s1", items(grid).get(0).getId());
        assertTrue(items(grid).get(0).getUrl().endsWith("st_1.gif"));
        // a search cell first, then the stickers
        assertEquals(3, grid.getAdapter().getItemCount());
        // the first sticker (grid position 1) has loaded once it can be tapped
        assertTrue(waitFor(() -> grid.getChildCount() > 1 && grid.getChildAt(1)
                .findViewById(R.id.sticker_fragment_item_image_view).hasOnClickListeners()));
        // Tapping the loaded sticker adds one chip to the selected-sticker container and writes
        // its file into the sticker cache directory.
        grid.getChildAt(1).findViewById(R.id.sticker_fragment_item_image_view).performClick();
        ViewGroup selected = c.get().findViewById(R.id.sticker_fragment_selected_sticker_container);
        assertTrue(waitFor(() -> selected.getChildCount() == 1));
        // Exactly one file whose name starts with the sticker id shows that one tap stores one
        // copy; saved[0] is used later to check the exported asset path.
        File[] saved = CacheDirs.getStickerDir().listFiles((dir, name) -> name.startsWith("s1"));
        assertEquals(1, saved.length);

        // Save moves the selected stickers onto the picture, where find locates the ScalableView
        // whose model is the sticker's StickerViewState.
        click(c.get(), R.id.sticker_fragment_tab_bar_save_btn);
        settle();
        ScalableView onPicture = find(c.get().findViewById(R.id.edit_preview_view), ScalableView.class);
        assertEquals("s1", ((StickerViewState) onPicture.getModel()).id);
        // The shared memory counter of stickers on the preview texture must read 1 after one
        // sticker is saved.
        assertEquals(1, (int) (Integer) MemoryStorage.get("CACHE_PREVIEW_TEXTURE_STICKER_COUNT"));

        // next lays the saved gif over the project; a picture with a sticker goes on as a video
        layout(c.get());
        // The top bar's end button (next) builds the project, whose first animated sub-asset must
        // point at the same cached sticker file.
        c.get().findViewById(com.kwai.android.widget.R.id.top_bar_end_btn_view_id).performClick();
        assertEquals(saved[0].getAbsolutePath(), controller().project.animatedSubAssets[0].assetPath);
        // peekNextStartedActivity leaves the intent queued, so the following
        // getNextStartedActivity can still take it.
        assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
        // The default of true makes this pass only if the extra is present and false, meaning the
        // picture goes on as a video.
        assertFalse(shadowOf(app()).getNextStartedActivity().getBooleanExtra("KEY_PHOTO_FLAG", true));
    }

    @Test
    public void noMoreThanFiveStickersCanBeAdded() throws Exception {
        ActivityController<EditPhotoActivity> c = openBoard();
        KwaiRecyclerView grid = c.get().findViewById(R.id.sticker_board_recycler_list);
        // Both sticker cells must be tappable before the loop starts, since the sixth tap uses the
        // second sticker.
        assertTrue(waitFor(() -> grid.getChildCount() > 2
                && grid.getChildAt(1).findViewById(R.id.sticker_fragment_item_image_view).hasOnClickListeners()
                && grid.getChildAt(2).findViewById(R.id.sticker_fragment_item_image_view).hasOnClickListeners()));
        ViewGroup selected = c.get().findViewById(R.id.sticker_fragment_selected_sticker_container);
        // Each tap on the same sticker adds another chip. count is a final copy of i because the
        // lambda can capture only effectively final values; the container must reach i before the
        // next tap.
        for (int i = 1; i <= 5; i++) {
            final int count = i;
            grid.getChildAt(1).findViewById(R.id.sticker_fragment_item_image_view).performClick();
            assertTrue(waitFor(() -> selected.getChildCount() == count));
        }
        // A sixth tap on a different sticker is refused: the limit toast shows and the container
        // stays at five.
        grid.getChildAt(2).findViewById(R.id.sticker_fragment_item_image_view).performClick();
        assertTrue(waitFor(() -> app().getString(R.string.toast_sticker_reached_limit).equals(lastToast())));
        assertEquals(5, selected.getChildCount());
    }

    @Test
    public void searchLoadsMoreAsTheListIsScrolledToItsEndAndATapAddsTheSticker() throws Exception {
        // Seeds sixty results for the keyword "party" before the board opens, enough to need more
        // than one page.
        EditStickerSeed.add("party", 60);
        ActivityController<EditPhotoActivity> c = openBoard();
        KwaiRecyclerView grid = c.get().findViewById(R.id.sticker_board_recycler_list);
        assertTrue(waitFor(() -> grid.getChildCount() > 0));
        // the search cell opens search with the tab's keywords
        grid.getChildAt(0).findViewById(R.id.sticker_fragment_item_image_view).performClick();
        // The search cell starts SearchActivity for a result. The intent carries tab id 1, and the
        // default of 0 makes a missing extra fail.
        Intent intent = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(1, intent.getIntExtra(SearchActivity.SELECTED_TAB_ID, 0));
        // Robolectric does not launch started activities by itself, so the search screen is built
        // from the captured intent.
        ActivityController<SearchActivity> search = show(SearchActivity.class, intent);
        layout(search.get());
        KwaiRecyclerView results = search.get().findViewById(R.id.ic_edit_sticker_search_recycler_view);
        // first keyword of the tab: "hot"
        assertTrue(waitFor(() -> items(results) != null && items(results).size() == 1));

        android.widget.EditText field = search.get().findViewById(R.id.edit_photo_sticker_search_top_bar_edit_text);
        field.setText("party");
        settle();
        // The first page for "party" holds forty results; scrolling to the end loads the other
        // twenty, so sixty in all, with party60 last at index 59.
        assertTrue(waitFor(() -> items(results).size() == 40));
        layout(search.get());
        swipeUp(results);
        assertTrue(waitFor(() -> items(results).size() == 60));
        assertEquals("party60", items(results).get(59).getId());

        // a tapped result joins the stickers being placed, and search closes
        android.view.View cell = results.getChildAt(results.getChildCount() - 1)
                .findViewById(R.id.sticker_search_fragment_item_image_view);
        assertTrue(waitFor(cell::hasOnClickListeners));
        cell.performClick();
        ViewGroup selected = c.get().findViewById(R.id.sticker_fragment_selected_sticker_container);
        assertTrue(waitFor(() -> selected.getChildCount() == 1));
        // The chip appears in the editor's container while the search activity is finishing, so
        // the result goes back to the board.
        assertTrue(search.get().isFinishing());
    }
}

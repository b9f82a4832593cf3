/*
 * Tests the canvas panel of EditPhotoActivity with the helpers of EditTestBase and
 * EditTestSupport. openCanvas starts the editor on a file, lays it out and opens the panel; each
 * check then reads the panel's CanvasEditModel from MemoryStorage and the editor project's first
 * track asset from controller(). A choice in the panel is thus checked both in the model and in
 * the project being rendered, and close and save are checked to restore or keep them.
 */
package xyz.fenverio.lolita.business.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static xyz.fenverio.lolita.business.edit.EditTestSupport.*;

import android.view.View;
import android.view.ViewGroup;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.photo.bean.CanvasEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean.ArrangeType;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;

/** The canvas panel: ratio, arrangement, background colour or blurred picture, close and save. */
public class CanvasPanelTest extends EditTestBase {

    /**
     * The screen is laid out before the toolbar click and again after the panel opens, so the
     * panel's buttons are in place for the tests' clicks.
     */
    private ActivityController<EditPhotoActivity> openCanvas(File file) {
        ActivityController<EditPhotoActivity> c =
                open(EditPhotoActivity.class, () -> EditPhotoActivity.start(app(), file.getAbsolutePath()));
        layout(c.get());
        click(c.get(), R.id.edit_tools_bar_canvas);
        settle();
        layout(c.get());
        return c;
    }

    /**
     * Read afresh from MemoryStorage on every call, so each assert sees the model after the last
     * click.
     */
    private static CanvasEditModel model() {
        return (CanvasEditModel) MemoryStorage.get("CACHE_CANVAS_EDIT_MODEL");
    }

    /**
     * The first track asset is the edited picture or video; the canvas settings are applied to it.
     */
    private static EditorSdk2.TrackAsset track() {
        return controller().project.trackAssets[0];
    }

    @Test
    public void aRatioResizesTheCanvasAndTheOutput() throws Exception {
        ActivityController<EditPhotoActivity> c = openCanvas(picture("ratio.jpg"));
        // The ratio mode is 0 before any choice; 9:16 gives mode 4 and 1:1 mode 1.
        assertEquals(0, model().ratioMode);
        click(c.get(), R.id.ratio_9_16);
        assertEquals(4, model().ratioMode);
        assertEquals("9:16", model().ratioLabel);
        EditorSdk2.VideoEditorProject project = controller().project;
        // Output sizes are whole pixels, so the ratio is compared within 0.01.
        assertEquals(9 / 16.0, project.projectOutputWidth * 1.0 / project.projectOutputHeight, 0.01);
        ViewGroup.LayoutParams lp = c.get().findViewById(R.id.edit_preview_view).getLayoutParams();
        assertEquals(9 / 16.0, lp.width * 1.0 / lp.height, 0.01);
        assertTrue(c.get().findViewById(R.id.ratio_9_16).isSelected());
    }

    @Test
    public void anArrangementPlacesThePictureOnTheCanvas() throws Exception {
        ActivityController<EditPhotoActivity> c = openCanvas(picture("arrange.jpg"));
        // a landscape picture on a portrait canvas: the horizontal arrangements are offered
        click(c.get(), R.id.ratio_9_16);
        click(c.get(), R.id.canvas_tab_bar_arrange_btn);
        layout(c.get());
        ViewGroup strip = (ViewGroup) ((ViewGroup) c.get().findViewById(R.id.arrange_scroll_view)).getChildAt(0);
        assertEquals(4, strip.getChildCount()); // FULL, HORIZONTAL_MID, _TOP, _BOTTOM
        ((ViewGroup) strip.getChildAt(2)).getChildAt(0).performClick();
        assertEquals(ArrangeType.HORIZONTAL_TOP, model().arrangeType);
        // positionX stays at 50 while positionY drops below 50, moving the picture up on the
        // canvas.
        assertEquals(1, track().positioningMethod);
        assertEquals(50, track().assetTransform.positionX, 0.01);
        assertTrue(track().assetTransform.positionY < 50);
    }

    @Test
    public void aColourOrTheBlurredPictureFillsTheBackground() throws Exception {
        ActivityController<EditPhotoActivity> c = openCanvas(picture("background.jpg"));
        click(c.get(), R.id.canvas_tab_bar_background_btn);
        // the blurred swatch is made from the picture and put first
        assertTrue(waitFor(() -> MemoryStorage.contains("CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL")));
        layout(c.get());
        ViewGroup list = c.get().findViewById(R.id.background_color_recycler_view);
        list.getChildAt(1).performClick(); // the first colour, white
        assertEquals(ColorPickerBean.Type.COLOR, model().backgroundColor.type);
        // A red of 1 with no padding image means the white colour fills the background.
        assertEquals(1f, track().paddingAreaOptions.color.red, 0.01);
        assertNull(track().paddingAreaOptions.image);

        list.getChildAt(0).performClick();
        assertEquals(ColorPickerBean.Type.IMAGE, model().backgroundColor.type);
        // The blurred background uses the source picture itself, with blur type 1.
        assertEquals(controller().sourcePath, track().paddingAreaOptions.image.path);
        assertEquals(1, track().paddingAreaOptions.image.blurOptions.type);
    }

    @Test
    public void aVideoIsBlurredBehindItselfFromItsOwnFrame() throws Exception {
        ActivityController<EditPhotoActivity> c = openCanvas(video("background.mp4", 6000));
        click(c.get(), R.id.canvas_tab_bar_background_btn);
        // the swatch is made from a frame of the video
        assertTrue(waitFor(() -> MemoryStorage.contains("CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL")));
        layout(c.get());
        ((ViewGroup) c.get().findViewById(R.id.background_color_recycler_view)).getChildAt(0).performClick();
        assertEquals(ColorPickerBean.Type.IMAGE, model().backgroundColor.type);
        // For a video the blurred background takes the current frame.
        assertTrue(track().paddingAreaOptions.useCurrentFrame);
        assertEquals(1, track().paddingAreaOptions.image.blurOptions.type);
    }

    @Test
    public void closeTakesBackTheCanvasEditsAndSaveKeepsThem() throws Exception {
        ActivityController<EditPhotoActivity> c = openCanvas(picture("close.jpg"));
        click(c.get(), R.id.ratio_1_1);
        // Close drops the 1:1 choice: the mode is 0 again and the output is back at the picture's
        // 400 by 300.
        click(c.get(), R.id.canvas_tab_bar_close_btn);
        settle();
        assertEquals(0, model().ratioMode);
        assertEquals(400 / 300.0, controller().project.projectOutputWidth * 1.0 / controller().project.projectOutputHeight, 0.01);
        // Passes when the canvas fragment is gone or its view is no longer shown.
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("Canvas") == null ? null
                : visibleOrNull(c.get().getSupportFragmentManager().findFragmentByTag("Canvas").getView()));

        click(c.get(), R.id.edit_tools_bar_canvas);
        settle();
        layout(c.get());
        click(c.get(), R.id.ratio_1_1);
        // Save keeps 1:1, so the mode is 1 and the output is square.
        click(c.get(), R.id.canvas_tab_bar_save_btn);
        settle();
        assertEquals(1, model().ratioMode);
        assertEquals(1.0, controller().project.projectOutputWidth * 1.0 / controller().project.projectOutputHeight, 0.01);
        assertNotNull(c.get().findViewById(R.id.edit_tools_bar_canvas));
    }

    /**
     * Gives null for a missing view or one not shown, so one assertNull covers both.
     */
    private static View visibleOrNull(View view) {
        return view != null && view.isShown() ? view : null;
    }
}

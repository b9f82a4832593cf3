/*
 * Drives the editor's crop panel under Robolectric. Each test opens EditPhotoActivity on a
 * generated picture or video and waits until the CropFrameView has its origin frame. It then
 * changes the frame with a ratio button or with synthetic touches, and taps the tick or the close
 * button of the top bar. The result is read back from the PreviewController that the editor keeps
 * in memory storage: the output width and height, and the crop extra the presenter stored there.
 */
package xyz.fenverio.lolita.business.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static xyz.fenverio.lolita.business.edit.EditTestSupport.*;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.kwai.android.foundation.crop.editor.PreviewController;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomParamWrapper;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.view.CropFrameView;

/** Cropping a photo to a ratio, and cropping the frame of a video by dragging an edge. */
public class CropPanelTest extends EditTestBase {

    /**
     * Opens the editor on the file with no starting panel, then taps the crop tool. Layout runs
     * before the click so the tool button has a size, and again after settling so the crop frame
     * view is measured before its rect is read.
     */
    private ActivityController<EditPhotoActivity> openCrop(File file) {
        ActivityController<EditPhotoActivity> c =
                open(EditPhotoActivity.class, () -> EditPhotoActivity.start(app(), file.getAbsolutePath()));
        layout(c.get());
        click(c.get(), R.id.edit_tools_bar_crop);
        settle();
        layout(c.get());
        return c;
    }

    @Test
    public void aVeryWidePhotoOpensOnCropAndIsCroppedToTheChosenRatio() throws Exception {
        // the album opens photos wider than 2:1 on the crop panel
        String path = picture("crop.jpg", 900, 300).getAbsolutePath();
        // A 900x300 picture is 3:1. The start call carries BottomParamWrapper.createCrop, so the
        // activity comes up with the crop panel already showing and no tool-bar click is needed.
        ActivityController<EditPhotoActivity> c = open(EditPhotoActivity.class,
                () -> EditPhotoActivity.start(app(), path, BottomParamWrapper.createCrop(path)));
        layout(c.get());
        CropFrameView frame = c.get().findViewById(R.id.crop_frame_view);
        // the picture is shown, and the frame starts around all of it
        assertTrue(waitFor(() -> frame.getOriginFrameRectF() != null));
        layout(c.get());
        click(c.get(), R.id.crop_ratio_1_1);
        settle();
        RectF square = frame.getRectViewFrame();
        // The 1:1 button makes the frame's view rect square; a 2 px delta allows for rounding in
        // layout.
        assertEquals(square.width(), square.height(), 2);

        // The end button of the crop top bar is the tick that applies the crop.
        clickBar(c.get(), R.id.crop_top_bar_view, true);
        settle();
        PreviewController controller = controller();
        // Cropped square, the 900x300 picture keeps its full height, so the output is about
        // 300x300; the presenter also leaves its crop rect under this extra key.
        assertEquals(300, controller.getOutputHeight(), 3);
        assertEquals(controller.getOutputHeight(), controller.getOutputWidth(), 3);
        assertNotNull(controller.getExtra("EditCropImagePresenter_crop_rect"));
        // on to the tool panel
        assertNull(c.get().findViewById(R.id.crop_frame_view));
        // After the tick the crop frame view is removed and the tool bar with the canvas button is
        // shown again.
        assertTrue(c.get().findViewById(R.id.edit_tools_bar_canvas).isShown());
    }

    @Test
    public void theFrameOfAVideoIsCroppedByDraggingAnEdge() throws Exception {
        // A 6 s video; the crop frame starts around the whole 640x360 frame the shadowed retriever
        // reports.
        ActivityController<EditPhotoActivity> c = openCrop(video("cropframe.mp4", 6000));
        CropFrameView frame = c.get().findViewById(R.id.crop_frame_view);
        assertTrue(waitFor(() -> frame.getOriginFrameRectF() != null));
        layout(c.get());
        RectF before = frame.getRectViewFrame();
        // drag the left edge a quarter of the way in
        float y = before.centerY();
        float dx = before.width() / 4;
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, before.left + 2, y));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, before.left + 2 + dx, y));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, before.left + 2 + dx, y));
        assertEquals(before.width() - dx, frame.getRectViewFrame().width(), 1);

        clickBar(c.get(), R.id.edit_video_frame_crop_top_bar, true);
        settle();
        PreviewController controller = controller();
        // The video is 640x360, so dropping a quarter of the width leaves an output of 480 wide
        // and the full 360 tall.
        assertEquals(640 * 0.75, controller.getOutputWidth(), 4);
        assertEquals(360, controller.getOutputHeight(), 2);
        assertNotNull(controller.getExtra("EditCropVideoFramePresenter_rect"));
    }

    @Test
    public void closingTheVideoFrameCropKeepsTheWholeFrame() throws Exception {
        ActivityController<EditPhotoActivity> c = openCrop(video("cropclose.mp4", 6000));
        CropFrameView frame = c.get().findViewById(R.id.crop_frame_view);
        assertTrue(waitFor(() -> frame.getOriginFrameRectF() != null));
        RectF before = frame.getRectViewFrame();
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, before.left + 2, before.centerY()));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, before.left + 50, before.centerY()));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, before.left + 50, before.centerY()));
        // The start button closes the panel, so the 50 px drag is thrown away and the output stays
        // the full 640 wide.
        clickBar(c.get(), R.id.edit_video_frame_crop_top_bar, false);
        settle();
        assertEquals(640, controller().getOutputWidth());
        assertNull(c.get().findViewById(R.id.crop_frame_view));
    }

    @Test
    public void aDragPastTheNarrowestRatioSpringsBackAndThePhotoIsCroppedToTheShownFrame() throws Exception {
        ActivityController<EditPhotoActivity> c = openCrop(picture("cropback.jpg", 400, 400));
        CropFrameView frame = c.get().findViewById(R.id.crop_frame_view);
        assertTrue(waitFor(() -> frame.getOriginFrameRectF() != null));
        layout(c.get());
        // new RectF keeps the starting bounds fixed for the width comparison after the drag.
        RectF before = new RectF(frame.getRectViewFrame());
        // the right edge dragged in so far that the frame would be narrower than 1:2
        float y = before.centerY();
        // Moving the right edge in by 0.7 of the width would leave 0.3 of it, which is under the
        // 0.5 width-to-height limit of 1:2 on this square picture, so the frame springs back to
        // its full width.
        float x = before.right - 0.7f * before.width();
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, before.right - 2, y));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        assertEquals(before.width(), frame.getRectViewFrame().width(), 1);

        clickBar(c.get(), R.id.crop_top_bar_view, true);
        settle();
        PreviewController controller = controller();
        // Because the frame came back, the tick crops to the whole 400x400 picture.
        assertEquals(400, controller.getOutputWidth(), 3);
        assertEquals(400, controller.getOutputHeight(), 3);
    }
}

/*
 * Checks the trim panel on a 90 s video. The editor opens straight on the panel through
 * createCropTime, and the label reports 60.0 s selected while the clip range is still unset. A
 * drag of the CropTimeRectView's end edge followed by the tick sets the controller's clip range,
 * which is read back from memory storage together with the label text.
 */
package xyz.fenverio.lolita.business.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static xyz.fenverio.lolita.business.edit.EditTestSupport.*;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.TextView;

import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomParamWrapper;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.view.CropTimeRectView;

/** Trimming a video: at most 60 s is selected, dragging an edge shortens it, the tick applies it. */
public class CropTimeTest extends EditTestBase {

    @Test
    public void draggingTheEndEdgeTrimsTheVideo() throws Exception {
        File file = video("trim.mp4", 90_000);
        // the pick screen opens videos over a minute on trimming
        ActivityController<EditPhotoActivity> c = open(EditPhotoActivity.class,
                () -> EditPhotoActivity.start(app(), file.getAbsolutePath(), BottomParamWrapper.createCropTime()));
        settle();
        layout(c.get());
        TextView selected = c.get().findViewById(R.id.edit_video_crop_time_selected_durations);
        // A 90 s video is over the 60 s cap, so the selection starts at 60.0, formatted into the
        // string resource.
        assertEquals(app().getString(R.string.edit_video_crop_time_selected_duration, "60.0"), selected.getText().toString());
        // the whole video plays while choosing
        assertNull(controller().getClipRange());

        CropTimeRectView selector = c.get().findViewById(R.id.edit_video_crop_time_selector);
        RectF frame = selector.getSelectedFrameRectF();
        float y = frame.centerY();
        float dx = frame.width() / 4;
        // The touch lands 1 px past the right of the selected frame to grab the end handle. Moving
        // it left by a quarter of the frame width trims a quarter of 60 s, leaving 45 s.
        selector.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, frame.right + 1, y));
        selector.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, frame.right + 1 - dx, y));
        selector.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, frame.right + 1 - dx, y));
        settle();

        clickBar(c.get(), R.id.edit_video_crop_time_topbar, true);
        settle();
        EditorSdk2.TimeRange range = controller().getClipRange();
        // The start stays at 0 because only the end moved. Times are in seconds, with 3 s of slack
        // for turning pixels into time. The label check formats the duration with Locale.US so the
        // decimal mark is a dot, for example "45.0".
        assertEquals(0, range.start, 0.5);
        assertEquals(45, range.duration, 3);
        // the label showed the chosen length
        assertTrue(selected.getText().toString().contains(
                new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)).format(range.duration)));
        // After the tick the selector is gone and the tool bar's trim button shows again.
        assertNull(c.get().findViewById(R.id.edit_video_crop_time_selector));
        assertTrue(c.get().findViewById(R.id.edit_tools_bar_crop_time).isShown());
    }
}

package xyz.fenverio.lolita.business.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.fenverio.lolita.business.edit.EditTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.video.panels.cover.EditCoverActivity;
import xyz.fenverio.lolita.business.edit.video.panels.cover.sizing.CoverItemSizes;
import xyz.fenverio.lolita.framework.file.CacheDirs;

/** Choosing the cover frame of a video: drag along the frames, then tick. */
public class EditCoverActivityTest extends EditTestBase {

    private ActivityController<EditCoverActivity> openCover(String coverPath) throws Exception {
        File file = video("cover.mp4", 12_000);
        ActivityController<EditPhotoActivity> editor =
                open(EditPhotoActivity.class, () -> EditPhotoActivity.start(app(), file.getAbsolutePath()));
        // the upload screen passes the exported cover, and no offset the first time
        EditCoverActivity.start(editor.get(), coverPath, Float.MIN_VALUE);
        ShadowActivity.IntentForResult started = shadowOf(editor.get()).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        ActivityController<EditCoverActivity> c = show(EditCoverActivity.class, started.intent);
        layout(c.get());
        return c;
    }

    @Test
    public void closeLeavesWithoutACover() throws Exception {
        ActivityController<EditCoverActivity> c = openCover(picture("exported.jpg").getAbsolutePath());
        clickBar(c.get(), R.id.cover_select_confirm_view, false);
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
    }

    @Test
    public void theChosenFrameComesBackAsTheCover() throws Exception {
        ActivityController<EditCoverActivity> c = openCover(picture("exported.jpg").getAbsolutePath());
        LinearLayout track = c.get().findViewById(R.id.cover_slide_track);
        // one thumbnail per visible slot; a tap before all frames came would pick an earlier one
        assertTrue(waitFor(() -> track.getChildCount() == CoverItemSizes.getVisibleItemCount(app())));
        layout(c.get());

        // a tap at three quarters of the frames moves the slider there
        ViewGroup area = (ViewGroup) track.getParent();
        float x = area.getWidth() * 0.75f;
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, area.getHeight() / 2f));
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, area.getHeight() / 2f));
        settle();

        clickBar(c.get(), R.id.cover_select_confirm_view, true);
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        Intent result = shadowOf(c.get()).getResultIntent();
        File cover = new File(result.getStringExtra("EXTRA_COVER_PATH"));
        assertTrue(cover.isFile());
        assertEquals(CacheDirs.getResultDir().getAbsolutePath(), cover.getParent());
        assertNotEquals(0f, result.getFloatExtra("EXTRA_OFFSET_X", 0f), 0.1f);
    }

    @Test
    public void withoutACoverTheFirstFrameComesBackAsTheCover() throws Exception {
        ActivityController<EditCoverActivity> c = openCover(null);
        LinearLayout track = c.get().findViewById(R.id.cover_slide_track);
        assertTrue(waitFor(() -> track.getChildCount() == CoverItemSizes.getVisibleItemCount(app())));
        clickBar(c.get(), R.id.cover_select_confirm_view, true);
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        assertTrue(new File(shadowOf(c.get()).getResultIntent().getStringExtra("EXTRA_COVER_PATH")).isFile());
    }
}

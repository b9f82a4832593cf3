/*
 * Covers the editor screen as a whole. It checks what a picture, a video and an unreadable file
 * open to, and how drag, pinch and twist gestures act on the preview. It also covers the quit
 * dialog, a second start while a project is open, and the next button that renders texts and opens
 * the upload screen. Each test builds EditPhotoActivity from the intent its static start method
 * fires, then checks the PreviewController the editor publishes in memory storage: its source
 * type, project transform, overlays and release flag.
 */
package xyz.fenverio.lolita.business.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.fenverio.lolita.business.edit.EditTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.upload.UploadActivity;
import xyz.fenverio.lolita.framework.file.CacheDirs;

/** Opening the editor, gestures on the picture, quitting and finishing (export to the upload screen). */
public class EditPhotoActivityTest extends EditTestBase {

    /**
     * Starts the editor with no bottom panel parameter, so it opens on the tool bar.
     */
    private ActivityController<EditPhotoActivity> openOn(File file) {
        return open(EditPhotoActivity.class, () -> EditPhotoActivity.start(app(), file.getAbsolutePath()));
    }

    @Test
    public void aPictureOpensWithTheToolsAndNoTrimButton() throws Exception {
        ActivityController<EditPhotoActivity> c = openOn(picture("open.jpg"));
        PreviewController controller = controller();
        assertTrue(controller.prepared);
        assertTrue(controller.isImageSource());
        // The preview view itself is the controller's cropHolder.
        assertSame(c.get().findViewById(R.id.edit_preview_view), controller.cropHolder);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.edit_tools_bar_canvas).getVisibility());
        // A picture has no length to trim, so the trim button is GONE.
        assertEquals(View.GONE, c.get().findViewById(R.id.edit_tools_bar_crop_time).getVisibility());
    }

    @Test
    public void aVideoOpensPlayingWithTheTrimButton() throws Exception {
        ActivityController<EditPhotoActivity> c = openOn(video("open.mp4", 8000));
        PreviewController controller = controller();
        assertTrue(controller.isVideoSource());
        // The 8000 ms the shadowed retriever reports comes back as a duration of 8.0 s.
        assertEquals(8.0, controller.getDuration(), 0.01);
        assertTrue(controller.previewPlayer.isPlaying());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.edit_tools_bar_crop_time).getVisibility());
    }

    @Test
    public void aFileThatCannotBeReadShowsAnErrorAndCloses() throws Exception {
        File bad = new File(app().getCacheDir(), "broken.mp4");
        // Three bytes with no retriever metadata for this path, so the editor cannot read it; it
        // shows its error toast and finishes.
        java.nio.file.Files.write(bad.toPath(), new byte[]{1, 2, 3});
        ActivityController<EditPhotoActivity> c = openOn(bad);
        assertEquals(app().getString(R.string.toast_video_is_error), lastToast());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void dragPinchAndTwistMoveScaleAndRotateThePicture() throws Exception {
        ActivityController<EditPhotoActivity> c = openOn(picture("gesture.jpg"));
        layout(c.get());
        View preview = c.get().findViewById(R.id.edit_preview_view);
        int w = preview.getMeasuredWidth();
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 + w / 10f, 100));
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100 + w / 10f, 100));
        // The transform is fetched once, and later asserts read the same object again after each
        // gesture.
        EditorSdk2.AssetTransform transform = controller().project.trackAssets[0].assetTransform;
        // A move of a tenth of the preview width takes positionX from 50 to 60, so position is a
        // percentage of the preview, starting at the centre, 50; positionY stays at 50.
        assertEquals(60, transform.positionX, 0.5);
        assertEquals(50, transform.positionY, 0.5);

        // the second finger 100 px to the left of the first, then 200 px above it: twice the
        // span, turned a quarter
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 300));
        // The second pointer goes down at index 1, which is encoded in the action's pointer index
        // bits; the span between the fingers is then 100 px, pointing left.
        preview.dispatchTouchEvent(touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300, 100, 300));
        // Pointer 1 moves to 200 px straight above pointer 0, so the span doubles from 100 to 200
        // and turns from pointing left to pointing up. Scale then reads 200, where 100 would be
        // unchanged, and rotate reads 90 degrees.
        preview.dispatchTouchEvent(touch2(MotionEvent.ACTION_MOVE, 200, 300, 200, 100));
        assertEquals(200, transform.scaleX, 0.5);
        assertEquals(200, transform.scaleY, 0.5);
        assertEquals(90, transform.rotate, 0.5);
    }

    @Test
    public void backAsksBeforeQuittingAndConfirmAfterAShareClosesTheApp() throws Exception {
        // a picture shared from another app opens the editor over the app's other screens
        ActivityController<Activity> below = show(Activity.class, new Intent(app(), Activity.class));
        String path = picture("quit.jpg").getAbsolutePath();
        ActivityController<EditPhotoActivity> c = open(EditPhotoActivity.class,
                () -> EditPhotoActivity.startFromShare(app(), path, null));
        // The controller is held before quitting because controller() returns null once the quit
        // is confirmed.
        PreviewController controller = controller();
        c.get().onBackPressed();
        idle();
        Dialog dialog = showingDialog();
        assertNotNull(dialog);
        assertEquals(app().getString(R.string.dialog_edit_retain_user_content_text), dialogText(dialog));
        // The negative button keeps editing, and the activity stays open.
        clickDialogButton(dialog, false);
        assertFalse(c.get().isFinishing());

        c.get().onBackPressed();
        idle();
        // Confirm releases the controller and clears it from storage. Because the editor came from
        // a share, it also finishes the activity below it.
        clickDialogButton(showingDialog(), true);
        assertTrue(c.get().isFinishing());
        assertTrue(controller.released);
        assertNull(controller());
        assertTrue(below.get().isFinishing());
    }

    @Test
    public void aNewIntentWhileOpenOnlyTellsThatAProjectIsOpen() throws Exception {
        ActivityController<EditPhotoActivity> c = openOn(picture("first.jpg"));
        // A new intent carrying another photo path only raises the already-exists dialog; the
        // controller's source stays first.jpg.
        c.newIntent(new Intent(app(), EditPhotoActivity.class)
                .putExtra(EditPhotoActivity.EXTRA_PHOTO_PATH, picture("second.jpg").getAbsolutePath()));
        idle();
        assertEquals(app().getString(R.string.edit_project_already_exists), dialogText(showingDialog()));
        assertTrue(controller().sourcePath.endsWith("first.jpg"));
    }

    @Test
    public void nextPutsTheTextsOnTheCoverAndOpensTheUploadScreen() throws Exception {
        ActivityController<EditPhotoActivity> c = openOn(picture("next.jpg"));
        layout(c.get());
        // The text tool is opened, a text is typed and saved, so the project has one text before
        // next is pressed.
        click(c.get(), R.id.edit_tools_bar_text);
        settle();
        ((android.widget.EditText) c.get().findViewById(R.id.edit_text_input_view)).setText("On the cover");
        click(c.get(), R.id.edit_text_save);
        settle();
        layout(c.get());
        // Next is the end button of the widget library's top bar.
        c.get().findViewById(com.kwai.android.widget.R.id.top_bar_end_btn_view_id).performClick();
        // the text is rendered to a picture and laid over the project
        EditorSdk2.AnimatedSubAsset[] overlays = controller().project.animatedSubAssets;
        assertEquals(1, overlays.length);
        assertEquals(CacheDirs.getTempDir().getAbsolutePath(), new File(overlays[0].assetPath).getParent());
        // waitFor runs the looper and lets other threads work until the upload intent is recorded.
        assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null));
        Intent upload = shadowOf(app()).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        File cover = new File(upload.getStringExtra("KEY_COVER_PATH"));
        assertTrue(cover.isFile());
        assertEquals(CacheDirs.getResultDir().getAbsolutePath(), cover.getParent());
        // KEY_PHOTO_FLAG is set for an export that started from a picture.
        assertTrue(upload.getBooleanExtra("KEY_PHOTO_FLAG", false));
    }
}

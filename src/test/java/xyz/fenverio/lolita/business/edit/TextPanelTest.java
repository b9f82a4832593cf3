/*
 * Exercises the editor's text tool. openText starts the editor on text.jpg and taps the text tool;
 * the tests then type into the input field, pick a colour or font, save, and read back the
 * TextModel of the ScalableView placed in the preview. They also check the 512-character cap with
 * its toast, and that a double tap on a placed text reopens it for editing and redraws the same
 * view wider for longer text.
 */
package xyz.fenverio.lolita.business.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static xyz.fenverio.lolita.business.edit.EditTestSupport.*;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.TextModel;
import xyz.fenverio.lolita.business.edit.photo.view.ScalableView;
import xyz.fenverio.lolita.framework.file.CacheDirs;

/** Adding and editing a text: keyboard (with its length limit), colour and font. */
public class TextPanelTest extends EditTestBase {

    /**
     * The picture is made outside the start lambda, so a failure there propagates as openText's
     * checked exception. The text tool's panel appears only after the click, hence the second
     * layout.
     */
    private ActivityController<EditPhotoActivity> openText() throws Exception {
        File file = picture("text.jpg");
        ActivityController<EditPhotoActivity> c =
                open(EditPhotoActivity.class, () -> EditPhotoActivity.start(app(), file.getAbsolutePath()));
        layout(c.get());
        click(c.get(), R.id.edit_tools_bar_text);
        settle();
        layout(c.get());
        return c;
    }

    /**
     * The ScalableView that find returns from the preview carries the placed text's model;
     * assertNotNull turns a missing view into a clear failure instead of a ClassCastException or
     * NullPointerException.
     */
    private static TextModel textOnPicture(EditPhotoActivity activity) {
        ScalableView view = find(activity.findViewById(R.id.edit_preview_view), ScalableView.class);
        assertNotNull(view);
        return (TextModel) view.getModel();
    }

    @Test
    public void aColouredTextIsPlacedOnThePicture() throws Exception {
        ActivityController<EditPhotoActivity> c = openText();
        EditText field = c.get().findViewById(R.id.edit_text_input_view);
        field.setText("Hello");
        click(c.get(), R.id.edit_text_color_picker);
        layout(c.get());
        RecyclerView colours = c.get().findViewById(R.id.edit_text_color_recycler_view);
        colours.getChildAt(4).performClick(); // the fifth swatch: black
        // The colour is applied to the input field right away, before save.
        assertEquals(Color.BLACK, field.getCurrentTextColor());
        click(c.get(), R.id.edit_text_save);
        settle();
        TextModel text = textOnPicture(c.get());
        assertEquals("Hello", text.text);
        assertEquals(Color.BLACK, text.color);
        // A bitmap wider than one pixel shows the text was actually drawn into the placed view.
        assertTrue(find(c.get().findViewById(R.id.edit_preview_view), ScalableView.class).getCurrentBitmap().getWidth() > 1);
    }

    @Test
    public void aFontFromTheListIsDownloadedAndUsed() throws Exception {
        ActivityController<EditPhotoActivity> c = openText();
        EditText field = c.get().findViewById(R.id.edit_text_input_view);
        field.setText("Font");
        // the soft keyboard (none on the JVM) sizes the panels under the text
        cn.elnenia.android.lib.event.EventPublish.publish("EVENT_EDIT_TEXT_KEY_BOARD_HEIGHT_CHANGED",
                new xyz.fenverio.lolita.business.edit.photo.panels.text.bean.KeyboardState(600, true));
        click(c.get(), R.id.edit_text_font);
        RecyclerView fonts = c.get().findViewById(R.id.edit_text_font_recycler_view);
        // the default font, then the backend's list
        assertTrue(waitFor(() -> fonts.getAdapter().getItemCount() >= 2));
        layout(c.get());
        android.graphics.Typeface before = field.getTypeface();
        // Tapping the first backend font downloads it into the font directory; the wait holds
        // until f1.ttf has content and the field's typeface is a different object from before.
        fonts.getChildAt(1).performClick();
        assertTrue(waitFor(() -> new File(CacheDirs.getFontDir(), "f1.ttf").length() > 0
                && field.getTypeface() != before));
        click(c.get(), R.id.edit_text_save);
        settle();
        // The saved model records the chosen font by its name f1.
        assertEquals("f1", textOnPicture(c.get()).fontName);
    }

    @Test
    public void theKeyboardTabStopsAt512Characters() throws Exception {
        ActivityController<EditPhotoActivity> c = openText();
        EditText field = c.get().findViewById(R.id.edit_text_input_view);
        StringBuilder text = new StringBuilder();
        // Six hundred characters exceed the cap, so the same check covers setText as well as
        // typing.
        for (int i = 0; i < 600; i++) {
            text.append('a');
        }
        field.setText(text);
        // setText is cut to 512 characters.
        assertEquals(512, field.getText().length());
        // One more character at the limit is refused: the length stays 512 and the word-limit
        // toast is the most recent toast.
        field.append("b");
        assertEquals(512, field.getText().length());
        assertEquals(app().getString(R.string.toast_edit_input_word_limit), lastToast());
    }

    @Test
    public void aDoubleTapOnATextEditsIt() throws Exception {
        ActivityController<EditPhotoActivity> c = openText();
        ((EditText) c.get().findViewById(R.id.edit_text_input_view)).setText("First");
        click(c.get(), R.id.edit_text_save);
        settle();
        layout(c.get());
        ScalableView view = find(c.get().findViewById(R.id.edit_preview_view), ScalableView.class);
        // The width of the bitmap drawn for "First" is kept, to compare with the redrawn text
        // below.
        int before = view.getCurrentBitmap().getWidth();
        // two taps on the text itself
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Two DOWN/UP pairs at the centre of the view, where the text sits, make the double tap
        // that reopens the text.
        for (int i = 0; i < 2; i++) {
            view.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, x, y));
            view.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_UP, x, y));
        }
        settle();
        EditText field = c.get().findViewById(R.id.edit_text_input_view);
        // The field comes back filled with the existing text, showing this edits the placed text
        // rather than starting a new one.
        assertEquals("First", field.getText().toString());
        field.setText("Second and longer");
        click(c.get(), R.id.edit_text_save);
        settle();
        assertEquals("Second and longer", textOnPicture(c.get()).text);
        // The same ScalableView object now has a wider bitmap, so the edit redraws the placed view
        // instead of adding another.
        assertTrue(view.getCurrentBitmap().getWidth() > before);
    }
}

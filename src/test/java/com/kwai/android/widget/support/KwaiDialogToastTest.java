/*
 * Builds a KwaiDialog and a KwaiToast inside an Activity that Robolectric has set up, then reads
 * back what was shown through ShadowDialog and ShadowToast. The dialog test records every listener
 * call in one shared list, so the final assertion checks both which callbacks ran and the order
 * they ran in. The toast test checks the duration, the text resolved from a string resource, and
 * the kind of drawable behind the text.
 */
package com.kwai.android.widget.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kwai.android.widget.R;
import com.kwai.android.widget.support.dialog.KwaiDialog;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KwaiDialogToastTest {

    @Test
    public void aDialogShowsItsTextsAndItsButtonsReachTheListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each listener appends its tag here; the expected order is negative, positive, then
        // dismissed, and the back press adds nothing.
        final List<String> events = new ArrayList<>();

        KwaiDialog shown = new KwaiDialog.Builder(activity)
                .title("Delete")
                .content("Delete this comment?")
                .negativeButton("No", dialog -> events.add("negative"))
                .positiveButton("Yes", 0xFF00FF00, dialog -> {
                    events.add("positive");
                    // Dismissing from inside the positive listener is what fires the dismiss
                    // listener, so "dismissed" always follows "positive" in the list.
                    dialog.dismiss();
                })
                .cancelable(false, false)
                .onDismissListener(dialog -> events.add("dismissed"))
                .show();

        Dialog latest = ShadowDialog.getLatestDialog();
        // Being the very same instance shows that show() returned the dialog it put on screen.
        assertSame(shown, latest);
        assertTrue(latest.isShowing());
        assertEquals("Delete", ((TextView) latest.findViewById(R.id.widget_dialog_title)).getText().toString());
        assertEquals("Delete this comment?",
                ((TextView) latest.findViewById(R.id.widget_dialog_content)).getText().toString());
        TextView positive = latest.findViewById(R.id.widget_dialog_positive_btn);
        assertEquals(0xFF00FF00, positive.getCurrentTextColor());
        // no neutral button was asked for
        assertEquals(View.GONE, latest.findViewById(R.id.widget_dialog_neutral_btn).getVisibility());

        // The negative listener only records its tag, and the dialog is still showing after this
        // click, so that listener does not dismiss it.
        latest.findViewById(R.id.widget_dialog_negative_btn).performClick();
        // With cancelable(false, false) set in the builder, a back press must leave the dialog up.
        latest.onBackPressed();
        assertTrue("not cancelable", latest.isShowing());
        positive.performClick();
        // Dialog delivers its dismiss listener through a message on the main looper, so the looper
        // is idled before checking the list and the showing state.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(latest.isShowing());
        assertEquals(List.of("negative", "positive", "dismissed"), events);
    }

    @Test
    public void aToastShowsItsTextOnTheTintedNinePatchFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The text is given as a resource id, so the check below resolves that same id through the
        // activity to compare strings.
        KwaiToast.error(activity, R.string.dialog_ssl_error_content).show();

        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
        View view = toast.getView();
        assertEquals(activity.getString(R.string.dialog_ssl_error_content),
                ((TextView) view.findViewById(R.id.widget_toast_text)).getText().toString());
        // The frame is checked only by type: any NinePatchDrawable background passes.
        assertTrue(view.getBackground() instanceof NinePatchDrawable);
    }
}

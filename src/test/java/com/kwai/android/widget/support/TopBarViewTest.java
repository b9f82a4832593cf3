/*
 * Drives TopBarView with a BaseTopBarAdapter subclass that supplies a fixed-width start view, a
 * text center view and no end view. Setting the adapter makes the bar ask for each slot and add
 * one child per view it gets back. notifyItemChanged on a slot index calls the adapter again with
 * the current view as convertView, so the child is rebound in place rather than replaced. The bar
 * is measured and laid out at 400 by 50 to check placement, and the start click listener must
 * reach the start view.
 */
package com.kwai.android.widget.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.android.widget.support.topbarview.TopBarView;
import com.kwai.android.widget.support.topbarview.adapter.BaseTopBarAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopBarViewTest {

    /** Start button and a title, as the app's adapters build them; no end view. */
    static class TitleAdapter extends BaseTopBarAdapter {
        /**
         * Read on every bind of the center slot, so changing it and then notifying slot 1 shows
         * the new text.
         */
        String title = "first";
        /**
         * Counts getCenterView calls: one when the adapter is set, plus one for each rebind of the
         * center slot.
         */
        int centerBinds;

        TitleAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public View getStartView(View convertView, ViewGroup parent) {
            // Handing back the view it was given keeps the same child in the bar across rebinds.
            if (convertView != null) {
                return convertView;
            }
            View back = new View(parent.getContext());
            // 40 px wide and full height; the layout checks expect exactly this width at the bar's
            // left edge.
            back.setLayoutParams(new RelativeLayout.LayoutParams(40, RelativeLayout.LayoutParams.MATCH_PARENT));
            return back;
        }

        @Override
        public View getCenterView(View convertView, ViewGroup parent) {
            centerBinds++;
            // On a rebind the existing TextView is reused and only its text changes.
            TextView text = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            text.setText(title);
            return text;
        }

        @Override
        public View getEndView(View convertView, ViewGroup parent) {
            // A null end view leaves that slot empty, which is why the bar holds only two
            // children.
            return null;
        }
    }

    @Test
    public void theAdapterFillsTheSlotsAndRebindsAChangedSlot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TopBarView topBar = new TopBarView(activity);
        int[] clicks = new int[1];
        topBar.setOnStartClickListener(v -> clicks[0]++);
        TitleAdapter adapter = new TitleAdapter(activity);
        topBar.setAdapter(adapter);

        assertEquals(2, topBar.getChildCount());
        View start = topBar.getChildAt(0);
        TextView center = (TextView) topBar.getChildAt(1);
        topBar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        topBar.layout(0, 0, 400, 50);
        assertEquals(0, start.getLeft());
        assertEquals(40, start.getWidth());
        // Left plus right equal to 400, within 1, means the center view sits in the middle of the
        // bar: for example, a 100 px view at left 150 gives 150 + 250 = 400.
        assertEquals(400, center.getLeft() + center.getRight(), 1);
        start.performClick();
        assertEquals(1, clicks[0]);

        adapter.title = "second";
        // Index 1 is the center slot, the same index as its child in the bar.
        adapter.notifyItemChanged(1);
        // Same instance: the bar passed its existing child to the adapter as convertView instead
        // of adding a new one.
        assertSame(center, topBar.getChildAt(1));
        assertEquals("second", center.getText().toString());
        assertEquals(2, adapter.centerBinds);
    }
}

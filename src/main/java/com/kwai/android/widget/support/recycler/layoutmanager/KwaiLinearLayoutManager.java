/*
 * Linear counterpart of the grid manager: it scales each vertical and horizontal scroll delta by
 * its own rate before LinearLayoutManager consumes it. Both managers round deltas through the one
 * static helper kept here. When the whole scaled delta is consumed the original delta is returned;
 * otherwise the layout's own scaled result is returned.
 */
package com.kwai.android.widget.support.recycler.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class KwaiLinearLayoutManager extends LinearLayoutManager {

    private double mScrollVectorSpeedRate = 1;
    private double mScrollHorizontalSpeedRate = 1;

    public KwaiLinearLayoutManager(Context context) {
        super(context);
    }

    public KwaiLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public KwaiLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public double getScrollVectorSpeedRate() {
        return mScrollVectorSpeedRate;
    }

    public void setScrollVectorSpeedRate(double scrollVectorSpeedRate) {
        mScrollVectorSpeedRate = scrollVectorSpeedRate;
    }

    public double getScrollHorizontalSpeedRate() {
        return mScrollHorizontalSpeedRate;
    }

    public void setScrollHorizontalSpeedRate(double scrollHorizontalSpeedRate) {
        mScrollHorizontalSpeedRate = scrollHorizontalSpeedRate;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Example: with rate 2 and dx 5 the scaled delta is 10; if super scrolls all 10, 5 is
        // returned.
        int scaledDx = scaleDelta(mScrollHorizontalSpeedRate, dx);
        int result = super
                .scrollHorizontallyBy(scaledDx, recycler, state);
        if (result == scaledDx) {
            return dx;
        }
        return result;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scaledDy = scaleDelta(mScrollVectorSpeedRate, dy);
        int result = super
                .scrollVerticallyBy(scaledDy, recycler, state);
        // Equality means no edge was reached, so the caller is told its full dy was used. At an
        // edge the smaller scaled count passes through.
        if (result == scaledDy) {
            return dy;
        }
        return result;
    }

    /**
     * The delta scaled by the rate. A non-zero rate never scales a move below one pixel to 0, so
     * slow drags still scroll; rate 0 gives 0.
     */
    static int scaleDelta(double rate, int delta) {
        // Casting truncates toward zero: rate 0.3 with delta -2 gives -0.6 and so 0, which the
        // next step turns into -1.
        int scaled = (int) (rate * delta);
        if (scaled == 0 && rate != 0) {
            scaled = (int) Math.signum(rate * delta);
        }
        return scaled;
    }
}

/*
 * Scales RecyclerView scroll deltas by two adjustable rates before a grid layout applies them, so
 * content moves faster or slower than the finger. Each scroll override multiplies the incoming
 * delta and lets GridLayoutManager consume the scaled amount. It then reports the original delta
 * back when all of the scaled amount was used.
 */
package com.kwai.android.widget.support.recycler.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class KwaiGridLayoutManager extends GridLayoutManager {

    /**
     * Multiplier for vertical deltas; the default of 1 leaves scrolling unchanged.
     */
    private double mScrollVectorSpeedRate = 1;
    private double mScrollHorizontalSpeedRate = 1;

    public KwaiGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public KwaiGridLayoutManager(Context context, int spanCount, int orientation,
            boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public KwaiGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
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
        // Plain multiply and truncate: with rate 0.5 a dx of 1 becomes 0, unlike the vertical
        // path.
        int result = super
                .scrollHorizontallyBy((int) (mScrollHorizontalSpeedRate * dx), recycler, state);
        // Full consumption is reported as the unscaled dx, so the caller sees its whole request
        // used. A shorter result at an edge is passed back in scaled units.
        if (result == (int) (mScrollHorizontalSpeedRate * dx)) {
            return dx;
        }
        return result;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Shares the linear manager's rounding, so a non-zero rate still moves at least one pixel.
        int scaledDy = KwaiLinearLayoutManager.scaleDelta(mScrollVectorSpeedRate, dy);
        int result = super
                .scrollVerticallyBy(scaledDy, recycler, state);
        if (result == scaledDy) {
            return dy;
        }
        return result;
    }
}

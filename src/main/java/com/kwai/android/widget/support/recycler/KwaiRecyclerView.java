/*
 * Extends RecyclerView with two additions. A ShadowToy is drawn over the children after each
 * dispatchDraw while the shadow flag is set. Fling velocities are scaled by separate horizontal
 * and vertical factors before reaching RecyclerView's own fling. The constructors chain to the
 * three-argument form, which swaps the parent's internal state object via reflection and then
 * creates the ShadowToy bound to this view.
 */
package com.kwai.android.widget.support.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.kwai.android.widget.support.recycler.toys.ShadowToy;
import com.kwai.android.widget.utils.JavaCalls;

public class KwaiRecyclerView extends RecyclerView {

    /**
     * Created in the constructor, so dispatchDraw and getShadowToy do not see null after
     * construction.
     */
    private ShadowToy mShadowToy = null;

    private boolean isShadowShouldBeShownWhenScrolling = true;

    /**
     * Scales the vertical fling velocity (velocityY), defaulting to 1 for no change.
     */
    private double mFlingVectorSpeedRate = 1;

    /**
     * Scales the horizontal fling velocity (velocityX), defaulting to 1 for no change.
     */
    private double mFlingHorizontalSpeedRate = 1;

    public KwaiRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public KwaiRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KwaiRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // replace the parent's internal state object via reflection
        JavaCalls.setFieldValue(this, "mState", new RecyclerView.State());

        mShadowToy = new ShadowToy(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the shadow is painted on top of them.
        super.dispatchDraw(canvas);
        if (isShadowShouldBeShownWhenScrolling) {
            mShadowToy.dispatchDraw(canvas);
        }
    }
    
    public ShadowToy getShadowToy() {
        return mShadowToy;
    }

    public boolean isShadowShouldBeShownWhenScrolling() {
        return isShadowShouldBeShownWhenScrolling;
    }

    public void setShadowShouldBeShownWhenScrolling(boolean isShadowShouldBeShownWhenScrolling) {
        this.isShadowShouldBeShownWhenScrolling = isShadowShouldBeShownWhenScrolling;
    }

    public double getFlingVectorSpeedRate() {
        return mFlingVectorSpeedRate;
    }

    public void setFlingVectorSpeedRate(double flingVectorSpeedRate) {
        this.mFlingVectorSpeedRate = flingVectorSpeedRate;
    }

    public double getFlingHorizontalSpeedRate() {
        return mFlingHorizontalSpeedRate;
    }

    public void setFlingHorizontalSpeedRate(double flingHorizontalSpeedRate) {
        this.mFlingHorizontalSpeedRate = flingHorizontalSpeedRate;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Each velocity is multiplied by its rate and then truncated toward zero. For example,
        // velocityX 1001 at rate 0.5 becomes 500. A rate of 0 turns that axis's fling velocity
        // into 0.
        return super.fling(
                (int) (velocityX * mFlingHorizontalSpeedRate),
                (int) (velocityY * mFlingVectorSpeedRate)
        );
    }

}

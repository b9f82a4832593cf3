/*
 * Draws a horizontal rounded rail with a rounded progress bar over it, filling toward the layout's
 * end side. mProgress runs from 0 to mMax. setProgress jumps to a value at once, and
 * setProgressSmooth animates to it over 500 ms. Both clamp the value and cancel any running
 * animation first. onDraw paints the rail and then the progress, using the cached layout direction
 * to choose which edge the fill grows from.
 */
package com.kwai.android.widget.support.progressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.kwai.android.widget.R;

public class KwaiSmoothProgressBar extends View {

    /**
     * Holds either LTR or RTL and is updated only from onRtlPropertiesChanged. drawProgress reads
     * it to decide which edge to fill from.
     */
    private int mLayoutDirection = View.LAYOUT_DIRECTION_LTR;

    /**
     * Rail thickness in dp. It is converted to pixels on each draw, and half of it is used as the
     * corner radius, so both ends come out fully rounded.
     */
    private int mRailHeight = 4;

    private Paint mRailPaint = new Paint();

    private Paint mProgressPaint = new Paint();

    private float mProgress = 0f;

    private int mMax = 100;

    private ValueAnimator mValueAnimator;

    public KwaiSmoothProgressBar(Context context) {
        super(context);
        init(null);
    }

    public KwaiSmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public KwaiSmoothProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);

        int tempLayoutDirection = View.LAYOUT_DIRECTION_LTR;
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            tempLayoutDirection = View.LAYOUT_DIRECTION_RTL;
        }

        if (tempLayoutDirection != mLayoutDirection) {
            mLayoutDirection = tempLayoutDirection;
        }
    }

    private boolean isRtl() {
        return mLayoutDirection == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Defaults are a light gray rail, a near-black bar, a max of 100 and progress 0. Any of these
     * is replaced by a matching XML attribute when attrs is given.
     */
    private void init(@Nullable AttributeSet attrs) {
        int railColor = 0xFFD8D8D8;
        int progressColor = 0xFF121212;

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.KwaiSmoothProgressBar);
            railColor = typedArray.getColor(R.styleable.KwaiSmoothProgressBar_railColor, railColor);
            progressColor = typedArray.getColor(R.styleable.KwaiSmoothProgressBar_progressColor, progressColor);
            mMax = typedArray.getInt(R.styleable.KwaiSmoothProgressBar_max, 100);
            mProgress = typedArray.getFloat(R.styleable.KwaiSmoothProgressBar_progress, 0f);
            typedArray.recycle();
        }

        mRailPaint.setStrokeWidth(1);
        mRailPaint.setColor(railColor);
        mRailPaint.setStyle(Paint.Style.FILL);
        mRailPaint.setAntiAlias(true);

        mProgressPaint.setStrokeWidth(1);
        mProgressPaint.setColor(progressColor);
        mProgressPaint.setStyle(Paint.Style.FILL);
        mProgressPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRail(canvas);
        drawProgress(canvas);
    }

    private void drawRail(Canvas canvas) {
        float startX = getPaddingStart();
        // Centers the rail vertically: half the rail's pixel height above and below the view's
        // midline.
        float startY = getMeasuredHeight() / 2.0f - dp2px(mRailHeight) / 2.0f;
        float stopX = getMeasuredWidth() - getPaddingEnd();
        float stopY = startY + dp2px(mRailHeight);
        RectF rect = new RectF(startX, startY, stopX, stopY);
        canvas.drawRoundRect(rect, dp2px(mRailHeight / (float) 2), dp2px(mRailHeight / (float) 2), mRailPaint);
    }

    /**
     * The bar always spans the full rail height. Its length is the padded width times mProgress
     * over mMax.
     */
    private void drawProgress(Canvas canvas) {
        RectF rect;
        if (isRtl()) {
            float startY = getMeasuredHeight() / 2.0f - dp2px(mRailHeight) / 2.0f;
            float stopY = startY + dp2px(mRailHeight);
            float stopX = getMeasuredWidth() - getPaddingRight();
            rect = new RectF(stopX, startY, stopX, stopY);
            float progressWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
            // The fill grows leftward from the right padding edge. For example, with width 300,
            // paddingLeft 10, paddingRight 20 and progress 50 of 100, left = 270 - 135 + 10 = 145
            // and right stays at 280.
            rect.left = (progressWidth - (progressWidth * (mProgress / (float) mMax))) + getPaddingLeft();
        } else {
            float startX = getPaddingLeft();
            float startY = getMeasuredHeight() / 2.0f - dp2px(mRailHeight) / 2.0f;
            float stopY = startY + dp2px(mRailHeight);
            rect = new RectF(startX, startY, startX, stopY);
            // Example: measured width 300, paddingLeft 10, paddingRight 20 and progress 50 of 100
            // give right = 10 + 135 = 145.
            float progressWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
            rect.right = startX + progressWidth * (mProgress / (float) mMax);
        }
        canvas.drawRoundRect(rect, dp2px(mRailHeight / (float) 2), dp2px(mRailHeight / (float) 2), mProgressPaint);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgressSmooth(float value) {
        if (value > mMax) {
            value = mMax;
        }

        if (value < 0) {
            value = 0;
        }

        // Cancelling first means a newer call always wins. The old animator's updates stop and
        // cannot overwrite the new target.
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }

        // Animates from the current, possibly mid-animation, progress value. A retarget therefore
        // continues from where the bar is drawn instead of jumping back.
        mValueAnimator = ValueAnimator.ofFloat(mProgress, value);
        mValueAnimator.addUpdateListener(animation -> {
            // Each frame stores the animated value and requests a redraw, so getProgress reports
            // intermediate values during the 500 ms run.
            mProgress = (Float) animation.getAnimatedValue();
            invalidate();
        });
        mValueAnimator.setDuration(500);
        mValueAnimator.start();
    }

    public void setProgress(float value) {
        if (value > mMax) {
            value = mMax;
        }

        if (value < 0) {
            value = 0;
        }

        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }

        // Any running animation is cancelled first, so the value set here is not overwritten on
        // the next frame.
        mProgress = value;
        invalidate();
    }

    public void resetProgress() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }

        mProgress = 0f;
        invalidate();
    }

    /**
     * The color setters do not invalidate; a new color shows at the next draw.
     */
    public void setRailColor(@ColorInt int color) {
        mRailPaint.setColor(color);
    }

    public void setProgressColor(@ColorInt int color) {
        mProgressPaint.setColor(color);
    }

    /**
     * Takes dp, not pixels. The new height applies from the next draw.
     */
    public void setHeightOfRail(int railHeight) {
        mRailHeight = railHeight;
    }

    public int getMax() {
        return mMax;
    }

    /**
     * The current progress is not re-clamped here; clamping against mMax happens only in
     * setProgress and setProgressSmooth.
     */
    public void setMax(int max) {
        mMax = max;
    }

    /**
     * Converts dp to pixels with the current display density, for example 4 dp becomes 8 px at
     * density 2.
     */
    private float dp2px(float dp) {
        Resources resources = getContext().getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}

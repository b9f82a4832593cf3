/*
 * Extends the AppCompat seek bar so a drag on it can stop enclosing containers from taking over
 * the gesture. It also reports the start and end of each touch gesture to an optional listener. On
 * the first down or move event it may record every ancestor and ask each one to disallow
 * interception, keeping that list until up or cancel releases the same ancestors. Its flags carry
 * across the events of one gesture and are reset on up or cancel.
 */
package com.kwai.android.widget.support.seekbar;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public class KwaiSeekBar extends AppCompatSeekBar {

    /**
     * True from the first down or move of a gesture while intercept support is on, until up or
     * cancel.
     */
    private boolean mInterceptTouchEvent;
    /**
     * Limits onStartGesture to one call per gesture, and lets onStopGesture fire only after a
     * start.
     */
    private boolean mOnStartGesture;
    private boolean mSupportIntercept = false;
    /**
     * When set, touch events are not handled here at all, not even by the base seek bar.
     */
    private boolean mDisAllowIntercept;

    /**
     * Ancestors captured when interception was requested, so the release reaches the same chain of
     * views.
     */
    private List<ViewParent> mViewParentList;
    private OnSeekBarGestureListener mOnSeekBarGestureListener;

    public KwaiSeekBar(Context context) {
        super(context);
        mViewParentList = new ArrayList<>();
    }

    public KwaiSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewParentList = new ArrayList<>();
    }

    public KwaiSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewParentList = new ArrayList<>();
    }

    public boolean isInterceptTouchEvent() {
        return mInterceptTouchEvent;
    }

    public void setSupportIntercept(boolean supportIntercept) {
        mSupportIntercept = supportIntercept;
    }

    public void setDisAllowIntercept(boolean disAllowIntercept) {
        mDisAllowIntercept = disAllowIntercept;
    }

    public boolean isSupportIntercept() {
        return mSupportIntercept;
    }

    public void setOnSeekBarGestureListener(OnSeekBarGestureListener onSeekBarGestureListener) {
        mOnSeekBarGestureListener = onSeekBarGestureListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean dispatch = super.dispatchTouchEvent(event);
        // While intercepting, the event is claimed even if the base class declined it, so later
        // events of the gesture keep arriving here.
        return mInterceptTouchEvent || dispatch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDisAllowIntercept) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // The flag makes the ancestor walk happen once per gesture rather than on every move.
            if (mSupportIntercept && !mInterceptTouchEvent) {
                mInterceptTouchEvent = true;
                requestInterceptTouchEvent();
            }

            if (!mOnStartGesture) {
                mOnStartGesture = true;
                if (mOnSeekBarGestureListener != null) {
                    mOnSeekBarGestureListener.onStartGesture(this);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Up and cancel end the gesture: ancestors may intercept again, and the stop callback
            // fires only if a start was seen.
            mInterceptTouchEvent = false;
            if (mSupportIntercept) {
                releaseInterceptTouchEvent();
            }
            if (mOnStartGesture && mOnSeekBarGestureListener != null) {
                mOnSeekBarGestureListener.onStopGesture(this);
            }
            mOnStartGesture = false;
            break;
        default:
            break;
        }
        // The base seek bar still receives every event that reaches this point, so progress
        // tracking and its own change listener keep working.
        return super.onTouchEvent(event);
    }

    private void requestInterceptTouchEvent() {
        refreshCacheViewParent();
        tryParentDisallowInterceptTouchEvent(true);
    }

    private void releaseInterceptTouchEvent() {
        tryParentDisallowInterceptTouchEvent(false);
        mViewParentList.clear();
    }

    private void refreshCacheViewParent() {
        // Cleared first so a repeated request does not add the same ancestors twice.
        mViewParentList.clear();
        ViewParent parent = getParent();
        while (parent != null) {
            mViewParentList.add(parent);
            parent = parent.getParent();
        }
    }

    private void tryParentDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (ViewParent parent : mViewParentList) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the cached ancestors so the detached view holds no references to its old
        // hierarchy.
        mViewParentList.clear();
    }

    public interface OnSeekBarGestureListener {

        void onStartGesture(SeekBar seekBar);

        void onStopGesture(SeekBar seekBar);
    }
}

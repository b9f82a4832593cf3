/*
 * Animates a view with a GradientDrawable background into a circle whose width equals its height,
 * for the loading, success and error states, and animates it back to its original shape on reset.
 * Each transition can also change the fill colour. One instance is cached per view through a view
 * tag, so every Builder for the same view configures and returns that same instance. The first
 * transition captures the view's original radius, colour and measured size; later transitions
 * start from the current values, and reset aims for the captured ones. Each call marks the state
 * CANCEL and cancels the running AnimatorSet, which makes the old animators' listeners skip their
 * view changes. It then builds and starts a new set, by default through view.post.
 */
package com.kwai.android.widget.support.progressbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.android.widget.R;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

public class KwaiProgressAnimator {
    /**
     * One second; Builder.setDuration replaces it on this view's cached instance.
     */
    private static final long    DEFAULT_ANIMATE_DURATION_MILLS = TimeUnit.SECONDS.toMillis(1);
    private              long    mDurationMills                 = DEFAULT_ANIMATE_DURATION_MILLS;
    /**
     * Target fill colours for loading, success and error. A value of -1, which is also opaque
     * white, leaves the colour unanimated for that transition.
     */
    private int mProgressBackgroundColor = -1;
    private int mSuccessBackgroundColor = -1;
    private int mErrorBackgroundColor = -1;


    /**
     * Snapshot of the view before its first transition, with -1 meaning "not captured yet".
     * initOrigin fills all four fields together, and reset checks the radius and size, since a
     * captured opaque white colour equals -1.
     */
    private int                 mOriginBackgroundColor = -1;
    private float               mOriginShapeRadius     = -1;
    private int                 mOriginWidth           = -1;
    private int                 mOriginHeight          = -1;
    /**
     * Holds the set for the latest transition. It is replaced on each transition and never set
     * back to null, which the cancel checks in every public method rely on.
     */
    private AnimatorSet         mAnimatorSet;
    private View                mView;
    /**
     * When false, the corner-radius animator is left out, so only the size changes, plus the
     * colour if one is configured.
     */
    private boolean             isModifyDrawable       = true;
    /**
     * When true, each public transition runs its work through mView.post instead of running it
     * synchronously in the caller.
     */
    private boolean             callInPostMethod       = true;

    /**
     * Assigned right after each new set starts, and set to CANCEL while an old set is being
     * stopped; every update and end listener below checks it.
     */
    private State mState = State.RESET;

    /**
     * 动画状态
     */
    public enum State{
        /**进度*/LOADING,
        /**错误*/ERROR,
        /**成功*/SUCCESS,
        /**重置*/RESET,
        /**取消*/CANCEL,//被中断的状态
    }

    /**
     * Private, so instances come only from Builder, which stores them on the view's tag.
     */
    private KwaiProgressAnimator(View view) {
        mView = view;
    }

    public static class Builder{
        private KwaiProgressAnimator mKwaiProgressAnimator;

        /**
         * Throws IllegalStateException unless the background is a GradientDrawable, because every
         * transition casts it and changes its radius and colour. It reuses the instance stored
         * under progress_object_cache, so setters called here overwrite the settings of any
         * earlier Builder on the same view until resetWithoutAnimator clears the tag.
         */
        public Builder(View view) {
            if (!(view.getBackground() instanceof GradientDrawable)){
                throw new IllegalStateException("view 的背景必须是GradientDrawable");
            }
            Object object = view.getTag(R.id.progress_object_cache);
            if (object == null) {
                mKwaiProgressAnimator = new KwaiProgressAnimator(view);
                view.setTag(R.id.progress_object_cache, mKwaiProgressAnimator);
            } else {
                mKwaiProgressAnimator = (KwaiProgressAnimator) object;
            }
        }

        /**
         * 设置加载中的颜色，-1 表示不改变颜色
         * @param color
         */
        public Builder setProgressColor(int color){
            mKwaiProgressAnimator.mProgressBackgroundColor = color;
            return this;
        }

        /** 设置动画的时长*/
        public Builder setDuration(long durationMillis){
            mKwaiProgressAnimator.mDurationMills = durationMillis;
            return this;
        }

        /**
         * Target colour for success; -1 keeps the current colour.
         */
        public Builder setSuccessColor(int successcolor){
            mKwaiProgressAnimator.mSuccessBackgroundColor = successcolor;
            return this;
        }

        /**
         * Target colour for error; -1 keeps the current colour.
         */
        public Builder setErrorColor(int failedColor){
            mKwaiProgressAnimator.mErrorBackgroundColor = failedColor;
            return this;
        }

        /**设置是否改变Drawable，比如背景修改*/
        public Builder setModifyDrawable(boolean isModifyDrawable){
            mKwaiProgressAnimator.isModifyDrawable = isModifyDrawable;
            return this;
        }

        /**设置是否通过view.post调用（默认为true）*/
        public Builder setCallInPostMethod(boolean callInPostMethod){
            mKwaiProgressAnimator.callInPostMethod = callInPostMethod;
            return this;
        }

        /**
         * Returns the cached instance, which may already hold captured origin values and a running
         * animation.
         */
        public KwaiProgressAnimator build(){
            return mKwaiProgressAnimator;
        }

    }


    /** 进入错误状态，回调则是进度动画变为错误的回调事件*/
    public void error(final AnimationCallback callback){
        // CANCEL must be set before cancel(). Cancelling ends the old animators, and without the
        // flag their end listeners would snap the view to the old targets. The old animation stops
        // at once even though the new one may only start after the post.
        if (mAnimatorSet != null) {
            mState = State.CANCEL;
            //取消之前的动画
            if (mAnimatorSet.isRunning()){
                mAnimatorSet.cancel();
            }
        }
        // With callInPostMethod set, the work waits in the view's message queue, so the measured
        // size is read when innerError runs, not when error is called.
        if (callInPostMethod) {
            mView.post(new Runnable() {
                @Override
                public void run() {
                    innerError(callback);
                }
            });
        } else {
            innerError(callback);
        }
    }

    /**
     * Shrinks the view to a circle sized by its measured height. Example: a 300x100 view with
     * radius 8 animates its width from 300 to 100, keeps its height at 100 and takes its radius
     * from 8 to 50. On the first transition the start values are the origin just captured; on
     * later ones they are the current radius, measured size and fill colour.
     */
    private void innerError(final AnimationCallback callback) {
        GradientDrawable backgroundDrawable = (GradientDrawable) mView.getBackground();

        boolean isInitOriginState = initOrigin(backgroundDrawable);

        // Half the height makes the corners fully round once the width equals the height; an
        // unmeasured view gives 0 for every target.
        float destShape = mView.getMeasuredHeight() / 2f;

        int destWidth = mView.getMeasuredHeight();
        int destHeight = mView.getMeasuredHeight();

        // Example: an error after a finished loading starts from the current 100x100 circle, so
        // the size and radius stay put and only the colour moves.
        ValueAnimator shapeAnimator = getShapeAnimator(backgroundDrawable, isInitOriginState ? mOriginShapeRadius : getCurrentRadius(backgroundDrawable), destShape);
        ValueAnimator widthAnimator = getWidthAnimator(isInitOriginState ? mOriginWidth : mView.getMeasuredWidth(), destWidth);
        ValueAnimator heightAnimator = getHeightAnimator(isInitOriginState ? mOriginHeight : mView.getMeasuredHeight(), destHeight);

        // Cancelled again here because a set started by an earlier posted call may be running by
        // the time this posted run executes.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mState = State.CANCEL;
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        // The colour animator joins only when an error colour is set, and the shape animator is
        // dropped when isModifyDrawable is false, which gives four possible combinations.
        if (mErrorBackgroundColor != -1) {
            ValueAnimator colorAnimator = getColorAnimator(backgroundDrawable, isInitOriginState ? mOriginBackgroundColor : getCurrentColor(backgroundDrawable), mErrorBackgroundColor);
            if (isModifyDrawable) {
                mAnimatorSet.playTogether(shapeAnimator, widthAnimator, heightAnimator, colorAnimator);
            } else {
                mAnimatorSet.playTogether(widthAnimator, heightAnimator, colorAnimator);
            }
        } else {
            if (isModifyDrawable) {
                mAnimatorSet.playTogether(shapeAnimator, widthAnimator, heightAnimator);
            } else {
                mAnimatorSet.playTogether(widthAnimator, heightAnimator);
            }
        }

        // Applies this duration to every child animator, so all the parts finish together.
        mAnimatorSet.setDuration(mDurationMills);
        // onEnd also fires when a later transition cancels this set, because AnimatorSet reports
        // the end after a cancel.
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
        mAnimatorSet.start();

        // Set after start(), so from this point the listeners see ERROR rather than CANCEL and
        // apply their values.
        mState = State.ERROR;
    }


    /**
     * 进入成功状态时。回调则是动画变为成功
     * @param callback
     */
    public void success(final AnimationCallback callback){
        // Cancels synchronously and defers the new animation in the same way error does.
        if (mAnimatorSet != null) {
            mState = State.CANCEL;

            //取消之前的动画
            if (mAnimatorSet.isRunning()){
                mAnimatorSet.cancel();
            }
        }

        if (callInPostMethod) {
            mView.post(new Runnable() {
                @Override
                public void run() {
                    innerSeuccess(callback);
                }
            });
        } else {
            innerSeuccess(callback);
        }


    }

    /**
     * Same as innerError, except that the colour target is mSuccessBackgroundColor and the final
     * state is SUCCESS.
     */
    private void innerSeuccess(final AnimationCallback callback) {
        GradientDrawable backgroundDrawable = (GradientDrawable) mView.getBackground();

        boolean isInitOriginState = initOrigin(backgroundDrawable);

        float destShape = mView.getMeasuredHeight() / 2f;

        int destWidth = mView.getMeasuredHeight();
        int destHeight = mView.getMeasuredHeight();

        ValueAnimator shapeAnimator = getShapeAnimator(backgroundDrawable, isInitOriginState ? mOriginShapeRadius : getCurrentRadius(backgroundDrawable), destShape);
        ValueAnimator widthAnimator = getWidthAnimator(isInitOriginState ? mOriginWidth : mView.getMeasuredWidth(), destWidth);
        ValueAnimator heightAnimator = getHeightAnimator(isInitOriginState ? mOriginHeight : mView.getMeasuredHeight(), destHeight);

        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mState = State.CANCEL;
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        if (mSuccessBackgroundColor != -1) {
            ValueAnimator colorAnimator = getColorAnimator(backgroundDrawable, isInitOriginState ? mOriginBackgroundColor : getCurrentColor(backgroundDrawable), mSuccessBackgroundColor);
            if (isModifyDrawable) {
                mAnimatorSet.playTogether(shapeAnimator, widthAnimator, heightAnimator, colorAnimator);
            } else {
                mAnimatorSet.playTogether(widthAnimator, heightAnimator, colorAnimator);
            }
        } else {
            if (isModifyDrawable) {
                mAnimatorSet.playTogether(shapeAnimator, widthAnimator, heightAnimator);
            } else {
                mAnimatorSet.playTogether(widthAnimator, heightAnimator);
            }
        }

        mAnimatorSet.setDuration(mDurationMills);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
        mAnimatorSet.start();

        mState = State.SUCCESS;

    }

    /**
     * Stops any animation and restores the captured origin at once, without animating. If no
     * origin was captured, it only cancels and clears the tag.
     */
    public void resetWithoutAnimator(){
        if (mAnimatorSet != null) {
            mState = State.CANCEL;

            //取消之前的动画
            if (mAnimatorSet.isRunning()){
                mAnimatorSet.cancel();
            }
        }

        // Clearing the tag detaches this instance, so the next Builder for the view creates a
        // fresh one that captures the origin again.
        mView.setTag(R.id.progress_object_cache, null);

        // Sets the radius, colour and layout size directly. If the layout params are null, only
        // the drawable is restored.
        if (mOriginShapeRadius != -1 && mOriginWidth != -1 && mOriginHeight != -1) {
            GradientDrawable drawable = (GradientDrawable) mView.getBackground();
            drawable.setCornerRadius(mOriginShapeRadius);
            drawable.setColor(mOriginBackgroundColor);
            ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = mOriginWidth;
                layoutParams.height = mOriginHeight;
                mView.setLayoutParams(layoutParams);
            }
            mView.invalidate();
            mView.setBackground(drawable);

            // Reached only when an origin exists, so RESET here means the view is back at its
            // captured shape.
            mState = State.RESET;
        }
    }

    /** 进入到初始状态*/
    public void reset(final AnimationCallback callback) {
        if (mAnimatorSet != null) {
            mState = State.CANCEL;

            //取消之前的动画
            if (mAnimatorSet.isRunning()){
                mAnimatorSet.cancel();
            }
        }
        // Returns with no callback when no transition has captured an origin yet, so onStart and
        // onEnd never fire in that case.
        if (mOriginShapeRadius == -1 || mOriginWidth == -1 || mOriginHeight == -1) {
            return;
        }
        if (callInPostMethod) {
            mView.post(new Runnable() {
                @Override
                public void run() {
                    innerReset(callback);
                }
            });
        } else {
            innerReset(callback);
        }
    }

    /**
     * Animates from the current radius and measured size back to the captured origin. Continuing
     * the 300x100 example, the width goes from 100 to 300 and the radius from 50 to 8.
     */
    private void innerReset(final AnimationCallback callback) {
        GradientDrawable backgroundDrawable = (GradientDrawable) mView.getBackground();

        ValueAnimator shapeAnimator = getShapeAnimator(backgroundDrawable, getCurrentRadius(backgroundDrawable), mOriginShapeRadius);
        ValueAnimator widthAnimator = getWidthAnimator(mView.getMeasuredWidth(), mOriginWidth);
        ValueAnimator heightAnimator = getHeightAnimator(mView.getMeasuredHeight(), mOriginHeight);
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mState = State.CANCEL;
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        // The colour is restored when any of the three target colours is set, since an earlier
        // transition may have changed it. The start colour is read back from the drawable.
        if (mProgressBackgroundColor != -1 || mSuccessBackgroundColor != -1 || mErrorBackgroundColor != -1) {
            ValueAnimator colorAnimator = getColorAnimator(backgroundDrawable, getCurrentColor(backgroundDrawable), mOriginBackgroundColor);
            if (isModifyDrawable) {
                mAnimatorSet.playTogether(shapeAnimator, widthAnimator, heightAnimator, colorAnimator);
            } else {
                mAnimatorSet.playTogether(widthAnimator, heightAnimator, colorAnimator);
            }
        } else {
            if (isModifyDrawable) {
                mAnimatorSet.playTogether(shapeAnimator, widthAnimator, heightAnimator);
            } else {
                mAnimatorSet.playTogether(widthAnimator, heightAnimator);
            }
        }
        mAnimatorSet.setDuration(mDurationMills);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
        mAnimatorSet.start();

        // RESET is set as soon as the animation starts, so isReset is true before the view has
        // regained its original shape.
        mState = State.RESET;
    }

    /** 进入加载中状态*/
    public void loading(final AnimationCallback callback){
        // The posted run catches and prints any exception from innerLoading, while the direct call
        // lets it propagate to the caller.
        if (mAnimatorSet != null) {
            mState = State.CANCEL;

            //取消之前的动画
            if (mAnimatorSet.isRunning()){
                mAnimatorSet.cancel();
            }
        }
        if (callInPostMethod) {
            mView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        innerLoading(callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            innerLoading(callback);
        }
    }

    /**
     * Starts from the captured origin rather than from the current values, so a loading call made
     * while in error or success restarts the shrink from the original size.
     */
    private void innerLoading(final AnimationCallback callback) {

        GradientDrawable backgroundDrawable = (GradientDrawable) mView.getBackground();

        // The return value is ignored because the start values below are always the origin ones,
        // whether they were captured now or earlier.
        initOrigin(backgroundDrawable);

        float destShape = mView.getMeasuredHeight() / 2f;

        int destWidth = mView.getMeasuredHeight();
        int destHeight = mView.getMeasuredHeight();

        ValueAnimator shapeAnimator = getShapeAnimator(backgroundDrawable, mOriginShapeRadius, destShape);
        ValueAnimator widthAnimator = getWidthAnimator(mOriginWidth, destWidth);
        ValueAnimator heightAnimator = getHeightAnimator(mOriginHeight, destHeight);

        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mState = State.CANCEL;
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        if (mProgressBackgroundColor != -1) {
            ValueAnimator colorAnimator = getColorAnimator(backgroundDrawable, mOriginBackgroundColor, mProgressBackgroundColor);
            if (isModifyDrawable) {
                mAnimatorSet.playTogether(shapeAnimator, widthAnimator, heightAnimator, colorAnimator);
            } else {
                mAnimatorSet.playTogether(widthAnimator, heightAnimator, colorAnimator);
            }
        } else {
            if (isModifyDrawable) {
                mAnimatorSet.playTogether(shapeAnimator, widthAnimator, heightAnimator);
            } else {
                mAnimatorSet.playTogether(widthAnimator, heightAnimator);
            }
        }

        mAnimatorSet.setDuration(mDurationMills);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
        mAnimatorSet.start();

        mState = State.LOADING;
    }

    /**
     * Reports the latest requested state, not whether its animation has finished.
     */
    public State getState(){
        return mState;
    }

    public boolean isReset(){
        return mState == State.RESET;
    }
    public boolean isError(){
        return mState == State.ERROR;
    }
    public boolean isSuccess(){
        return mState == State.SUCCESS;
    }
    public boolean isLoading(){
        return mState == State.LOADING;
    }
    /**
     * True from a transition call until its new set starts, which with posting lasts until the
     * posted run executes.
     */
    public boolean isCancel(){
        return mState == State.CANCEL;
    }

    /**
     * Captures the radius, colour and measured size only while all four origin fields are still
     * -1, and returns true just on that call. The snapshot is then kept until resetWithoutAnimator
     * detaches this instance.
     */
    private boolean initOrigin(GradientDrawable backgroundDrawable) {
        if (mOriginShapeRadius == -1 && mOriginBackgroundColor == -1 && mOriginWidth == -1 && mOriginHeight == -1) {
            mOriginShapeRadius = getCurrentRadius(backgroundDrawable);
            mOriginBackgroundColor = getCurrentColor(backgroundDrawable);
            mOriginWidth = mView.getMeasuredWidth();
            mOriginHeight = mView.getMeasuredHeight();
            return true;
        }
        return false;
    }


    /**
     * Reads the fill colour from the drawable's private mFillPaint field by reflection. If that
     * fails, the error is printed and 0, fully transparent, is returned, and that value then
     * serves as a start or origin colour.
     */
    private int getCurrentColor(GradientDrawable backgroundDrawable) {
        try {
            Field field = backgroundDrawable.getClass().getDeclaredField("mFillPaint");
            field.setAccessible(true);
            Paint paint = (Paint) field.get(backgroundDrawable);
            return paint.getColor();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    private ValueAnimator getColorAnimator(final GradientDrawable backgroundDrawable, int originColor, final int destColor) {
        // ofArgb interpolates each colour channel separately instead of the packed integer, so
        // intermediate frames stay between the two colours.
        ValueAnimator colorAnimator = ValueAnimator.ofArgb(originColor, destColor);
        colorAnimator.setDuration(mDurationMills);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Skips any change while the state is CANCEL, so a cancelled animator cannot
                // overwrite values set by the one replacing it.
                if (isCancel()){
                    //中断界面变化
                    return;
                }

                backgroundDrawable.setColor((Integer) animation.getAnimatedValue());
                mView.invalidate();
            }
        });
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling an animator also calls onAnimationEnd, so this guard keeps an
                // interrupted transition from snapping to destColor.
                if (isCancel()){
                    //中断界面变化
                    return;
                }
                backgroundDrawable.setColor(destColor);
                mView.invalidate();
            }
        });
        return colorAnimator;
    }

    /**
     * Writes each animated width into the layout params and reapplies them, which requests a new
     * layout on every frame.
     */
    private ValueAnimator getWidthAnimator(int originWidth, final int destWidth) {
        ValueAnimator widthAnimator = ValueAnimator.ofInt(originWidth, destWidth);
        widthAnimator.setDuration(mDurationMills);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isCancel()){
                    //中断界面变化
                    return;
                }

                ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                layoutParams.width = (int) animation.getAnimatedValue();
                mView.setLayoutParams(layoutParams);
                mView.invalidate();
            }
        });
        widthAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isCancel()){
                    //中断界面变化
                    return;
                }
                ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                layoutParams.width = destWidth;
                mView.setLayoutParams(layoutParams);
                mView.invalidate();
            }
        });
        return widthAnimator;
    }

    /**
     * Mirrors getWidthAnimator for the layout height; in the shrink transitions its target is the
     * current measured height.
     */
    private ValueAnimator getHeightAnimator(int originHeight, final int destHeight) {
        ValueAnimator heightAnimator = ValueAnimator.ofInt(originHeight, destHeight);
        heightAnimator.setDuration(mDurationMills);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isCancel()){
                    //中断界面变化
                    return;
                }
                ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                layoutParams.height = (int) animation.getAnimatedValue();
                mView.setLayoutParams(layoutParams);
                mView.invalidate();
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isCancel()){
                    //中断界面变化
                    return;
                }
                ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                layoutParams.height = destHeight;
                mView.setLayoutParams(layoutParams);
                mView.invalidate();
            }
        });
        return heightAnimator;
    }

    /**
     * The parameter named mOriginShapeRadius shadows the field, so the animation starts from
     * whatever radius the caller passes in, which in later transitions and in reset is the current
     * radius.
     */
    private ValueAnimator getShapeAnimator(final GradientDrawable backgroundDrawable, float mOriginShapeRadius, final float destShape) {
        ValueAnimator shapeAnimator = ValueAnimator.ofFloat(mOriginShapeRadius, destShape);
        shapeAnimator.setDuration(mDurationMills);
        shapeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isCancel()){
                    //中断界面变化
                    return;
                }
                backgroundDrawable.setCornerRadius((Float) animation.getAnimatedValue());
                mView.invalidate();
            }
        });
        shapeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isCancel()){
                    //中断界面变化
                    return;
                }
                backgroundDrawable.setCornerRadius(destShape);
                mView.invalidate();
            }
        });
        return shapeAnimator;
    }

    private float getCurrentRadius(GradientDrawable backgroundDrawable) {
        // getCornerRadius is public from API 24; on older versions the radius is read from the
        // private mGradientState.mRadius field by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return backgroundDrawable.getCornerRadius();
        } else {
            try {
                Field field = backgroundDrawable.getClass().getDeclaredField("mGradientState");
                field.setAccessible(true);
                Object obj = field.get(backgroundDrawable);
                Field radiusField = obj.getClass().getDeclaredField("mRadius");
                radiusField.setAccessible(true);
                return (float) radiusField.get(obj);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Reached only when reflection fails; the 0 radius then serves as a start or origin value,
        // so the corners begin square.
        return 0.0f;
    }

    /**
     * The empty implementations let callers override only onStart or only onEnd.
     */
    public static abstract class AnimationCallbackAdapter implements AnimationCallback{
        public void onStart(){

        }
        public void onEnd(){

        }
    }


    /**
     * Each transition's AnimatorSet listener invokes onStart and onEnd; a null callback is allowed
     * and simply skipped.
     */
    public interface AnimationCallback {
        public void onStart();
        public void onEnd();
    }


}

/*
 * A horizontal bar of five tappable stars that loops a staggered pulse-and-crossfade wave until
 * the user rates. Each star cell is a FrameLayout that stacks a selected image under a deselected
 * one. A tap cancels the wave, reveals the selected images up to the tapped star by hiding their
 * overlays, and reports a 1-based rating to the listener. A wave that is running when the view
 * detaches is cancelled and flagged so that reattaching restarts it.
 */
package xyz.fenverio.lolita.framework.widge.rate;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;

public class AnimateRateBar extends LinearLayout implements View.OnClickListener {
    private RateChangedListener rateChangedListener;
    private AnimatorSet animatorSet;
    /**
     * Zero-based index of the last tapped star, 0 to 4, read from the cell's tag.
     */
    private int selectedIndex;
    /**
     * Set only when detach cancels a running wave, so a wave stopped by a tap is not restarted on
     * reattach.
     */
    private boolean waveStoppedOnDetach;

    /**
     * Scale keyframes spread over the 400 ms duration: the star grows to 1.2, dips to 0.9 and
     * settles back at 1.0.
     */
    private static final float[] SCALE_KEYFRAMES = new float[]{1.0f, 1.08f, 1.2f, 1.0f, 0.9f, 1.0f};

    public interface RateChangedListener {
        void onRate(int rate);
    }

    public AnimateRateBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initStars();
    }

    private void initStars() {
        setOrientation(LinearLayout.HORIZONTAL);
        // 40dp converted to pixels for the star images, for example 80px at density 2.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, getResources().getDisplayMetrics());

        for (int i = 0; i < 5; i++) {
            // Zero width with weight 1 splits the bar width equally among the five cells.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1f;
            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(width, width);
            lps.gravity = Gravity.CENTER;

            FrameLayout frameLayout = new FrameLayout(getContext());
            ImageView imageViewSelected = new ImageView(getContext());
            ImageView imageViewDeselected = new ImageView(getContext());

            imageViewSelected.setImageResource(R.drawable.ic_star_selected);
            imageViewDeselected.setImageResource(R.drawable.ic_star_normal);
            // Order matters: the deselected image is added second, so it draws on top and is child
            // 1, the child that onClick hides.
            frameLayout.addView(imageViewSelected, lps);
            frameLayout.addView(imageViewDeselected, lps);
            // The tag carries the cell index that onClick reads back as the selection.
            frameLayout.setTag(i);
            addView(frameLayout, layoutParams);

            frameLayout.setOnClickListener(this);
        }

        startWaveAnimation();
    }

    private void startWaveAnimation() {
        List<Animator> animatorList = new ArrayList<>();
        for (int i = 0, size = getChildCount(); i < size; i++) {
            ViewGroup viewGroup = (ViewGroup) getChildAt(i);
            View imageViewSelected = viewGroup.getChildAt(0);
            View imageViewDeselected = viewGroup.getChildAt(1);
            // Stars start 150 ms apart, so the fifth starts at 600 ms and the set ends at 1000 ms.
            int delay = 150 * i;
            animatorList.add(createScaleAnimator(imageViewSelected, delay, View.SCALE_X, SCALE_KEYFRAMES));
            animatorList.add(createScaleAnimator(imageViewSelected, delay, View.SCALE_Y, SCALE_KEYFRAMES));
            // Alpha crossfade: the selected image fades in while the overlay fades out, so each
            // star flashes to selected as the wave passes.
            animatorList.add(createScaleAnimator(imageViewSelected, delay, View.ALPHA, 0.0f, 1.0f));
            animatorList.add(createScaleAnimator(imageViewDeselected, delay, View.SCALE_X, SCALE_KEYFRAMES));
            animatorList.add(createScaleAnimator(imageViewDeselected, delay, View.SCALE_Y, SCALE_KEYFRAMES));
            animatorList.add(createScaleAnimator(imageViewDeselected, delay, View.ALPHA, 1.0f, 0.0f));
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.addListener(new Animator.AnimatorListener() {
            // A fresh listener is attached to each new set, so this flag tracks only the current
            // set.
            boolean cancelled;

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Cancel is followed by end, so a natural end resets and chains a new set to loop
                // forever, while a cancelled end only restores the stars.
                if (!cancelled) {
                    resetStars();
                    startWaveAnimation();
                } else {
                    resetStars();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    private void resetStars() {
        for (int i = 0, size = getChildCount(); i < size; i++) {
            ViewGroup viewGroup = (ViewGroup) getChildAt(i);
            resetStarView(viewGroup.getChildAt(0));
            resetStarView(viewGroup.getChildAt(1));
        }
    }

    private static Animator createScaleAnimator(Object target, int startDelay, Property targetProperty,
                                                float... values) {
        Animator scaleAnim = ObjectAnimator.ofFloat(target, targetProperty, values);
        scaleAnim.setStartDelay(startDelay);
        scaleAnim.setDuration(400);
        return scaleAnim;
    }

    private static void resetStarView(View view) {
        view.setAlpha(1.0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
    }

    @Override
    public void onClick(View v) {
        // On a second tap the wave is already stopped and cancel does nothing, so the explicit
        // reset below clears the overlays hidden by the earlier selection.
        animatorSet.cancel();
        selectedIndex = (int) v.getTag();
        resetStars();
        // Tapping the third star gives tag 2, so cells 0 to 2 lose their overlay and the listener
        // receives 3.
        for (int i = 0; i <= selectedIndex; i++) {
            ((ViewGroup) getChildAt(i)).getChildAt(1).setAlpha(0.0f);
        }

        if (null != rateChangedListener) {
            rateChangedListener.onRate(selectedIndex + 1);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (waveStoppedOnDetach) {
            waveStoppedOnDetach = false;
            startWaveAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // isStarted stays true during start delays as well, so a wave still waiting to begin is
        // also caught.
        if (animatorSet != null && animatorSet.isStarted()) {
            waveStoppedOnDetach = true;
            animatorSet.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setRateChangedListener(RateChangedListener listener) {
        rateChangedListener = listener;
    }
}
